/*
 * Builds the SDK's components when constructed and returns the same objects from its getters. The
 * HTTP client feeds the backend client, which feeds the batch dispatcher. The one preference store
 * is shared by the location service, network monitor, advertising id controller, metrics queue and
 * session stores. Session stores are created on demand, one per visit length; the event keeper and
 * tracker are created on first use.
 */
package co.ixleza.sdk.di

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.location.LocationManager
import android.net.ConnectivityManager

import co.ixleza.sdk.AdvertisingIdController
import co.ixleza.sdk.BackendClient
import co.ixleza.sdk.BatchDispatcher
import co.ixleza.sdk.TrackEventBuilder
import co.ixleza.sdk.EventDatabaseHelper
import co.ixleza.sdk.EventModifier
import co.ixleza.sdk.EventTracker
import co.ixleza.sdk.LocationService
import co.ixleza.sdk.MetricsQueue
import co.ixleza.sdk.NetworkMonitor
import co.ixleza.sdk.SdkContext
import co.ixleza.sdk.ServiceLocator
import co.ixleza.sdk.SessionStore
import co.ixleza.sdk.SharedPreferenceStore
import co.ixleza.sdk.UrlConnectionHttpClient
import co.ixleza.sdk.VisitSessionStore
import co.ixleza.sdk.postman.keeper.EventKeeper

/**
 * Creates every component of the SDK once and hands out the same instance each time.
 */
internal class ServiceLocatorImpl(context: Context, dbName: String) : ServiceLocator {

    /**
     * The application context outlives any activity. This field must come first, because
     * getLocationManager and getConnectivityManager read it while later fields are initialized.
     */
    private val appContext = context.applicationContext
    private val httpClient = UrlConnectionHttpClient()
    private val backendClient = BackendClient(httpClient)
    private val preferences = SharedPreferenceStore.getInstance(appContext)
    /**
     * Keyed by visit length in minutes.
     */
    private val sessionStores = HashMap<Int, SessionStore>()
    private val databaseHelper = EventDatabaseHelper(appContext, dbName, this)
    private val dispatcher = BatchDispatcher(backendClient)
    private val locationService = LocationService(preferences, getLocationManager())
    /**
     * Lazy, since the keeper is given the locator itself; it is created on the first getDatabase
     * call.
     */
    private val keeper by lazy { EventKeeper(this) }
    private val modifier = EventModifier()
    private val tracker by lazy { EventTracker.obtain(this) }
    private val monitor = NetworkMonitor(getConnectivityManager(), preferences)
    private val trackEventBuilder = TrackEventBuilder()
    private val advertisingId = AdvertisingIdController(preferences)
    private val metrics = MetricsQueue(preferences, advertisingId, locationService)

    override fun getVisitService() = backendClient

    /**
     * Synchronized so that concurrent calls for one length get a single store. For example, 30
     * twice gives the same instance, while 30 and 60 give two stores writing the same preferences.
     */
    @Synchronized
    override fun getSessionStore(visitMinutes: Int): SessionStore =
        sessionStores.getOrPut(visitMinutes) { VisitSessionStore(appContext, preferences, visitMinutes) }

    override fun getPreferences() = preferences

    override fun getLocationManager(): LocationManager? = appContext.getSystemService(LocationManager::class.java)

    override fun getHttpClient() = httpClient

    override fun getStorage() = databaseHelper

    override fun getDispatcher() = dispatcher

    override fun getLocationTracker() = locationService

    override fun getDatabase() = keeper

    override fun getEventStore() = modifier

    override fun getPreverifiedCache() = tracker

    /**
     * The same location service object serves as both location tracker and flush scheduler.
     */
    override fun getFlushScheduler() = locationService

    override fun getNetworkMonitor() = monitor

    override fun getTrackEventBuilder() = trackEventBuilder

    override fun getMetrics() = metrics

    /**
     * Nothing in the SDK keeps a context of its own here.
     */
    override fun getSdkContext(): SdkContext? = null

    /**
     * SQLiteOpenHelper opens, or creates and upgrades, the database on first call and returns the
     * cached one afterwards.
     */
    override fun getSqliteDatabase(): SQLiteDatabase = databaseHelper.writableDatabase

    override fun getTracker() = advertisingId

    /**
     * Null when the system service is unavailable; NetworkMonitor then never registers.
     */
    override fun getConnectivityManager(): ConnectivityManager? =
        appContext.getSystemService(ConnectivityManager::class.java)
}
