package co.ixleza.sdk

/**
 * The wire form of an Event; its attributes hold the "sequenceid" that the back end's answer is
 * matched by.
 */
data class TrackEvent(
    val name: String,
    val websiteId: Long,
    val visitId: Long,
    val clientTimestamp: Long,
    val deviceId: String?,
    val device: String?,
    val pageViewId: Long,
    val attributes: HashMap<String, String>?
)
