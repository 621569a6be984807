package co.ixleza.sdk;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The future accessors expose the pending scheduled task, so callers can cancel or replace it.
 */
public interface FlushScheduler {

    ScheduledFuture<?> getFuture();

    void setFuture(ScheduledFuture<?> future);

    void setUpdateListener(Function1<? super GeoLocation, Unit> function1);

    void start(Context context);

    void setEnabled(boolean enabled);

    void schedule();

    void cancel();

    boolean isRunning();
}
