package co.ixleza.sdk;

/**
 * Fixed limits. The fields are final constants, so every instance returns the same values.
 */
public class SdkLimits {

    private final long cacheSizeLimit = 100000L;

    /**
     * Read as milliseconds by its name, so 200000 is 200 seconds.
     */
    private  final long sessionTimeoutMillis = 200000L;

    private final double backoffMultiplier = 1.5;

    public SdkLimits() {
        super();
    }

    public final double getBackoffMultiplier() {
        return backoffMultiplier;
    }

    public final long getSessionTimeoutMillis() {
        return sessionTimeoutMillis;
    }

    public final long getCacheSizeLimit() {
        return cacheSizeLimit;
    }
}
