/*
 * Declares typed reads and writes of the SDK's stored flags, counters, timestamps and texts, plus
 * keyed getValue/putValue and the raw SharedPreferences. Shown callers such as NetworkMonitor and
 * VisitSessionStore pass 0 as the default and treat 0 as "not set".
 */
package co.ixleza.sdk

import android.content.SharedPreferences

import co.ixleza.sdk.models.metrics.Intensity

/**
 * Typed access to stored preferences. The underlying SharedPreferences are also exposed through
 * getSharedPreferences.
 */
interface PreferenceStore {

    fun clear()

    fun getIntensity(): Intensity

    fun putIntensity(value: Intensity)

    var isAdvertiseObserved: Boolean

    var isLocationObserved: Boolean

    /**
     * VisitSessionStore reads this as the user's consent to context info; without it, every
     * context getter returns null.
     */
    var isInfoObserved: Boolean

    var isLowerVersion: Boolean

    fun <T> getValue(key: String, value: T): T?

    fun getSharedPreferences(): SharedPreferences

    fun <T> putValue(key: String, value: T)

    /**
     * NetworkMonitor writes the loss time here and 0 once the network returns.
     */
    fun putLastSeen(value: Long)

    fun getLastSeen(defValue: Long): Long

    /**
     * VisitSessionStore stamps activity here and writes 0 on pause.
     */
    fun putLastRequest(value: Long)

    fun getLastRequest(defValue: Long): Long

    fun putMetricDuration(value: Long)

    fun getMetricDuration(defValue: Long): Long

    fun putDeviceId(value: Long)

    fun getDeviceId(defValue: Long): Long

    fun putMetricTime(value: Long)

    fun getMetricTime(defValue: Long): Long

    fun putVisitId(value: Long)

    fun getVisitId(defValue: Long): Long

    fun putSequenceId(value: Long)

    fun getSequenceId(defValue: Long): Long

    /**
     * NetworkMonitor keeps the summed offline milliseconds here.
     */
    fun putNetworkState(value: Long)

    fun getNetworkState(defValue: Long): Long

    fun putPageViewId(value: Long)

    fun getPageViewId(defValue: Long): Long

    fun putDuration(value: Int)

    fun getDuration(defValue: Int): Int

    fun putDatabaseStorage(value: String)

    fun getDatabaseStorage(defValue: String): String

    fun putSdkErrors(value: String)

    fun getSdkErrors(defValue: String): String

    fun putPostResult(value: String)

    fun getPostResult(defValue: String): String

    /**
     * VisitSessionStore treats a stored id of 0 as no website.
     */
    fun getLastWebsiteId(): WebsiteId?

    fun setLastWebsiteId(value: WebsiteId)
}
