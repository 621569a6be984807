/*
 * Contract for session data: device id, consent flag, current and last website action, pause and
 * resume, page view and sequence id steps, session start, end and visit counts, and device and app
 * descriptors.
 */
package co.ixleza.sdk;

public interface SessionStore {
    void clear();

    String getDeviceId();

    boolean hasConsent();

    boolean isNewVisitDue();

    WebsiteId getAction();

    WebsiteId getLastAction();

    String getLocale();

    void setConsent(boolean hasConsent);

    void setAction(WebsiteId websiteId);

    void setCurrentAction(WebsiteId websiteId);

    void pause();

    void resume();

    void nextPageView();

    long getSessionEnd();

    long getSessionStart();

    long getVisitId();

    long getPageViewId();

    long nextSequenceId();

    long getVisitCount();

    String getOsVersion();

    String getAppName();

    String getDeviceModel();

    String getTimeZone();

    String getScreenSize();

    String getSessionId();

    String getAuthToken();

    String getAppVersion();
}
