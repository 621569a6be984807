package co.ixleza.sdk;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Controls advertising id (AAID) tracking.
 */
public interface TrackingController {
    /**
     * Ixleza calls this only with a non-null context.
     */
    void initAdvertisingId(Context context);

    void setTrackingEnabled(boolean isEnabled);

    void requestAdvertisingId(Function1<? super String, Unit> callback);

    boolean isTrackingEnabled();
}
