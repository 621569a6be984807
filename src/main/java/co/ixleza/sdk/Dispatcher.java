package co.ixleza.sdk;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Dispatches tracked events.
 */
public interface Dispatcher {
    boolean isIdle();
    /**
     * Outcomes come back through callbacks: onSuccess receives a list of strings, and onFailure
     * takes no arguments.
     */
    void dispatchBatch(List<TrackEvent> events,Function1<? super List<String>, Unit> onSuccess, Function0<Unit> onFailure);
    void dispatchPending(Function1<? super List<String>, Unit> onSuccess, Function0<Unit> onFailure);

    ExponentialBackoffRequester<List<String>> getResultFlow();

    VisitService getSessionInfo();

    void stopDispatching();

    Set<TrackEvent> getQueuedItems();
}
