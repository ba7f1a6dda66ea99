package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

public interface ICustomTabsService extends IInterface {
  boolean registerCallback(ICustomTabsCallback callback)
      throws RemoteException;

  boolean warmUp(long value) throws RemoteException;

  abstract class CustomTabsServiceStub extends Binder implements ICustomTabsService {
    public static final int flags = 0;

    public static class CustomTabsServiceProxy implements ICustomTabsService {
      public IBinder remote;

      public CustomTabsServiceProxy(IBinder binder) {
        remote = binder;
      }

      public IBinder asBinder() {
        return remote;
      }

      public boolean registerCallback(ICustomTabsCallback callback) throws RemoteException {
        Parcel data; Parcel reply;

        data = Parcel.obtain();
        reply = Parcel.obtain();
        try {
          // The token must match the descriptor the receiving stub enforces, or the remote side
          // rejects the call.
          data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
          data.writeStrongBinder(callback.asBinder());
          // Code 3 selects registerCallback on the remote side. Flags 0 make this a blocking call
          // that waits for the reply.
          remote.transact(3, data, reply, 0);
          // Rethrows an exception raised in the remote process before the result is read.
          reply.readException();
          return (reply.readInt() != 0);
        } finally {
          // Both parcels are recycled even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public boolean warmUp(long value) throws RemoteException {
        Parcel data;
        Parcel reply;

        data = Parcel.obtain();
        reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
          data.writeLong(value);
          // Code 2 selects warmUp; the long is the only argument.
          remote.transact(2, data, reply, 0);
          reply.readException();
          return (reply.readInt() != 0);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
