/*
 * Contract for sending a batch of TrackEvent objects; onSuccess receives a list of strings and
 * onFailure receives nothing.
 */
package co.ixleza.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Dispatches tracked events.
 */
public interface Dispatcher {
    void dispatchBatch(List<TrackEvent> events,Function1<? super List<String>, Unit> onSuccess, Function0<Unit> onFailure);
}
