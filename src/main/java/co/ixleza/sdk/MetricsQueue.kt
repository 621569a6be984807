/*
 * Keeps its counters as text and JSON in the PreferenceStore; each method that reads, changes and
 * writes them back is synchronized so two callers cannot overwrite each other. Storage errors are
 * logged, appended to a stored list and passed to the listener. Batch sizes feed the network
 * intensity, and post outcomes feed the post results. buildConfigChanges reads all of these plus
 * the switches and hands the device, user and optout ConfigChanges to its callback in that order.
 */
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
) : SdkMetrics {

    /**
     * Volatile, so a listener set on one thread is seen by enqueue running on another.
     */
    @Volatile
    private var listener: EventListener? = null

    override fun setListener(listener: EventListener?) {
        this.listener = listener
    }

    @Synchronized
    override fun enqueue(event: KeeperError) {
        Logger.error("Storage error: ${event.message}")
        val error = ErrorMapper.map(event)
        // Reads the stored list, appends one "key: value" entry and writes the whole list back as
        // JSON text.
        preferences.putSdkErrors(JSONArray(getSdkErrors() + "${error.key}: ${error.value}").toString())
        listener?.onEvent(event)
    }

    override fun getSdkErrors(): ArrayList<String> {
        // When nothing has been stored yet, the default "[]" gives an empty list.
        val errors = JSONArray(preferences.getSdkErrors("[]"))
        return ArrayList((0 until errors.length()).map { errors.getString(it) })
    }

    /**
     * Counts the events of one request.
     */
    @Synchronized
    override fun recordBatchSize(batchSize: Int) {
        // Worked example: a stored sum of 10, count of 2 and max of 6, plus a batch of 8, gives
        // sum 18, count 3 and max 8.
        val intensity = preferences.getIntensity()
        intensity.sum += batchSize
        intensity.count++
        intensity.max = maxOf(intensity.max, batchSize)
        preferences.putIntensity(intensity)
    }

    override fun getNetworkIntensity(): LatencyStats {
        val intensity = preferences.getIntensity()
        // This is an integer mean, so 18/3 and 19/3 both give 6; a count of zero gives 0 instead
        // of dividing by zero.
        return LatencyStats(if (intensity.count == 0) 0 else intensity.sum / intensity.count, intensity.max)
    }

    /**
     * Counts one post as succeeded or failed.
     */
    @Synchronized
    override fun recordPostResult(succeeded: Boolean) {
        val result = getPostResults()
        // Stored as "successes,failures": "4,1" becomes "4,2" after a failure. Nothing stored
        // reads as "0,0".
        if (succeeded) result.successCount++ else result.failedCount++
        preferences.putPostResult("${result.successCount},${result.failedCount}")
    }

    override fun getPostResults(): SendResult {
        val counts = preferences.getPostResult("0,0").split(",")
        return SendResult(counts[0].toInt(), counts[1].toInt())
    }

    override fun buildConfigChanges(onChange: (ConfigChange) -> Unit) {
        val device = DeviceMetricsReport(preferences.getNetworkState(0L), tracker.isTrackingEnabled(),
            location.isEnabled(), Build.VERSION.RELEASE)
        val user = UserMetricsReport(getNetworkIntensity(), getPostResults(), getSdkErrors())
        // The opt-out report gives the raw switches, while the device report's location access
        // also requires the permission and the context.
        val optOut = OptOutStateReport(preferences.isAdvertiseObserved, preferences.isLocationObserved,
            preferences.isInfoObserved)
        // Every value is turned into a string, and the lists and stats use their toString forms.
        onChange(ConfigChange("device", mapOf("offlineduration" to device.offlineDuration.toString(),
            "maidaccess" to device.maidAccess.toString(), "locationaccess" to device.locationAccess.toString(),
            "osversion" to device.osVersion)))
        onChange(ConfigChange("user", mapOf("networkintensity" to user.networkIntensity.toString(),
            "postresults" to user.postResults.toString(), "sdkerrors" to user.sdkErrors.toString())))
        onChange(ConfigChange("optout", mapOf("maidtracking" to optOut.maidTracking.toString(),
            "locationtracking" to optOut.locationTracking.toString(),
            "deviceapptracking" to optOut.deviceAppTracking.toString())))
    }
}
