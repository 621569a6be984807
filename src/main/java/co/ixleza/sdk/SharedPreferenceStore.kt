/*
 * Persists SDK state as key-value pairs in one private SharedPreferences file and exposes it
 * through PreferenceStore. Every typed getter and setter goes through the generic getValue and
 * putValue, where the runtime type of the value or default picks the SharedPreferences call, so a
 * key must always be written and read with the same type. One lazily created instance is shared
 * through getInstance. Intensity is stored as JSON text, and clear wipes only the metric keys,
 * while ids and observation flags survive.
 */
package co.ixleza.sdk

import android.content.Context
import android.content.SharedPreferences

import co.ixleza.sdk.models.metrics.Intensity

import org.json.JSONObject

class SharedPreferenceStore(val context: Context) : PreferenceStore {
    companion object {
        const val advertiseObserveKey = "wdk_advertise_observe"
        const val locationKey = "wdk_location"
        const val infoKey = "wdk_info"
        const val visitIdKey = "wdk_visitId"
        const val metricDurationKey = "wdk_metric_duration"
        const val pageViewIdKey = "wdk_pageViewId"
        const val sequenceIdKey = "wdk_sequenceId"
        const val lastRequestKeyKey = "wdk_lastRequestKey"
        const val deviceIdKey = "wdk_deviceIdKey"
        const val durationKey = "wdk_duration"
        const val lostConnectionKey = "wdk_lost_connection"
        const val lowerVersionKey = "wdk_lower_version"
        const val metricTimeKey = "wdk_metric_time"
        const val networkIntensityKey = "wdk_network_intensity"
        const val postResultKey = "wdk_post_result"
        const val databaseStorageKey = "wdk_database_storage"
        const val sdkErrorsKey = "wdk_sdk_errors"
        const val networkStateKey = "wdk_network_state"
        const val preferencesName = "ixleza_prefs"
        const val lastWebsiteIdKey = "last_website_id"
        const val existingLoggedInTrackedKey = "wdk_existing_loggedin_tracked"

        /**
         * Set by getInstance on its first call; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: PreferenceStore

        @JvmStatic
        fun getInstance(context: Context): PreferenceStore {
            // Only the first call creates the store, so the context passed then is kept and
            // contexts passed to later calls are ignored.
            if (!::instance.isInitialized) {
                instance = SharedPreferenceStore(context)
            }
            return instance
        }
    }

    /**
     * MODE_PRIVATE keeps the file to this app, and every key in the companion lives in this one
     * file.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    override fun getSharedPreferences(): SharedPreferences = preferences


    /**
     * Removes the seven metric keys only; visit, page view, sequence and device ids, last website
     * id, last seen time, observation flags and the other keys stay.
     */
    override fun clear() {
        getSharedPreferences()
                .edit()
                .remove(metricTimeKey)
                .remove(networkIntensityKey)
                .remove(postResultKey)
                .remove(databaseStorageKey)
                .remove(sdkErrorsKey)
                .remove(networkStateKey)
                .remove(metricDurationKey)
                .apply()
    }

    override fun <T> putValue(key: String, value: T) {
        with(getSharedPreferences().edit()) {
            // Types outside this list, such as an Intensity object, fall to Unit and are not
            // stored, though the empty edit is still applied; callers must serialize them first,
            // as putIntensity does.
            when (value) {
                is Int -> putInt(key, value)
                is String -> putString(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                // Doubles are stored as strings.
                is Double -> putString(key, value.toString())
                else -> Unit
            }
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // read straight after this call already sees the new value.
            apply()
        }
    }

    override fun <T> getValue(key: String, value: T): T? {
        // The default's runtime type chooses the getter: getValue(durationKey, 5) calls getInt and
        // returns 5 when the key is absent. If the key holds another type, SharedPreferences
        // throws ClassCastException.
        val result: Any? = when (value) {
            is Int -> {
                getSharedPreferences().getInt(key, value)
            }
            is String -> {
                getSharedPreferences().getString(key, value)
            }
            is Long -> {
                getSharedPreferences().getLong(key, value)
            }
            is Boolean -> {
                getSharedPreferences().getBoolean(key, value)
            }
            is Float -> {
                getSharedPreferences().getFloat(key, value)
            }
            is Double -> {
                getSharedPreferences().getString(key, value.toString())?.toDouble()
            }
            else -> null
        }
        // Because of erasure this cast cannot check T; a default of any unsupported type gives
        // null.
        return result as? T
    }

    /**
     * The three observation flags default to true until written, while isLowerVersion defaults to
     * false.
     */
    override var isAdvertiseObserved: Boolean
        get() = getValue(advertiseObserveKey, true) as Boolean
        set(value) {
            putValue(advertiseObserveKey, value)
        }

    override var isLocationObserved: Boolean
        get() = getValue(locationKey, true) as Boolean
        set(value) {
            putValue(locationKey, value)
        }

    override var isInfoObserved: Boolean
        get() = getValue(infoKey, true) as Boolean
        set(value) {
            putValue(infoKey, value)
        }

    override var isLowerVersion: Boolean
        get() = getValue(lowerVersionKey, false) as Boolean
        set(value) {
            putValue(lowerVersionKey, value)
        }

    /**
     * Last seen time is kept under lostConnectionKey.
     */
    override fun putLastSeen(value: Long) = putValue(lostConnectionKey, value)

    override fun getLastSeen(defValue: Long): Long =
            getValue(lostConnectionKey, defValue) as Long

    override fun putLastRequest(value: Long) {
        putValue(lastRequestKeyKey, value)
    }

    override fun getLastRequest(defValue: Long): Long {
        return getValue(lastRequestKeyKey, defValue) as Long
    }

    override fun putMetricDuration(value: Long) {
        putValue(metricDurationKey, value)
    }

    override fun getMetricDuration(defValue: Long): Long {
        return getValue(metricDurationKey, defValue) as Long
    }

    override fun putDeviceId(value: Long) {
        putValue(deviceIdKey, value)
    }

    override fun getDeviceId(defValue: Long): Long =
            getValue(deviceIdKey, defValue) as Long

    override fun putMetricTime(value: Long) {
        putValue(metricTimeKey, value)
    }

    override fun getMetricTime(defValue: Long): Long {
        return getValue(metricTimeKey, defValue) as Long
    }

    override fun putVisitId(value: Long) {
        putValue(visitIdKey, value)
    }

    override fun getVisitId(defValue: Long): Long {
        return getValue(visitIdKey, defValue) as Long
    }

    override fun putSequenceId(value: Long) {
        putValue(sequenceIdKey, value)
    }

    override fun getSequenceId(defValue: Long): Long {
        return getValue(sequenceIdKey, defValue) as Long
    }

    override fun putNetworkState(value: Long) {
        putValue(networkStateKey, value)
    }

    override fun getNetworkState(defValue: Long): Long {
        return getValue(networkStateKey, defValue) as Long
    }

    override fun putPageViewId(value: Long) {
        putValue(pageViewIdKey, value)
    }

    override fun getPageViewId(defValue: Long): Long {
        return getValue(pageViewIdKey, defValue) as Long
    }

    /**
     * Duration goes through putInt and getInt, unlike the Long ids, so it must stay an Int on both
     * sides.
     */
    override fun putDuration(value: Int) = putValue(durationKey, value)

    override fun getDuration(defValue: Int): Int {
        return getValue(durationKey, defValue) as Int
    }

    override fun putDatabaseStorage(value: String) {
        putValue(databaseStorageKey, value)
    }

    override fun getDatabaseStorage(defValue: String): String =
            getValue(databaseStorageKey, defValue) as String

    override fun putSdkErrors(value: String) {
        putValue(sdkErrorsKey, value)
    }

    override fun getSdkErrors(defValue: String): String =
            getValue(sdkErrorsKey, defValue) as String

    override fun putPostResult(value: String) {
        putValue(postResultKey, value)
    }

    override fun getPostResult(defValue: String): String {
        return getValue(postResultKey, defValue) as String
    }

    /**
     * With nothing stored, the default "{}" is parsed as an empty JSON object and passed to
     * JsonSerializer.fromJSON with a new Intensity. Stored text that is not valid JSON makes
     * JSONObject throw JSONException.
     */
    override fun getIntensity(): Intensity {
        return JsonSerializer.fromJSON(
                JSONObject(
                        getValue(
                                networkIntensityKey,
                                "{}"
                        ) as String
                ),
                Intensity()
        )
    }

    /**
     * Kept as JSON text under networkIntensityKey, which clear removes.
     */
    override fun putIntensity(value: Intensity) {
        putValue(networkIntensityKey, JsonSerializer.toJSON(value).toString())
    }

    override fun getLastWebsiteId(): WebsiteId? {
        // Returns WebsiteId(0) when no website id has been saved. Constructing a WebsiteId does
        // not throw, so null is not returned.
        val websiteId = getValue(lastWebsiteIdKey, 0L) as Long
        return try {
            WebsiteId(websiteId)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * getLastWebsiteId reads this key with a Long default, so the stored id has to be a Long to
     * read back.
     */
    override fun setLastWebsiteId(value: WebsiteId) {
        putValue(lastWebsiteIdKey, value.id)
    }

}
