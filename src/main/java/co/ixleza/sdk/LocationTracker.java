package co.ixleza.sdk;

import android.location.LocationManager;

/**
 * Wraps a LocationManager that can be swapped after construction through setLocationManager.
 */
public interface LocationTracker {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    LocationManager getLocationManager();

    void setLocationManager(LocationManager service);

    GeoLocation getLastLocation();

    void stopUpdates();

    void requestUpdates(long times, LocationListener listener);
}
