package co.ixleza.sdk;

/**
 * Enumeration of API environments.
 *
 * @see Environment#getName() to get environment name
 * @see Environment#getUrl() to get the API url, associated
 * with current environment's value
 */
public enum Environment {

    /**
     * Staging API environment
     */
    STAGING("staging", "https://event-collector.staging.example/"),

    /**
     * Production API environment
     */
    PRODUCTION("production", "https://event-collector.example/");

    private final String name;
    private final String url;

    Environment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Returns current environment's name
     *
     * @return the environment's name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the API url, associated
     * with current environment's value
     *
     * @return the current environment
     * API url
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Returns enum represented by passed value
     *
     * @param name Environment name
     * @return Environment enum represented by passed value
     */
    public static Environment fromName(String name) {

        // Matches constant names such as "PRODUCTION", not the lowercase value returned by
        // getName(). fromName("staging") throws IllegalArgumentException.
        return Environment.valueOf(name);
    }

}
