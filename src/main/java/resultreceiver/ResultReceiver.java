package resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
  public static final Parcelable.Creator<ResultReceiver> CREATOR = (Parcelable.Creator) new Parcelable.Creator() {
    public ResultReceiver createFromParcel(Parcel parcel) {
      return new ResultReceiver(parcel);
    }

    public ResultReceiver[] newArray(int size) {
      return new ResultReceiver[size];
    }
  };

  public IResultReceiver receiver;

  public class LocalResultReceiver extends IResultReceiver.ResultReceiverStub {
    final ResultReceiver resultReceiver;

    LocalResultReceiver(ResultReceiver resultReceiver) {
      this.resultReceiver = resultReceiver;
    }
  }

  public ResultReceiver(Parcel parcel) {
    // Reads the binder written by writeToParcel. A null binder leaves receiver null.
    IBinder iBinder = parcel.readStrongBinder();
    int i = IResultReceiver.ResultReceiverStub.flags;
    IResultReceiver result;
    if (iBinder == null) {
      result = null;
    } else {
      // In the same process the local stub is used directly. From another process a proxy wraps
      // the binder.
      IInterface iInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
      if (iInterface == null || !(iInterface instanceof IResultReceiver)) {
        result = new IResultReceiver.ResultReceiverStub.ResultReceiverProxy(iBinder);
      } else {
        result = (IResultReceiver) iInterface;
      }
    }
    receiver = result;
  }

  public int describeContents() {
    // No file descriptors are written.
    return 0;
  }

  /**
   * Does nothing by default. The local stub delivers incoming results here, so subclasses override
   * it.
   */
  public void onReceiveResult(int resultCode, Bundle resultData) { }

  public void writeToParcel(Parcel parcel, int flags) {
    // Synchronized so two concurrent writes cannot each create a separate local binder.
    synchronized (this) {
      // Create a local binder on first use so the receiver can be sent across processes.
      if (receiver == null) {
        receiver = new LocalResultReceiver(this);
      }
      parcel.writeStrongBinder(receiver.asBinder());
    }
  }
}
