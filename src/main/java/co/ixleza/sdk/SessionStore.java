package co.ixleza.sdk;

/**
 * Per-session state. It holds counters, timers, timestamps, consent and device details.
 */
public interface SessionStore {
    void clear();

    String getDeviceId();

    boolean hasConsent();

    boolean isEnabled();

    WebsiteId getAction();

    WebsiteId getLastAction();

    String getLocale();

    void setEnabled(boolean hasConsent);

    void setAction(WebsiteId websiteId);

    void setCurrentAction(WebsiteId websiteId);

    void pause();

    void resume();

    void start();

    long getSessionEnd();

    long getSessionStart();

    long getExpiresAt();

    long getDuration();

    long getSequence();

    long getVisitCount();

    String getServices();

    String getURL();

    String getLabel();

    String getTimestamp();

    String getCapacity();

    String getSessionId();

    String getAuthToken();

    String getAppId();
}
