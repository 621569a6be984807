/*
 * Wraps a raw IBinder as a client of a remote advertising-ID service and makes synchronous Binder
 * transactions against it. Each call writes the interface token into a new request Parcel and
 * transacts with that method's code. It then rethrows any remote exception before reading the
 * single result, and recycles both parcels in finally even when the call throws.
 */
package co.ixleza.sdk

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException

internal class AdvertisingIdProxy(private val binder: IBinder) : IInterface {

    @Throws(RemoteException::class)
    fun getAdvertisingId(): String? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val id: String?
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR)
            // Flags of 0 make this a two-way call, so the calling thread blocks until the remote
            // side has filled in the reply.
            binder.transact(CODE_AD_ID, data, reply, 0)
            // This has to come before the result is read, because it consumes the reply's
            // exception header and throws if the service reported an error.
            reply.readException()
            id = reply.readString()
        } finally {
            reply.recycle()
            data.recycle()
        }
        return id
    }

    override fun asBinder(): IBinder {
        return binder
    }

    @Throws(RemoteException::class)
    fun isAdTrackingLimited(optOut: Boolean): Boolean {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val limitAdTracking: Boolean
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR)
            // The flag is sent as an int, 1 for true and 0 for false, and the reply is decoded the
            // same way, with any nonzero int meaning true.
            data.writeInt(if (optOut) 1 else 0)
            binder.transact(CODE_AD_TRACKING, data, reply, 0)
            reply.readException()
            limitAdTracking = reply.readInt() != 0
        } finally {
            reply.recycle()
            data.recycle()
        }
        return limitAdTracking
    }

    companion object {
        /**
         * This descriptor has to match the one the remote stub expects, or it will not accept the
         * transaction.
         */
        private const val INTERFACE_DESCRIPTOR =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        private const val CODE_AD_ID = 1
        private const val CODE_AD_TRACKING = 2
    }
}
