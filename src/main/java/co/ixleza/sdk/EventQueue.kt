package co.ixleza.sdk

/**
 * Holds events in a list, plus a current event that can be set separately.
 */
interface EventQueue {
    val all: List<Event>
    var current: Event?
    var last: Event?
    fun enqueueEvent(event: Event)
    fun clear()
}
