package co.ixleza.sdk

import android.content.Context
import android.content.Intent

import kotlin.concurrent.thread

/**
 * Reads the advertising id from Google Play services' advertising-id service while the switch
 * is on.
 */
internal class AdvertisingIdController(private val preferences: PreferenceStore) : TrackingController {

    private var context: Context? = null

    override fun initAdvertisingId(context: Context) {
        this.context = context.applicationContext
    }

    override fun setTrackingEnabled(isEnabled: Boolean) {
        preferences.isAdvertiseObserved = isEnabled
    }

    override fun isTrackingEnabled(): Boolean = preferences.isAdvertiseObserved

    /**
     * Binding waits for the service, so it runs off the main thread. Answers null when the
     * service is missing or the user limited ad tracking.
     */
    override fun requestAdvertisingId(callback: (String?) -> Unit) {
        val context = context ?: return callback(null)
        thread {
            val id = try {
                readAdvertisingId(context)
            } catch (e: Exception) {
                Logger.error("Advertising id is not available: ${e.message}")
                null
            }
            callback(id)
        }
    }

    private fun readAdvertisingId(context: Context): String? {
        val connection = ServiceBinderConnection()
        val intent = Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE)
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return null
        try {
            val proxy = AdvertisingIdProxy(connection.awaitBinder())
            return if (proxy.isAdTrackingLimited(true)) null else proxy.getAdvertisingId()
        } finally {
            context.unbindService(connection)
        }
    }

    companion object {
        private const val SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START"
        private const val SERVICE_PACKAGE = "com.google.android.gms"
    }
}
