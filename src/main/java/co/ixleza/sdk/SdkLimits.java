/*
 * Holds three fixed limits, each a final field set at declaration and read through a getter with
 * no setter: a cache size limit, the longest retry delay and a backoff multiplier.
 */
package co.ixleza.sdk;

public class SdkLimits {

    private final long cacheSizeLimit = 100000L;

    /**
     * The longest wait between two tries, in milliseconds: 200000 is 200 seconds.
     */
    private  final long maxRetryDelayMillis = 200000L;

    private final double backoffMultiplier = 1.5;

    public final double getBackoffMultiplier() {
        return backoffMultiplier;
    }

    public final long getMaxRetryDelayMillis() {
        return maxRetryDelayMillis;
    }

    public final long getCacheSizeLimit() {
        return cacheSizeLimit;
    }
}
