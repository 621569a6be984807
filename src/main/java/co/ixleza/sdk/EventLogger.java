package co.ixleza.sdk;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import co.ixleza.sdk.models.TrackingEvent;

/**
 * Event logging with a scheduled future, a priority and flush/dispatch steps.
 */
public interface EventLogger {

    void setTimestamp(long interval);

    long getTimestamp();

    void stop();

    ScheduledFuture<?> getFuture();

    void setFuture(ScheduledFuture<?> future);

    void start();

    void logEvent(TrackingEvent event, TrackingEvent existingEvent);

    void logEvent(TrackingEvent event);

    void logEvents(List<? extends TrackingEvent> events);

    void clear();

    void setPriority(int priority);

    int getPriority();

    void flush();

    void dispatch();

    /**
     * Supplies the default argument for logEvent to callers that leave existingEvent out.
     */
    final class DefaultImpls {
        // Applies the default value for existingEvent when its bit is set in the mask.
        public static void logEvent$default(EventLogger $this, TrackingEvent event, TrackingEvent existingEvent, int mask, Object marker) {
            // A non-null marker signals a super call with defaults, which this form rejects.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
            } else {
                // Only bit 2, the existingEvent slot, is checked. event is always passed on as
                // given.
                if ((mask & 2) != 0) {
                    existingEvent = null;
                }

                $this.logEvent(event, existingEvent);
            }
        }
    }
}
