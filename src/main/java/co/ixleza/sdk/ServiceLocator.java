package co.ixleza.sdk;

import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;

/**
 * Hands out the SDK's shared components. Session stores are looked up by their visit duration in
 * minutes.
 */
public interface ServiceLocator {
    VisitService getVisitService();

    /**
     * Each visit duration has a session store of its own.
     */
    SessionStore getSessionStore(int visitMinutes);

    PreferenceStore getPreferences();

    LocationManager getLocationManager();

    HttpClient getHttpClient();

    EventDatabaseHelper getStorage();

    Dispatcher getDispatcher();

    LocationTracker getLocationTracker();

    EventDatabase getDatabase();

    EventStore getEventStore();

    EventQueue getPreverifiedCache();

    FlushScheduler getFlushScheduler();

    Stoppable getNetworkMonitor();

    TrackEventBuilder getTrackEventBuilder();

    SdkMetrics getMetrics();

    SdkContext getSdkContext();

    SQLiteDatabase getSqliteDatabase();

    TrackingController getTracker();

    ConnectivityManager getConnectivityManager();
}
