package co.ixleza.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Policy for retrying requests.
 */
public interface RetryPolicy<T> {
    boolean shouldRetry();
    void retryRequest(Function0<HttpResponse<T>> fn, Function1<? super HttpResponse<T>, Unit> onComplete);
    /**
     * Takes the attempt number as a double, the base delay in milliseconds and a jitter factor.
     */
    long computeDelay(double attempt, long baseDelayMs, double jitter);
}
