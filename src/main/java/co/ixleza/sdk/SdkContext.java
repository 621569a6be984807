/*
 * Exposes the visit service, the session store and the preferences, a subject that can be set and
 * read, and a setter for the action.
 */
package co.ixleza.sdk;

import java.util.List;

/**
 * Its subject carries a List of Strings.
 */
public interface SdkContext {

    VisitService getVisitService();

    SessionStore getSessionStore();

    PreferenceStore getPreferences();

    void setSubject(ExponentialBackoffRequester<List<String>> newSubject);

    ExponentialBackoffRequester<List<String>> getSubject();

    void setAction(WebsiteId action);

}
