package co.ixleza.sdk;

import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;

/**
 * Hands out the SDK's shared components. Session stores are looked up by an int index.
 */
public interface ServiceLocator {
    VisitService getExecutor();

    /**
     * The index selects one of possibly several session stores.
     */
    SessionStore getSessionStore(int index);

    PreferenceStore getPreferences();

    LocationManager getLocationManager();

    HttpClient getDeviceInfo();

    EventDatabaseHelper getStorage();

    Dispatcher getPushConfig();

    LocationTracker getLocationTracker();

    EventDatabase getDatabase();

    EventStore getBattery();

    EventQueue getCache();

    FlushScheduler getFlushScheduler();

    Stoppable getSession();

    Clock getClock();

    EventQueue2 getEventQueue();

    SdkContext getSdkContext();

    SQLiteDatabase getSqliteDatabase();

    TrackingController getTracker();

    ConnectivityManager getConnectivityManager();
}
