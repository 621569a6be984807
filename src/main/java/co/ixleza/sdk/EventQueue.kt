package co.ixleza.sdk

/**
 * Holds events in a list, plus the last visit and user events, each set separately.
 */
interface EventQueue {
    val all: List<Event>
    var userEvent: Event?
    var visitEvent: Event?
    fun enqueueEvent(event: Event)
    fun clear()
}
