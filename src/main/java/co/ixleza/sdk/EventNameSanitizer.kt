package co.ixleza.sdk

/**
 * Readable names: an event's display name for its API name, and a screen type's name.
 */
object EventNameSanitizer {
    @JvmStatic
    fun sanitize(screenType: ScreenType?): String? = screenType?.name?.lowercase()

    @JvmStatic
    fun sanitize(eventName: String): String =
        EventType.values().firstOrNull { it.apiName == eventName }?.displayName ?: eventName
}
