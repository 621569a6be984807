/*
 * Stores events and their key/value attributes in the EVENTS and ATTRIBUTES SQLite tables, and
 * holds events in memory until a database handle is available. createTables registers a
 * SchemaUpdater listener, starts a timeout and moves to INITIALIZING. The handle arrives only
 * through that listener's migrate callback, which switches to INITIALIZED and replays the queued
 * events through processEvent. If migrate has not come within timeoutMillis, the timer marks
 * initialization failed and releases waiting callers with null. Rows are written with status 0,
 * read by getPendingEvents, set to status 1 by markSent and removed, attributes included, by
 * deleteSentEvents or deleteIds.
 */
package co.ixleza.sdk.postman.keeper

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import co.ixleza.sdk.Event
import co.ixleza.sdk.EventDatabase
import co.ixleza.sdk.EventDatabaseHelper
import co.ixleza.sdk.EventNameSanitizer
import co.ixleza.sdk.GeoLocation
import co.ixleza.sdk.KeeperError
import co.ixleza.sdk.Logger
import co.ixleza.sdk.SchemaUpdater
import co.ixleza.sdk.SdkState
import co.ixleza.sdk.SendStatus
import co.ixleza.sdk.ServiceLocator

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * The executor moves database access off the caller's thread. timeoutMillis is both the first
 * delay and the repeat period of the timeout task, which cancels itself on its first run.
 */
