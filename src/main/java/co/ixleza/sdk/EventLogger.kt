package co.ixleza.sdk

import java.util.concurrent.ScheduledFuture

import co.ixleza.sdk.models.TrackingEvent

/**
 * Event logging with a scheduled future, a visit duration and start/cancel steps.
 */
interface EventLogger {

    var metricsIntervalMillis: Long

    fun stop()

    var future: ScheduledFuture<*>?

    fun start()

    fun logEvent(event: TrackingEvent, existingEvent: TrackingEvent?)

    fun logEvent(event: TrackingEvent)

    fun logEvents(events: List<TrackingEvent>)

    fun startCollecting()

    var visitDuration: Int

    fun flush()

    fun cancelTimer()
}
