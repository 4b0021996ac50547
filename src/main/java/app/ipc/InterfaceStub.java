package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for generated interface stubs.
 */
public class InterfaceStub extends Binder implements IInterface {

  /**
   * attachInterface lets queryLocalInterface return this object to in-process callers, so they
   * skip parceling.
   */
  protected InterfaceStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  /**
   * Handle transaction.
   *
   * @return true if the transaction was handled, false otherwise.
   */
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
    return false;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system codes such as the descriptor query. Binder's
    // own handling gets the first try. Codes it does not handle still reach handleTransaction,
    // without a token check.
    if (code > Binder.LAST_CALL_TRANSACTION) {
      // If the caller uses a transaction code above the user-allowed range,
      // handle that condition here.
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      // Enforce the interface token before passing the request to
      // #handleTransaction().
      data.enforceInterface(getInterfaceDescriptor());
    }
    return handleTransaction(code, data, reply, flags);
  }
}
