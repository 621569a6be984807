package co.ixleza.sdk;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK's metrics: storage errors, post results and events per post, and the metrics reports.
 */
public interface SdkMetrics {

    void recordBatchSize(int batchSize);

    void enqueue(KeeperError event);

    SendResult getPostResults();

    LatencyStats getNetworkIntensity();

    void setListener(EventListener listener);

    ArrayList<String> getSdkErrors();

    /**
     * Takes a Kotlin Function1, so a Java lambda must return Unit.INSTANCE.
     */
    void buildConfigChanges(Function1<? super ConfigChange, Unit> onChange);

    void recordPostResult(boolean succeeded);
}
