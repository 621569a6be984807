package co.ixleza.sdk

import java.util.concurrent.ScheduledFuture

import co.ixleza.sdk.models.TrackingEvent

/**
 * Event logging with a scheduled future, a priority and flush/dispatch steps.
 */
interface EventLogger {

    var timestamp: Long

    fun stop()

    var future: ScheduledFuture<*>?

    fun start()

    fun logEvent(event: TrackingEvent, existingEvent: TrackingEvent?)

    fun logEvent(event: TrackingEvent)

    fun logEvents(events: List<TrackingEvent>)

    fun clear()

    var priority: Int

    fun flush()

    fun dispatch()
}
