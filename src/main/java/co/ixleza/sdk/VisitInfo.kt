package co.ixleza.sdk

/**
 * What the visit event tells of the app and the device. The context fields are null when the
 * user has not agreed to context info tracking.
 */
class VisitInfo(
    val osVersion: String?,
    val appName: String?,
    val locale: String?,
    val deviceModel: String?,
    val timeZone: String?,
    val screenSize: String?,
    private var visitorId: String?,
    val visitId: String?,
    val deviceId: String?,
    val authToken: String?,
    val appVersion: String?
) {
    fun setVisitorId(visitorId: String?) {
        this.visitorId = visitorId
    }

    fun attributes(): HashMap<String, String> {
        val attributes = hashMapOf<String, String>()
        mapOf("os" to osVersion, "app" to appName, "locale" to locale, "device" to deviceModel,
            "timezone" to timeZone, "screen" to screenSize, "visitorid" to visitorId, "visitid" to visitId,
            "deviceid" to deviceId, "authtoken" to authToken, "appversion" to appVersion)
            .forEach { (key, value) -> value?.let { attributes["visit:$key"] = it } }
        return attributes
    }
}
