/*
 * Checks that a proxy built on a stub carries a call into that stub in-process. A one-way call
 * reaches handleTransaction under the code it was sent with. A stub that does not override
 * handleTransaction returns false from onTransact, so an unknown code is left unhandled.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterfaceProxyTest {
  private static final String DESCRIPTOR = "app.ipc.Test";

  @Test
  public void aOneWayCallArrivesUnderItsOwnCode() throws Exception {
    // A one-element array, because the anonymous stub cannot assign a captured local int.
    int[] seen = {0};
    InterfaceStub stub = new InterfaceStub(DESCRIPTOR) {
      @Override
      protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        seen[0] = code;
        return true;
      }
    };
    InterfaceProxy proxy = new InterfaceProxy(stub, DESCRIPTOR) {};
    proxy.transactOneway(5, proxy.newRequestParcel());
    assertEquals(5, seen[0]);
  }

  @Test
  public void aStubLeavesUnknownCallsUnhandled() throws Exception {
    InterfaceStub stub = new InterfaceStub(DESCRIPTOR) {};
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(DESCRIPTOR);
    // Rewinding to 0 lets the stub read the parcel from the interface token just written, as it
    // would read a received transaction.
    data.setDataPosition(0);
    assertFalse(stub.onTransact(5, data, Parcel.obtain(), 0));
  }
}
