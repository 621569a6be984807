/*
 * Turns TrackEvents into the JSON array text that a batch request carries, and moves an
 * Intensity's sum, count and max to and from a JSONObject.
 */
package co.ixleza.sdk

import co.ixleza.sdk.models.metrics.Intensity

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON forms of the events sent to the back end and of the stored metrics.
 */
object JsonSerializer {

    fun toJsonArrayString(events: List<TrackEvent>): String {
        val array = JSONArray()
        events.forEach {
            // Each event becomes one object. org.json drops a key whose value is null, so an event
            // with no sequence id in its attributes sends none at the top level.
            array.put(JSONObject()
                .put(SdkConstants.NAME_KEY, it.name)
                .put(SdkConstants.WEBSITE_ID_KEY, it.websiteId)
                .put(SdkConstants.VISIT_ID_KEY, it.visitId)
                .put(SdkConstants.CLIENT_TIMESTAMP_KEY, it.clientTimestamp)
                .put(SdkConstants.DEVICE_ID_KEY, it.deviceId)
                .put(SdkConstants.DEVICE_KEY, it.device)
                .put(SdkConstants.PAGE_VIEW_ID_KEY, it.pageViewId)
                .put(SdkConstants.SEQUENCE_ID_KEY, it.attributes?.get(SdkConstants.SEQUENCE_ID_KEY))
                .put(SdkConstants.ATTRIBUTES_KEY, JSONObject(it.attributes ?: emptyMap<String, String>())))
        }
        return array.toString()
    }

    fun fromJSON(json: JSONObject, intensity: Intensity): Intensity {
        // optInt keeps the current value when the key is missing or not a number. For example,
        // {"sum":10} read into sum 3 and count 2 gives sum 10 and count 2. The object passed in is
        // changed and returned.
        intensity.sum = json.optInt("sum", intensity.sum)
        intensity.count = json.optInt("count", intensity.count)
        intensity.max = json.optInt("max", intensity.max)
        return intensity
    }

    fun toJSON(intensity: Intensity): JSONObject =
        JSONObject().put("sum", intensity.sum).put("count", intensity.count).put("max", intensity.max)
}
