package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for generated interface proxies.
 */
public class InterfaceProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  /**
   * descriptor is written as the interface token on every request parcel, and must equal the
   * descriptor the remote stub was created with.
   */
  protected InterfaceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  /**
   * Build every request through this method: the token goes first, which the stub's
   * enforceInterface check requires.
   */
  protected final Parcel newRequestParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  /**
   * Perform a transaction and throw any exception in the response.
   *
   * @param transactionId id of transaction to be performed
   * @param data request data for the transaction, will be recycled.
   */
  protected final void transactForResult(int transactionId, Parcel data) throws RemoteException {
    // Both parcels are recycled in finally, so callers must not touch data after this call, even
    // when it throws.
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(transactionId, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  /**
   * Perform a one-way transaction.
   */
  protected final void transactOneway(int transactionId, Parcel data) {
    try {
      // One-way: no reply parcel, and the call does not wait for the remote side to handle it.
      binder.transact(transactionId, data, null, IBinder.FLAG_ONEWAY);
    } catch (RemoteException e) {
      // RemoteException is checked; rethrow passes it on unchanged without declaring it.
      throw rethrow(e);
    } finally {
      data.recycle();
    }
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
