package co.ixleza.sdk

import org.json.JSONObject

/**
 * An event-modification rule from the verification answer: events of [type] (all when none)
 * whose [field] equals [key] (or any, with [matchesAny]) get [targetField] replaced by [value],
 * or are removed.
 */
data class Attribute(
    val type: String?,
    val field: EventField,
    val key: String?,
    val matchesAny: Boolean,
    val strategy: MergeStrategy,
    val targetField: EventField?,
    val value: String?
) {
    var eventType: EventType? = null

    /**
     * Resolves the event type by name; true when the rule has none and so applies to every event.
     */
    fun resolveType(): Boolean {
        if (type == null) return true
        if (eventType == null) eventType = runCatching { EventType.fromName(type) }.getOrNull()
        return false
    }

    companion object {
        fun fromJson(json: JSONObject): Attribute = Attribute(
            json.text("eventType"),
            EventField.valueOf(json.getString("field")),
            json.text("key"),
            json.optBoolean("matchesAny"),
            MergeStrategy.valueOf(json.getString("strategy")),
            json.text("targetField")?.let { EventField.valueOf(it) },
            json.text("value"))

        private fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)
    }
}
