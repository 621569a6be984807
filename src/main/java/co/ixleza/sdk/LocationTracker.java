/*
 * Declares an enabled switch, the last GeoLocation, and starting or stopping updates sent to a
 * LocationListener.
 */
package co.ixleza.sdk;

import android.location.LocationListener;

/**
 * Wraps a LocationManager.
 */
public interface LocationTracker {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    GeoLocation getLastLocation();

    void stopUpdates();

    void requestUpdates(long minTimeMs, LocationListener listener);
}
