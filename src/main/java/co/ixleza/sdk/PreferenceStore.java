package co.ixleza.sdk;

import android.content.SharedPreferences;

import co.ixleza.sdk.models.metrics.Intensity;

/**
 * Typed access to stored preferences. The underlying SharedPreferences are also exposed through
 * getSharedPreferences.
 */
public interface PreferenceStore {

    void clear();

    WebsiteId getAction();

    String getString2(String key);

    Intensity getIntensity();

    boolean getHasConsent();

    boolean isEnabled();

    boolean isLoggedIn();

    void putTimestamp(long value);

    int getInt2(int defaultValue);

    long getDelay(long defaultValue);

    long getTimestamp(long defaultValue);

    long getExpiresIn(long defaultValue);

    boolean isActive();

    long getWindow(long defaultValue);

    long getOffset(long defaultValue);

    String getStringValue(String key);

    long getDuration(long defaultValue);

    <T> Object getValue(String key, T t);

    long getExpiry(long defaultValue);

    long getLong2(long defaultValue);

    long getCounter(long defaultValue);

    void remove2(String value);

    void setFlag(boolean enabled);

    String getSecureString(String key);

    SharedPreferences getSharedPreferences();

    void putAction(WebsiteId websiteId);

    void putCount(long value);

    void putExpiry(long value);

    void putInt(int value);

    void putLong(long value);

    void setIntensity(Intensity intensity);

    void putWindow(long value);

    void putRetryCount(long value);

    void putDelay(long value);

    <T> void putValue(String key, T t);

    void putString(String value);

    void putTracking(boolean enabled);

    void putPriority(long priority);

    void putFlag(boolean enabled);

    void putLastSeen(long value);

    void putBoolean(boolean value);

    void putAlias(String alias);


}
