/*
 * Turns tracking events into stored and sent Event records for an EventLogger. Each event is
 * stamped with ids from the session store, and a generated visit event goes first when a new visit
 * is due. The event store may then drop it, and the last verification response decides whether it
 * is written to the database on the executor or held in the preverified cache until flush. A
 * persisted write, and each tick of a single-thread timer, sends all pending database events as
 * one batch. startCollecting and stop open and close the database and the error listener.
 */
package co.ixleza.sdk.postman

import co.ixleza.sdk.ErrorMapper
import co.ixleza.sdk.Event
import co.ixleza.sdk.EventDispatcher
import co.ixleza.sdk.EventListener
import co.ixleza.sdk.EventLogger
import co.ixleza.sdk.EventStore
import co.ixleza.sdk.GeoLocation
import co.ixleza.sdk.KeeperError
import co.ixleza.sdk.InternalError
import co.ixleza.sdk.Logger
import co.ixleza.sdk.ConfigChange
import co.ixleza.sdk.SdkConstants
import co.ixleza.sdk.SendStatus
import co.ixleza.sdk.ServiceLocator
import co.ixleza.sdk.VisitInfo
import co.ixleza.sdk.models.TrackingEvent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The locator supplies preferences, the session store, database, metrics and network services. The
 * executor runs database writes. verificationService's last response decides where events go.
 * eventModificationService may return a changed event or null to drop it.
 */
