// Stands in for Google Play services' advertising-id service, a host program that the device
// runs: a Binder that answers the two transactions AdvertisingIdProxy makes.
package devicestub;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder {
  public static final ComponentName COMPONENT = new ComponentName(
      "com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService");
  private static final String DESCRIPTOR =
      "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

  private final String advertisingId;
  private final boolean limited;

  public AdvertisingIdService(String advertisingId, boolean limited) {
    this.advertisingId = advertisingId;
    this.limited = limited;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code != 1 && code != 2) {
      return super.onTransact(code, data, reply, flags);
    }
    data.enforceInterface(DESCRIPTOR);
    reply.writeNoException();
    if (code == 1) {
      reply.writeString(advertisingId);
    } else {
      reply.writeInt(limited ? 1 : 0);
    }
    return true;
  }
}
