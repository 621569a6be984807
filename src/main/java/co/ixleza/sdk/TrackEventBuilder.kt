package co.ixleza.sdk

/**
 * Turns stored events into what the dispatcher sends, in sequence order.
 */
class TrackEventBuilder {
    fun build(events: Set<Event>): List<TrackEvent> = events.sortedBy { it.sequenceId }.map {
        val attributes = HashMap(it.attributes ?: hashMapOf())
        attributes[SdkConstants.SEQUENCE_ID_KEY] = it.sequenceId.toString()
        TrackEvent(it.eventName, it.websiteId, it.visitId, it.createdAt, it.deviceId, it.device,
            it.pageViewId, attributes)
    }
}