class Postman(private val locator: ServiceLocator,
              private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
              private val verificationService: EventDispatcher,
              private val eventModificationService: EventStore)
    : EventLogger {

    /**
     * Handle of the repeating submit schedule; start checks it so that a live schedule is not
     * created twice.
     */
    override var future: ScheduledFuture<*>? = null

    /**
     * The setter clamps values below 1, so 0 or -5 become 1. It persists the result and swaps in a
     * new session store for that duration, which all later calls use.
     */
    override var visitDuration: Int = locator.preferences.getDuration(SdkConstants.DEFAULT_VISIT_DURATION)
        set(value) {
            field = if (value < 1) 1 else value
            locator.preferences.putDuration(field)
            session = locator.getSessionStore(visitDuration)
        }

    /**
     * Read only when start schedules, so a change takes effect at the next (re)scheduling.
     */
    var repeatSeconds: Long = 60L

    /**
     * Minimum gap in milliseconds between config events in sendMetricsIfDue. The default 14,400,000
     * ms is 4 hours.
     */
    override var metricsIntervalMillis: Long = locator.preferences.getMetricDuration(14400000L)
        set(value) {
            field = value
            locator.preferences.putMetricDuration(field)
        }

    /**
     * Declared after visitDuration because its initializer reads that value.
     */
    private var session = locator.getSessionStore(visitDuration)
    private val preverifiedCache = locator.getPreverifiedCache()
    /**
     * Only onTimerFired runs on this thread; database processing runs on the executor instead.
     */
    private val timer = ScheduledThreadPoolExecutor(1)


    /**
     * The database is closed before the error listener is removed.
     */
    override fun stop() {
        Logger.info("Websiteid is not verified, stopping to collect events.")
        Logger.debug("Close Postman")
        closeKeeper()
        clearErrorListener()
    }

    /**
     * The listener is registered before startKeeper so that a table-creation failure reported
     * through the metrics reaches it.
     */
    override fun startCollecting() {
        Logger.info("Websiteid is verified, starting to collect events.")
        registerErrorListener()
        startKeeper()
        startMonitor()
    }

    @Synchronized
    override fun cancelTimer() {
        // cancel(true) may interrupt a running submit. future is kept rather than reset, so start
        // then sees it as cancelled.
        future?.let {
            it.cancel(true)
        }
    }

    @Synchronized
    override fun start() {
        // A schedule that is not cancelled makes start a no-op; restartAndSubmit cancels first to
        // force a fresh schedule.
        future?.let {
            if (!it.isCancelled) {
                return
            }
        }
        cancelTimer()
        Logger.info("Scheduling regular timer with ${repeatSeconds} repeating " +
                "seconds")
        val delay: Long = repeatSeconds
        // The first run comes after `delay` seconds, and each later run starts `delay` seconds
        // after the previous one finishes. Every schedule runs on the one timer thread.
        future = timer.scheduleWithFixedDelay({
            onTimerFired()
        }, delay, delay, TimeUnit.SECONDS)
    }

    /**
     * Does nothing without a current action. When it differs from the last action, the session is
     * paused, the timer restarts and pending events are submitted. Cached preverified events are
     * then re-dispatched; if the status is still only preverified, they return to the cache.
     */
    override fun flush() {
        val action = session.getAction() ?: return
        val lastAction = session.getLastAction()
        if (lastAction != null && lastAction != action) {
            session.pause()
            restartAndSubmit(listOf())
        }
        session.setAction(action)
        savePreverifiedEvents()
    }

    private fun closeKeeper() {
        Logger.debug("Close keeper")
        locator.getDatabase().close()
    }

    private fun clearErrorListener() {
        locator.getMetrics().setListener(null)
    }

    private fun registerErrorListener() {
        locator.getMetrics().setListener(object : EventListener {
            override fun onEvent(error: KeeperError) {
                // Errors become error events whose dispatch result is ignored.
                reportError(ErrorMapper.map(error)) {}
            }
        })
    }

    private fun startKeeper() {
            try {
                locator.getDatabase().createTables()
            } catch (e: Exception) {
                // Because startCollecting registers the listener first, this failure is turned
                // into an error event.
                locator.getMetrics().enqueue(KeeperError.Message(e.message))
            }

    }

    private fun startMonitor() {
        locator.getNetworkMonitor().begin()
    }

    private fun savePreverifiedEvents() {
        // The snapshot is taken and the cache cleared before re-dispatch, so events put back into
        // the cache during the loop are kept.
        val preverifiedEvents = preverifiedCache.all
        preverifiedCache.clear()
        Logger.info("Saving ${preverifiedEvents.size} pre verified events")
        preverifiedEvents.forEach {
            // Events with null attributes get no marker but are still dispatched.
            it.attributes?.put("preverify", "true")
            dispatchEvent(it) {}
        }
    }

    /**
     * Returns the session end value, then resumes the session.
     */
    private fun consumeVisitId(): Long {
        val visitId = session.getSessionEnd()
        session.resume()
        return visitId
    }

    private fun onTimerFired() {
        Logger.info("Postman timer did fire")
        // An empty list means only the events already pending in the database are sent.
        submitEvents(listOf())
    }

    private fun savePrecontextEvent(event: TrackingEvent, onCompletion: () -> Unit) {
        Logger.info("Logging precontext event: $event")
        saveRegularEvent(event, onCompletion)
    }

    private fun saveEventAndThen(event: TrackingEvent, onCompletion: () -> Unit) {
        saveRegularEvent(event, onCompletion)
    }

    private fun handlePageview(name: String) {
        if (name == "pageview") {
            session.nextPageView()
        }
    }

    private fun generateVisitEvent(onCompletion: (String?) -> Unit) {
        Logger.info("Start generating new visit event")
        // Taken before session.clear() starts the new visit: the ending visit's id and page view id,
        // the id the new visit gets, and the time.
        val lastVisitId = session.getVisitId().toString()
        val sessionStart = session.getSessionStart()
        val duration = session.getPageViewId()
        // Read before session.clear so the values describe the visit that is ending.
        val visitId = consumeVisitId()
        session.clear()

        val osVersion = session.getOsVersion()
        val appName = session.getAppName()
        val locale = session.getLocale()
        val deviceModel = session.getDeviceModel()
        val sessionId = session.getSessionId()
        val appVersion = session.getAppVersion()
        val authToken = session.getAuthToken()
        val screenSize = session.getScreenSize()
        val timeZone = session.getTimeZone()

        val deviceId = session.getDeviceId()
        val visitInfo = VisitInfo(osVersion, appName, locale,
                deviceModel, timeZone, screenSize,
                null, sessionId, deviceId, authToken, appVersion
        )

        // Set only inside the request callback, so the visit event carries a location only if that
        // callback runs before sendVisitEvent reads it.
        var location: GeoLocation? = null


        if (locator.getFlushScheduler().isEnabled()) {
            locator.getFlushScheduler().request {
                location = it
                it?.apply {
                    // Stored only when non-null, keyed by the new visit's id.
                    locator.getDatabase().saveLocation(sessionStart, this)
                }
            }
        }

        if (locator.getTracker().isTrackingEnabled()) {
            // The visit event and the caller's follow-up are sent only from inside this callback.
            locator.getTracker().requestAdvertisingId {
                visitInfo.setVisitorId(it)
                sendVisitEvent(visitInfo, location, lastVisitId, sessionStart, duration, visitId, onCompletion)
            }
        } else {
            sendVisitEvent(visitInfo, location, lastVisitId, sessionStart, duration, visitId, onCompletion)
        }
    }

    private fun sendVisitEvent(visitInfo: VisitInfo,
                               location: GeoLocation?,
                               visitId: String,
                               start: Long,
                               duration: Long,
                               end: Long,
                               onCompletion: (String?) -> Unit) {
        // start, duration and end reach Event's visitId, pageViewId and createdAt fields through
        // createEvent's positional parameters.
        val visitEvent = TrackingEvent.FromVisit(visitInfo, location)
        val attributes = visitEvent.attributes()
        attributes["visit:lastvisitid"] = visitId
        attributes["useragent:browser"] = "app"
        val event = createEvent(visitEvent.name(), start,
                duration, end, visitEvent.flag())
        event.attributes = attributes
        dispatchEvent(event, onCompletion)
    }

    private fun enqueueEvent(name: String,
                             params: HashMap<String, String>,
                             start: Long,
                             duration: Long,
                             visitId: Long,
                             flag: Boolean,
                             onCompletion: (String?) -> Unit) {
        val event = createEvent(name, start,
                duration, visitId, flag)
        event.attributes = params
        dispatchEvent(event, onCompletion)
    }

    /**
     * When a new visit is due, the visit event is dispatched first and this event only in its
     * completion. Otherwise the session is cleared and the event is dispatched at once. In both
     * paths handlePageview runs before the ids are read.
     */
    private fun saveRegularEvent(event: TrackingEvent, onCompletion: () -> Unit) {
        Logger.info("Regular event save attempt.")
        val name = event.name()
        val params = event.attributes()

        if (session.isNewVisitDue()) {
            generateVisitEvent {
                // handlePageview runs before the visit id, page view id and time are read for the
                // event.
                handlePageview(name)
                enqueueEvent(name, params
                        , session.getVisitId()
                        , session.getPageViewId()
                        , consumeVisitId(), event.flag()) {
                    onCompletion()
                }
            }
        } else {
            handlePageview(name)
            session.clear()
            enqueueEvent(name, params,
                    session.getVisitId(),
                    session.getPageViewId(),
                    consumeVisitId(), event.flag()) {
                onCompletion()
            }
        }
    }

    /**
     * No-op end of a completion chain.
     */
    private val ignoreCompletion: () -> Unit = {}


    private val ignoreResult: (String?) -> Unit = {}

    /**
     * Cancel plus start restarts the countdown, so the next timer run comes a full repeatSeconds
     * after this submit.
     */
    private fun restartAndSubmit(events: List<Event>) {
        cancelTimer()
        start()
        submitEvents(events)
    }

    /**
     * Builds the chain back to front so events are saved in list order, each after the previous
     * one completes. For [A, B, C]: the reversed pass builds save(C) then no-op, save(B) then
     * that, save(A) then that. The last closure built is invoked, giving A, B, C.
     */
    override fun logEvents(events: List<TrackingEvent>) {
        Logger.info("Processing ${events.size} precontext events")
        if (events.isEmpty()) {
            return
        }

        val rotList = events.reversed()
        val onCompletions = mutableListOf<() -> Unit>()
        rotList.forEach {
            val completionLast = onCompletions.lastOrNull()
            // it is convolution to call a function after a chained async call one by one
            // here we are one by creating a large nested function body step by step
            if (completionLast == null) {
                onCompletions.add { savePrecontextEvent(it, ignoreCompletion) }
            } else {
                onCompletions.add { savePrecontextEvent(it, completionLast) }
            }
        }

        val completion = onCompletions.last()
        completion.invoke()

    }

    override fun logEvent(event: TrackingEvent) {
        saveEventAndThen(event, ignoreCompletion)
    }

    /**
     * The precontext event is saved only after the main event's completion runs.
     */
    override fun logEvent(event: TrackingEvent, precontext: TrackingEvent?) {
        saveRegularEvent(event) {
            precontext?.let { saveRegularEvent(it, ignoreCompletion) }
        }
    }

    fun reportError(error: InternalError, onCompletion: (String?) -> Unit) {
        val event = TrackingEvent.FromError(error.key, error.value)
        // Error events carry zero for the visit, page view and created values.
        val warp = createEvent(event.name(), 0L, 0L, 0L, event.flag())
        warp.attributes = event.attributes()
        dispatchEvent(warp, onCompletion)
    }

    /**
     * If the event is dropped, or the status is neither verified nor preverified, onCompletion is
     * never invoked. Any chained saves waiting on it then do not run.
     */
    private fun dispatchEvent(event: Event, onCompletion: (String?) -> Unit) {
        val e = eventModificationService.addEvent(event)

        if (e == null) {
            Logger.info("Event was removed by EventModification.")
            return
        }

        if (verificationService.getLastResponse().isVerified()) {
            saveToDatabase(e, onCompletion)
        } else if (verificationService.getLastResponse().isPreverified()) {
            storePreverified(e, onCompletion)
        } else {
            Logger.info("Saving of event $e failed since " +
                    "website ID status does not allow saving to database or preverified list.")
        }

    }

    private fun saveToDatabase(event: Event, onCompletion: (String?) -> Unit) {
        val action = session.getAction()
        // The website id is overwritten from the current action, or 0 when there is none.
        event.websiteId = action?.id ?: 0L
        executor.execute() {
            locator.getDatabase().processEvent(event) {
                // A persisted event is passed to restartAndSubmit, which sends it with the pending
                // events right away.
                if (event.isPersisted()) {
                    restartAndSubmit(listOf(event))
                }
                onCompletion(it)
            }
        }
    }

    private fun storePreverified(event: Event, onCompletion: (String?) -> Unit) {
        preverifiedCache.enqueueEvent(event)
        // Completes at once with null, since nothing is written yet.
        onCompletion(null)
    }

    /**
     * The first call only records the current time. Later, with the default 14,400,000 ms, a gap
     * of 14,400,001 ms is due but exactly 14,400,000 is not, because the test is strict. In the
     * due branch onCompletion runs only through the dispatches, so no config changes means no
     * call.
     */
    private fun sendMetricsIfDue(onCompletion: (String?) -> Unit) {
        val lastSync = locator.preferences.getMetricTime(0L)
        val now = System.currentTimeMillis()
        if (lastSync <= 0) {
            locator.preferences.putMetricTime(System.currentTimeMillis())
        } else if (now - lastSync > metricsIntervalMillis) {
            locator.preferences.putMetricTime(System.currentTimeMillis())
            // Each config change dispatches its own event and clears the metric preferences, and
            // onCompletion is passed to every dispatch.
            locator.getMetrics().buildConfigChanges { item: ConfigChange ->
                val event = TrackingEvent.FromConfig(item)
                val warp = createEvent(event.name(), 0L, 0L, 0L, event.flag())
                warp.attributes = event.attributes()
                dispatchEvent(warp, onCompletion)
                locator.preferences.clear()
            }
            return
        }
        onCompletion(null)
    }

    /**
     * The deviceId field receives the visit count as text and device receives the device model.
     * Each call takes the session's next sequence id.
     */
    private fun createEvent(name: String, visitId: Long, pageViewId: Long, createdAt: Long, isResend: Boolean): Event {
        val action = session.getAction()
        val websiteId = action?.id ?: 0L
        val sequence = session.nextSequenceId()
        val visitCount = session.getVisitCount().toString()
        val label = session.getDeviceModel()
        label?.get(0)?.toString()
        return Event(visitId = visitId, websiteId = websiteId, eventName = name, deviceId = visitCount,
                device = label, status = SendStatus.PENDING, sequenceId = sequence,
                pageViewId = pageViewId, createdAt = createdAt, isResend = isResend)
    }


    private fun submitEvents(events: List<Event>) {
        try {
            // A set, so an event that equals one of the pending events is sent only once.
            val eventSet = mutableSetOf<Event>()
            val pendingEvents = locator.getDatabase().getPendingEvents()

            if (!pendingEvents.isEmpty()) {
                eventSet.addAll(pendingEvents)
            }

            if (!events.isEmpty()) {
                eventSet.addAll(events)
            }

            val trackEvents = locator.getTrackEventBuilder().build(eventSet)
            locator.getDispatcher().dispatchBatch(trackEvents, { ids ->
                val sequenceIds = ids?.toList() ?: listOf()
                locator.getDatabase().markSent(sequenceIds)
                locator.getDatabase().deleteSentEvents()
                locator.getMetrics().recordBatchSize(ids?.size ?: 0)
                locator.getMetrics().recordPostResult(true)
                ids ?: locator.getMetrics().enqueue(KeeperError.NoResults())
                sendMetricsIfDue(ignoreResult)
            }, {
                // On failure only the result is recorded; the events stay pending for the next
                // submit.
                locator.getMetrics().recordPostResult(false)
            })
        } catch (e: Exception) {
            // Failures while building or sending are reported through the metrics and not rethrown.
            locator.getMetrics().enqueue(KeeperError.QueryFailure(e.message))
        }
    }

}
