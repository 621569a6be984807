/*
 * Applies a pending set of modification rules to events as they are added. Each rule whose event
 * type and field match either drops the event (REMOVE) or produces a modified event (REPLACE).
 * setPendingSet adds rules to the set instead of replacing it, and only clearEvents empties it.
 * Replacements write into event.copy() and a newly built attribute map instead of the incoming
 * event's own map.
 */
package co.ixleza.sdk

class EventModifier : EventStore {

    private val eventModifications = mutableSetOf<Attribute>()

    override fun getPendingSet() = eventModifications

    override fun setPendingSet(eventModifications: Set<Attribute>) {
        getPendingSet().addAll(eventModifications)
    }


    override fun addEvent(event: Event): Event? {

        // We're going to copy the incoming event to modify it if it's needed
        var outgoingEvent: Event? = event

        // Both matching and replacement use the incoming event. When several REPLACE rules match,
        // the returned event reflects the last one in iteration order. A REMOVE match returns null
        // at once and discards any earlier replacement.
        getPendingSet().forEach { eventModification ->
            if (eventModification.eventType == null) eventModification.resolveType()
            if (matches(event, eventModification)) {
                if (eventModification.strategy === MergeStrategy.REMOVE) {
                    return null
                } else if (eventModification.strategy === MergeStrategy.REPLACE) {
                    outgoingEvent = addEventWithFlag(event, eventModification)
                }
            }
        }

        return outgoingEvent
    }

    fun matches(event: Event, eventModification: Attribute): Boolean {
        val eventFieldValue = event.getFieldValue(eventModification.field)

        // When resolveType() returns true, the event-name comparison is skipped. Otherwise the
        // rule's API name must equal the event name. A rule then matches if the field value equals
        // its key, if matchesAny is set, or always when the field is ATTRIBUTES.
        if (eventModification.resolveType() || eventModification.eventType?.apiName == event.eventName) {
            if (eventFieldValue == eventModification.key
                || eventModification.matchesAny
                || eventModification.field === EventField.ATTRIBUTES
            ) {
                return true
            }
        }
        return false
    }


    override fun clearEvents() = eventModifications.clear()


    /**
     * getValue throws NoSuchElementException when targetKey is absent, so this only overwrites an
     * existing entry.
     */
    override fun applyFilters(attributes: HashMap<String, String>, targetKey: String, newValue: String): HashMap<String, String> {

        val attribute = attributes.getValue(targetKey)

        attributes[targetKey] = newValue

        return attributes
    }

    /**
     * Moves the value from targetKey to newKey, so {a=1} with target a and new key b becomes
     * {b=1}. It throws if targetKey is absent.
     */
    override fun applyParams(attributes: HashMap<String, String>, targetKey: String, newKey: String): HashMap<String, String> {

        val attribute = attributes.getValue(targetKey)

        attributes[newKey] = attributes.getValue(targetKey)

        attributes.remove(targetKey)

        return attributes
    }


    override fun applyHeaders(attributes: HashMap<String, String>, targetData: String, replaceData: String): HashMap<String, String> {

        // A key that is present has its value replaced with replaceData.
        return if (attributes[targetData] != null)
            applyFilters(attributes, targetData, replaceData)
        else
            applyParams(attributes, targetData, replaceData)
    }

    override fun addEventWithFlag(event: Event, eventModification: Attribute): Event {

        // A rule with no value leaves the event unchanged.
        val replacementValue = eventModification.value ?: return event

        val rVal = replacementValue.toString()

        // Any failure, such as toLong() throwing NumberFormatException for a non-numeric value on
        // a numeric field, returns the original event.
        try {
            val new = event.copy()

            when (eventModification.targetField) {
                EventField.WEBSITE_ID -> new.websiteId = rVal.toLong()
                EventField.SEQUENCE_ID -> new.sequenceId = rVal.toLong()
                EventField.DEVICE_ID -> new.deviceId = rVal
                EventField.PAGE_VIEW_ID -> new.pageViewId = rVal.toLong()
                EventField.NAME -> new.eventName = rVal
                // The rule's key names the attribute and the value is written into a new map
                // filled from the event's attributes.
                EventField.ATTRIBUTES -> new.attributes = applyHeaders(HashMap<String, String>().also { target -> event.attributes?.let { source -> target.putAll(source) } }, eventModification.key.toString(), rVal)
                else -> return event
            }

            return new
        } catch (e: Exception) {
            return event
        }
    }
}
