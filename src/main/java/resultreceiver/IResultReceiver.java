package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
  abstract class ResultReceiverStub extends Binder implements IResultReceiver {
    public static final int flags = 0;

    public ResultReceiverStub() {
      // Attaching the descriptor lets queryLocalInterface in the same process return this object
      // instead of a proxy.
      attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        // The Binder interface-descriptor query; answers with the descriptor and reads nothing.
        case 1598968902:
          reply.writeString("android.support.v4.os.IResultReceiver");
          return true;
        // This cast only succeeds when the stub is a LocalResultReceiver.
        case 1:
          data.enforceInterface("android.support.v4.os.IResultReceiver");
          int resultCode = data.readInt();
          Bundle resultData;
          // A non-zero int flag precedes a bundle; zero means a null bundle follows.
          if (data.readInt() != 0) {
            resultData = (Bundle) Bundle.CREATOR.createFromParcel(data);
          } else {
            resultData = null;
          }
          ((ResultReceiver.LocalResultReceiver) this).resultReceiver.onReceiveResult(resultCode, resultData);
          return true;
      }
    }
    public static class ResultReceiverProxy implements IResultReceiver {
      public IBinder remote;
      public ResultReceiverProxy(IBinder binder) {
        remote = binder;
      }

      public IBinder asBinder() {
        return remote;
      }
    }
  }
}
