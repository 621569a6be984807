package co.ixleza.sdk;

import java.util.List;

/**
 * This subject carries a List of Strings, unlike the String subject of EventDispatcher.
 */
public interface SdkContext {

    VisitService getExecutor();

    SessionStore getSessionStore();

    PreferenceStore getPreferences();

    void setSubject(ExponentialBackoffRequester<List<String>> newSubject);

    ExponentialBackoffRequester<List<String>> getSubject();

    void setAction(WebsiteId action);

}
