package co.ixleza.sdk;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Location for the visit event: the switch, and one location on request.
 */
public interface FlushScheduler {

    void request(Function1<? super GeoLocation, Unit> callback);

    void start(Context context);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean isRunning();
}
