package co.ixleza.sdk;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Queue of storage events with a settable batch size and flush interval.
 */
public interface EventQueue2 {

    void setBatchSize(int batchSize);

    void enqueue(KeeperError event);

    SendResult getQueue();

    LatencyStats getBatch();

    void setListener(EventListener listener);

    ArrayList<String> getPendingIds();

    /**
     * Takes a Kotlin Function1, so a Java lambda must return Unit.INSTANCE.
     */
    void setConfigListener(Function1<? super ConfigChange, Unit> function1);

    void setEnabled(boolean enabled);
}
