package co.ixleza.sdk;

/**
 * Per-session state. It holds counters, timers, timestamps, consent and device details.
 */
public interface SessionStore {
    void clear();

    int getAttempts();

    long getBattery();

    String getCampaign();

    long getActionStartEvent();

    String getDeviceId();

    String getDeviceInfo();

    int getEventsCount();

    int getCounter();

    boolean getHasConsent();

    boolean isActive();

    WebsiteId getIntensity();

    long getInterval();

    String getIpAddress();

    long getLastRequestTimestamp();

    WebsiteId getLimit();

    String getLocale();

    long getRetentionDuration();

    String getReferrer();

    Size2 getSize();

    long getThreshold();

    String getToken();

    long getVisitTimestamp();

    String getWebsite();

    void incrementCounter();

    void reset();

    void setAttempts(int attempts);

    void setHasConsent(boolean hasConsent);

    void setIntensity(WebsiteId websiteId);

    void setInterval(long interval);

    void setLastRequestTimestamp(long timestamp);

    void setLimit(WebsiteId websiteId);

    /**
     * Returns a boxed Long, so the result may be null.
     */
    Long startSendActionEventTimer();

    void startTimers();

    void stopSessionTimers();

    void stopTimers();
}
