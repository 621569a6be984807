/*
 * Adds up how long the default network was lost, keeping the figures in the preferences. onLost
 * saves the loss time as last-seen; onAvailable adds the time elapsed since then to the
 * network-state total and resets last-seen to 0. begin and stop register and unregister the one
 * callback.
 */
package co.ixleza.sdk

import android.net.ConnectivityManager
import android.net.Network

/**
 * Watches the default network and adds up how long the device was offline, for the device
 * metrics report.
 */
internal class NetworkMonitor(
    private val connectivityManager: ConnectivityManager?,
    private val preferences: PreferenceStore
) : Stoppable {

    private var running = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val lostAt = preferences.getLastSeen(0L)
            // A last-seen of 0 means no loss is pending, so an onAvailable without a prior loss
            // adds nothing. For example, lost at 10,000 ms and back at 25,000 ms with a total of
            // 5,000 gives 20,000.
            if (lostAt > 0L) {
                preferences.putNetworkState(preferences.getNetworkState(0L) + System.currentTimeMillis() - lostAt)
                preferences.putLastSeen(0L)
            }
        }

        override fun onLost(network: Network) {
            preferences.putLastSeen(System.currentTimeMillis())
        }
    }

    @Synchronized
    override fun begin() {
        // The running flag keeps the callback from being registered twice.
        if (running || connectivityManager == null) return
        connectivityManager.registerDefaultNetworkCallback(callback)
        running = true
    }

    @Synchronized
    override fun stop() {
        if (!running) return
        connectivityManager?.unregisterNetworkCallback(callback)
        running = false
    }

    override fun isRunning(): Boolean = running
}
