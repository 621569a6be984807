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
     * Returns the next wait: delay times multiplier, at most maxDelay and never below 0.
     */
    long computeDelay(double multiplier, long delay, double maxDelay);
}
