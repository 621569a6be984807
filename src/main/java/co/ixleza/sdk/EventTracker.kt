/*
 * Keeps an in-memory snapshot of recent events. The latest visit and user events each sit in their
 * own slot and replace any earlier one. Other events go into a list capped at ten, which drops the
 * oldest first. obtain creates one shared instance on first use, and later calls return it and
 * ignore their locator.
 */
package co.ixleza.sdk

class EventTracker(private val locator: ServiceLocator) : EventQueue {

    companion object {
        lateinit var instance: EventTracker

        fun obtain(locator: ServiceLocator): EventTracker {
            if (!::instance.isInitialized) instance = EventTracker(locator)
            return instance
        }
    }

    override var visitEvent: Event? = null

    override var userEvent: Event? = null

    /**
     * Order is the user event, then the visit event, then recent events oldest first, e.g.
     * [user, visit, e1, e2].
     */
    override val all: List<Event>
        get() {
            val list = recentEvents.toList()
            val firstOption = (this.visitEvent?.let { listOf(it).plus(list) }) ?: list
            val setUser = this.userEvent?.let { listOf(it).plus(firstOption) }
            return setUser ?: firstOption
        }

    var recentEvents = mutableListOf<Event>()

    override fun enqueueEvent(event: Event) {

        when {
            event.eventName == SdkConstants.VISIT_TYPE -> {
                visitEvent = event
                return
            }
            event.eventName == SdkConstants.USER_TYPE -> {
                userEvent = event
                return
            }
            // With ten events already held, the oldest is removed before the new one is appended,
            // so the size goes 10, 9, then 10 again.
            recentEvents.size > 9 -> recentEvents.removeAt(0)
        }

        recentEvents.add(event)
    }

    override fun clear() {
        recentEvents.clear()
        visitEvent = null
        userEvent = null
    }
}