class EventKeeper(
  private val locator: ServiceLocator,
  private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
  private val timeoutMillis: Long = 5000

) :
  EventDatabase {
  private var databaseHelper: EventDatabaseHelper? = null
  private var database: SQLiteDatabase? = null
  var initTimeoutFuture: ScheduledFuture<*>? = null
  /**
   * In CLOSED and INITIALIZING, processEvent only queues events. Only INITIALIZED writes to the
   * database, and getPendingEvents reads the table only in that state.
   */
  var state = SdkState.CLOSED
  /**
   * Each entry pairs an event with the callback to call once it is stored. Because this is a set
   * of Pairs, an event equal to one already queued, with the same callback instance, is kept once.
   */
  var pendingEvents = mutableSetOf<Pair<Event, ((String?) -> Unit)>>()
  private val timer = ScheduledThreadPoolExecutor(1)

  /**
   * Repeat calls are ignored once INITIALIZED. A call in any other state registers the listener
   * again and starts a new database request.
   */
  override fun createTables() {
    if (state == SdkState.INITIALIZED) {
      return
    }
    Logger.debug("Initializing Keeper.")
    databaseHelper = locator.storage
    locator.storage.setListener(
      object : SchemaUpdater {
        override fun migrate(db: SQLiteDatabase) {
          cancelInitTimeout()
          // This runs even after the timer has set FAILED_INITIALIZATION, so a late database still
          // receives the queued events.
          state = SdkState.INITIALIZED
          database = db
          Logger.debug("Keeper was initialized.")
          flushPreInitEvents()
        }
      })
    scheduleInitTimeout()
    state = SdkState.INITIALIZING
    executor.execute { locator.sqliteDatabase }
  }

  /**
   * Clearing the listener keeps a late migrate from reviving this instance. CLOSED makes
   * processEvent queue again and lets createTables run again.
   */
  override fun close() {
    Logger.debug("Keeper was closed.")
    databaseHelper?.close()
    database = null
    locator.storage.setListener(null)
    state = SdkState.CLOSED
  }

  @Synchronized
  override fun deleteSentEvents() {
    if (state != SdkState.INITIALIZED) pendingEvents.clear()
    try {
      // The sent ids are gathered before the rows go, because afterwards their attributes could no
      // longer be matched.
      val sendEventIDs = getSentEventIds()
      val success = database?.delete("EVENTS", "status=?", arrayOf("1"))
      // delete returns a row count, so null here means only that no database is set.
      if (success == null) Logger.error("Error during removing sent events.")
      deleteAttributesForIds(sendEventIDs)
      Logger.info(
        "Success! Events with id's {${sendEventIDs.joinToString()}} were removed")
    } catch (e: Exception) {
      locator.metrics.enqueue(KeeperError.DeleteFailure("keeper impl error"))
    }
  }

  @Synchronized
  override fun getPendingEvents(): List<Event> {
    // Before initialization, the events queued in memory are returned, without ids assigned by the
    // table.
    if (state != SdkState.INITIALIZED) {
      return pendingEvents.map { it.first }
    }
    val events = mutableListOf<Event>()
    Logger.info("Fetching pending events")
    database?.run {
      try {
        val cursor: Cursor =
          rawQuery(
            "SELECT * FROM EVENTS WHERE status = '0' ",
            null
          )
        if (cursor.moveToFirst()) {
          do {
            val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))

            // Get attributes for Event
            val eventAttributes =
              try {
                queryMap(id)
              } catch (e: Exception) {
                locator.metrics.enqueue(KeeperError.QueryFailure(e.message))
                null
              }
            events.add(
              Event(
                id = id,
                visitId = cursor.getLong(cursor.getColumnIndexOrThrow("visitid")),
                eventName = cursor.getString(cursor.getColumnIndexOrThrow("eventname")),
                websiteId = cursor.getLong(cursor.getColumnIndexOrThrow("websiteId")),
                status =
                  SendStatus.values()[
                      cursor.getInt(cursor.getColumnIndexOrThrow("status"))],
                createdAt =
                  cursor.getLong(cursor.getColumnIndexOrThrow("createdAt")),
                deviceId =
                  cursor.getString(cursor.getColumnIndexOrThrow("deviceId")),
                device =
                  cursor.getString(cursor.getColumnIndexOrThrow("device")),
                pageViewId =
                  cursor.getLong(cursor.getColumnIndexOrThrow("pageViewId")),
                sequenceId =
                  cursor.getLong(cursor.getColumnIndexOrThrow("sequenceId")),
                attributes = eventAttributes,
                isResend = false
              )
            )
          } while (cursor.moveToNext())
        }
        cursor.close()
      } catch (e: Exception) {
        locator.metrics.enqueue(KeeperError.QueryFailure(e.message))
      }
    }
    if (events.isNotEmpty()) {
      Logger.info(
        "Success! Fetched pending ${events.size} events {${events.joinToString { event -> "${event.eventName} : ${event.id}" }}}")
    } else {
      Logger.info("There is no event in database marked as “to be sent”.")
    }
    return events
  }

  /**
   * Called from migrate once the state is INITIALIZED, so each queued event goes to insertEvent
   * with the callback it was queued with, then the queue is emptied.
   */
  @Synchronized
  fun flushPreInitEvents() {
    if (pendingEvents.isEmpty()) return
    Logger.debug("Keeper saves preinit events")
    pendingEvents.forEach { processEvent(it.first, it.second) }
    if (state == SdkState.INITIALIZED) {
      pendingEvents.clear()
    }
  }

  fun cancelInitTimeout() {
    initTimeoutFuture?.cancel(true)
  }

  private fun scheduleInitTimeout() {
    // This returns early while a live timer exists. It proceeds when there is none, because null
    // compared with false is false.
    if (initTimeoutFuture?.isCancelled == false) return
    cancelInitTimeout()
    Logger.debug("Scheduling Keeper initialization timeout timer for $timeoutMillis milliseconds")
    initTimeoutFuture =
      timer
        .scheduleWithFixedDelay(
          { onInitTimeout() }, timeoutMillis, timeoutMillis, TimeUnit.MILLISECONDS)
  }

  @Synchronized
  private fun onInitTimeout() {
    Logger.debug("Keeper timer did fire")
    state = SdkState.FAILED_INITIALIZATION
    // Every waiting caller gets null so none blocks. The events themselves stay in pendingEvents,
    // with nobody left to call when they are stored later.
    pendingEvents.forEach { it.second.invoke(null) }
    pendingEvents = pendingEvents.mapTo(mutableSetOf()) { it.first to { _: String? -> } }
    cancelInitTimeout()
  }

  private fun getSentEventIds(): ArrayList<String> {
    val sentEventIDs = arrayListOf<String>()

    database?.run {
      val cursor: Cursor =
        rawQuery(
          "SELECT * FROM EVENTS WHERE status = '1' ", null)
      if (cursor.moveToFirst()) {
        do {
          val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
          sentEventIDs.add(id.toString())
        } while (cursor.moveToNext())
      }
      cursor.close()
    }
    return sentEventIDs
  }

  @Synchronized
  override fun processEvent(event: Event, onCompletion: (String?) -> Unit) {
    // Copy of the event marked as received before the database was initialized.
    val attributes: HashMap<String, String> =
      event.attributes?.clone() as? HashMap<String, String> ?: hashMapOf()
    attributes["predatabaseinitialized"] = "true"
    val updatedEvent = event.copy(attributes = attributes)
    when (state) {
      // For example, an event queued while INITIALIZING carries "predatabaseinitialized"="true"
      // and is stored with that attribute when flushed. Events arriving once INITIALIZED are
      // stored without it.
      SdkState.CLOSED, SdkState.INITIALIZING -> pendingEvents.add((updatedEvent to onCompletion))
      SdkState.INITIALIZED -> {
        val db = database
        if (db == null) {
          pendingEvents.add(event to onCompletion)
        } else {
          insertEvent(db, event, onCompletion)
        }
      }
      SdkState.FAILED_INITIALIZATION -> {
        pendingEvents.add((updatedEvent to { _: String? -> }))
        // After a failed init, the caller is released with null, the same value insertEvent
        // reports on success. The event stays queued without the caller, so that it is not
        // released twice.
        onCompletion.invoke(null)
      }
      else -> {}
    }
  }

  /**
   * This needs the open database and does nothing when none is set.
   */
  private fun deleteAttributesForIds(ids: ArrayList<String>) {
    database?.let {
      try {
        // Only the attributes of the given event ids go; the ids are passed as parameters.
        val success =
          it.rawQuery(
            "DELETE FROM ATTRIBUTES WHERE eventId IN (${ids.joinToString { "?" }})",
            ids.toTypedArray())
        success.apply {
          // Stepping the cursor runs the DELETE. With no sent ids, nothing is deleted.
          moveToFirst()
          close()
        }
      } catch (e: Exception) {
        val errorMessage =
          "Error while deleting attributes : ${e.localizedMessage ?: e.message}"
        Logger.error(errorMessage)
        locator.metrics.enqueue(KeeperError.DeleteFailure(e.message))
      }
    }
  }

  private fun insertEvent(
    database: SQLiteDatabase,
    event: Event,
    onCompletion: (String?) -> Unit
  ) {
    try {
      val values = ContentValues()
      values.put("visitid", event.visitId)
      values.put("websiteId", event.websiteId)
      values.put("eventname", event.eventName)
      values.put("status", event.status.ordinal)
      values.put("createdAt", event.createdAt)
      values.put("deviceId", event.deviceId)
      values.put("device", event.device)
      values.put("pageViewId", event.pageViewId)
      values.put("sequenceId", event.sequenceId)
      val eventId = database.insert("EVENTS", null, values)
      // SQLiteDatabase.insert returns -1 on failure. Otherwise the new row id becomes the eventId
      // of the attribute rows.
      if (eventId != -1L) {
        if (event.attributes != null && event.attributes!!.size > 0) {
          saveAttributes(eventId, event.attributes!!)
        }
        val attributesJson =
          event.attributes.run {
            if (isNullOrEmpty()) ""
            else "\n\nAttributes :\n" + JSONObject(event.attributes).toString(2)
          }
        Logger.info(
          "Successfully saved an event \"${event.eventName}\" to database with Id = $eventId$attributesJson")

        Logger.log(
          false,
          "Successfully saved an event \"${EventNameSanitizer.sanitize(event.eventName)}\" to storage.")

        // The callback gets null on success and an error message on failure.
        onCompletion.invoke(null)
      } else {
        val errorMessage = "Event ${event}.name wasn't saved to database"
        locator.metrics.enqueue(KeeperError.SaveFailure(errorMessage))
        onCompletion.invoke(errorMessage)
      }
    } catch (e: Exception) {
      locator.metrics.enqueue(KeeperError.SaveFailure(e.message))
      onCompletion.invoke(e.message)
    }
  }

  /**
   * This writes one ATTRIBUTES row per entry and ignores each insert's result. Nothing is written
   * when no database is set.
   */
  override fun saveAttributes(eventId: Long, attributes: HashMap<String, String>) {
    database?.let {
      // Insert event attributes into attributes Table.
      attributes.entries.forEach { entry ->
        val key: String = entry.key
        val value: String = entry.value

        val values = ContentValues()
        values.put("eventId", eventId)
        values.put("key", key)
        values.put("value", value)
        it.insert("ATTRIBUTES", null, values)
      }
    }
  }

  /**
   * Returns null only when no database is set. An event with no attribute rows gives an empty map.
   */
  override fun queryMap(eventId: Int): HashMap<String, String>? {
    // Reads the key/value attributes stored for the event with the given id.
    return database?.let {
      val attributes: HashMap<String, String> = HashMap()
      it.query(
        "ATTRIBUTES",
        arrayOf("key", "value"),
        "eventId = ?",
        arrayOf(eventId.toString()),
        null,
        null,
        null)
        .apply {
          if (moveToFirst()) {
            do {
              val key =
                getString(getColumnIndexOrThrow("key"))
              val value =
                getString(getColumnIndexOrThrow("value"))
              // If one key is stored twice for an event, the later row read wins.
              attributes[key] = value
            } while (moveToNext())
          }
          close()
        }

      attributes
    }
  }

  override fun markSent(ids: List<String>) {
    if (state != SdkState.INITIALIZED) return
    // Ids are parsed as numbers and the inclusive range from smallest to largest sequenceId is
    // updated. For ids "7","3","5", every row with sequenceId 3 to 7 is marked, 4 and 6 included.
    val sortedIds = ids.map { it.toLong() }.sorted()
    database?.run {
      try {
        // As with the DELETE statements, the UPDATE runs only when the cursor is stepped.
        rawQuery(
          "UPDATE EVENTS SET status = '1' WHERE sequenceId >= ${sortedIds.first()} AND sequenceId <= ${sortedIds.last()}",
          null)
          .apply {
            moveToFirst()
            close()
          }
      } catch (e: Exception) {
        locator.metrics.enqueue(KeeperError.UpdateFailure(e.message))
      }

      Logger.info("Success! Events with id's {${ids.joinToString()}} marked as sent")
    }
  }

  override fun deleteIds(ids: ArrayList<String>) {
    database?.run {
      try {
        // Only the given ids are deleted; they are passed as parameters.
        rawQuery(
          "DELETE FROM EVENTS WHERE id IN (${ids.joinToString { "?" }})",
          ids.toTypedArray())
          .apply {
            moveToFirst()
            close()
          }
      } catch (e: Exception) {
        locator.metrics.enqueue(KeeperError.DeleteFailure(e.message))
      }
      this@EventKeeper.deleteAttributesForIds(ids)
    }
      ?: Logger.error("Error during removing sent events.")

    Logger.info("Removing events: {${ids.joinToString()}} marked as sent")
  }

  /**
   * This adds coordinates to the newest unsent "visit" event of the visit. For row 12 with
   * attributes {}, two rows are added: geo:latitude and geo:longitude with eventId 12.
   */
  override fun saveLocation(visitId: Long, location: GeoLocation) {
    val m = findVisitEvent(visitId) ?: return
    val attrs = m.first

    // queryMap returns an empty map, not null, for an event without attributes, so such an event
    // still receives coordinates. Here null means no matching row or no database.
    if (attrs == null || attrs.get("geo:latitude") != null ||
      attrs.get("geo:longitude") != null) {
      // No attributes, or this visit event already has coordinates
      return
    }

    val rowId = m.second ?: return
    saveAttributes(
      rowId.toLong(),
      hashMapOf(
        "geo:latitude" to location.latitude.toString(),
        "geo:longitude" to location.longitude.toString()))
  }

  /**
   * Returns null when no database is set, and a pair of nulls when no unsent visit event matches.
   */
  private fun findVisitEvent(visitId: Long): Pair<HashMap<String, String>?, Int?>? {
    val query =
      "SELECT id FROM EVENTS WHERE eventname = 'visit' AND status = '0' " +
        "AND visitid = $visitId ORDER BY id DESC LIMIT 1"

    val c = database?.rawQuery(query, null) ?: return null
    var eventAttributes: HashMap<String, String>? = null
    var id: Int? = null
    c.apply {
      if (moveToFirst()) {
        id = getInt(getColumnIndexOrThrow("id"))
        eventAttributes = queryMap(id!!)
      }
    }
    c.close()
    return eventAttributes to id
  }
}
