/*
 * Keeps the location switch in the preferences and the application context given to start.
 * Locations are read only while the switch is on and fine location is granted. getLastLocation
 * tries the cached GPS fix, then the network fix. request falls back to waiting for one GPS
 * update. requestUpdates removes the previous listener first, so at most one is registered.
 */
package co.ixleza.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * The location for the visit event, read from the LocationManager only with the location
 * permission and the switch on.
 */
internal class LocationService(
    private val preferences: PreferenceStore,
    private val manager: LocationManager?
) : FlushScheduler, LocationTracker {

    private var context: Context? = null
    private var listener: LocationListener? = null

    /**
     * Until this is called there is no context, so isPermitted answers false and no location is
     * read.
     */
    override fun start(context: Context) {
        this.context = context.applicationContext
    }

    override fun setEnabled(enabled: Boolean) {
        preferences.isLocationObserved = enabled
        // Turning the switch off also removes any registered listener; turning it on registers
        // nothing.
        if (!enabled) stopUpdates()
    }

    override fun isRunning(): Boolean = preferences.isLocationObserved

    override fun isEnabled(): Boolean = isRunning() && isPermitted()

    override fun getLastLocation(): GeoLocation? {
        if (!isEnabled()) return null
        // Takes the first provider with a cached fix; with no LocationManager, the answer is null.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstNotNullOfOrNull { manager?.getLastKnownLocation(it) }
            ?.let { GeoLocation(it.latitude, it.longitude) }
    }

    /**
     * Answers with the last known location, or else with the next one that comes.
     */
    override fun request(callback: (GeoLocation?) -> Unit) {
        getLastLocation()?.let { return callback(it) }
        if (!isEnabled()) return callback(null)
        // This listener removes itself on the first fix, so the callback gets exactly one
        // location.
        requestUpdates(0L) {
            stopUpdates()
            callback(GeoLocation(it.latitude, it.longitude))
        }
    }

    override fun requestUpdates(minTimeMs: Long, listener: LocationListener) {
        stopUpdates()
        this.listener = listener
        // Updates are delivered on the main looper, whatever thread made the call.
        manager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, 0f, listener, Looper.getMainLooper())
    }

    override fun stopUpdates() {
        listener?.let { manager?.removeUpdates(it) }
        listener = null
    }

    private fun isPermitted(): Boolean {
        // The GPS provider needs the fine location permission.
        val context = context ?: return false
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
