package co.ixleza.sdk

import android.os.Build

import org.json.JSONArray

/**
 * Collects the SDK's metrics and storage errors in the preferences, hands errors to the listener
 * and builds the three metrics reports as config changes.
 */
internal class MetricsQueue(
    private val preferences: PreferenceStore,
    private val tracker: TrackingController,
    private val location: FlushScheduler
) : EventQueue2 {

    @Volatile
    private var listener: EventListener? = null

    override fun setListener(listener: EventListener?) {
        this.listener = listener
    }

    @Synchronized
    override fun enqueue(event: KeeperError) {
        Logger.error("Storage error: ${event.message}")
        val error = ErrorMapper.map(event)
        preferences.putSdkErrors(JSONArray(getPendingIds() + "${error.key}: ${error.value}").toString())
        listener?.onEvent(event)
    }

    override fun getPendingIds(): ArrayList<String> {
        val errors = JSONArray(preferences.getSdkErrors("[]"))
        return ArrayList((0 until errors.length()).map { errors.getString(it) })
    }

    /**
     * Counts the events of one request.
     */
    @Synchronized
    override fun setBatchSize(batchSize: Int) {
        val intensity = preferences.getIntensity()
        intensity.sum += batchSize
        intensity.count++
        intensity.max = maxOf(intensity.max, batchSize)
        preferences.putIntensity(intensity)
    }

    override fun getBatch(): LatencyStats {
        val intensity = preferences.getIntensity()
        return LatencyStats(if (intensity.count == 0) 0 else intensity.sum / intensity.count, intensity.max)
    }

    /**
     * Counts one post as succeeded or failed.
     */
    @Synchronized
    override fun setEnabled(enabled: Boolean) {
        val result = getQueue()
        if (enabled) result.successCount++ else result.failedCount++
        preferences.putPostResult("${result.successCount},${result.failedCount}")
    }

    override fun getQueue(): SendResult {
        val counts = preferences.getPostResult("0,0").split(",")
        return SendResult(counts[0].toInt(), counts[1].toInt())
    }

    override fun setConfigListener(function1: (ConfigChange) -> Unit) {
        val device = DeviceMetricsReport(preferences.getNetworkState(0L), tracker.isTrackingEnabled(),
            location.isEnabled(), Build.VERSION.RELEASE)
        val user = UserMetricsReport(getBatch(), getQueue(), getPendingIds())
        val optOut = OptOutStateReport(preferences.isAdvertiseObserved, preferences.isLocationObserved,
            preferences.isInfoObserved)
        function1(ConfigChange("device", mapOf("offlineduration" to device.offlineDuration.toString(),
            "maidaccess" to device.maidAccess.toString(), "locationaccess" to device.locationAccess.toString(),
            "osversion" to device.osVersion)))
        function1(ConfigChange("user", mapOf("networkintensity" to user.networkIntensity.toString(),
            "postresults" to user.postResults.toString(), "sdkerrors" to user.sdkErrors.toString())))
        function1(ConfigChange("optout", mapOf("maidtracking" to optOut.maidTracking.toString(),
            "locationtracking" to optOut.locationTracking.toString(),
            "deviceapptracking" to optOut.deviceAppTracking.toString())))
    }
}
