package co.ixleza.sdk

import android.content.Context
import android.os.Build

import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * The visit, page view and sequence counters, persisted in the preferences. A visit ends after
 * [visitMinutes] without activity; the context info is given only with the user's consent.
 */
internal class VisitSessionStore(
    private val context: Context,
    private val preferences: PreferenceStore,
    private val visitMinutes: Int
) : SessionStore {

    @Volatile
    private var currentAction: WebsiteId? = null
    private var nextVisitId = 0L

    override fun getAction(): WebsiteId? = currentAction

    override fun setCurrentAction(websiteId: WebsiteId) {
        currentAction = websiteId
    }

    override fun getLastAction(): WebsiteId? = preferences.getLastWebsiteId()?.takeIf { it.id != 0L }

    override fun setAction(websiteId: WebsiteId) = preferences.setLastWebsiteId(websiteId)

    override fun hasConsent(): Boolean = preferences.isInfoObserved

    override fun setConsent(hasConsent: Boolean) {
        preferences.isInfoObserved = hasConsent
    }

    /**
     * True when a new visit is due: none yet, or the last one idle for longer than the visit
     * duration.
     */
    override fun isNewVisitDue(): Boolean = preferences.getVisitId(0L) == 0L ||
        System.currentTimeMillis() - preferences.getLastRequest(0L) > visitMinutes * 60_000L

    /**
     * The id of the visit being tracked: while a new one is due, the id it will get.
     */
    @Synchronized
    override fun getSessionStart(): Long {
        if (!isNewVisitDue()) return getVisitId()
        if (nextVisitId == 0L) nextVisitId = System.currentTimeMillis()
        return nextVisitId
    }

    /**
     * Starts the due visit, if any, and marks the activity. A visit whose id getSessionStart()
     * handed out is due even when the activity was marked since.
     */
    @Synchronized
    override fun clear() {
        if (nextVisitId != 0L || isNewVisitDue()) {
            preferences.putVisitId(if (nextVisitId == 0L) System.currentTimeMillis() else nextVisitId)
            preferences.putPageViewId(0L)
            nextVisitId = 0L
        }
        resume()
    }

    override fun pause() = preferences.putLastRequest(0L)

    override fun resume() = preferences.putLastRequest(System.currentTimeMillis())

    override fun nextPageView() = preferences.putPageViewId(preferences.getPageViewId(0L) + 1)

    override fun getVisitId(): Long = preferences.getVisitId(0L)

    override fun getSessionEnd(): Long = System.currentTimeMillis()

    override fun getPageViewId(): Long = preferences.getPageViewId(0L)

    @Synchronized
    override fun nextSequenceId(): Long {
        val sequence = preferences.getSequenceId(0L) + 1
        preferences.putSequenceId(sequence)
        return sequence
    }

    @Synchronized
    override fun getVisitCount(): Long {
        if (preferences.getDeviceId(0L) == 0L) preferences.putDeviceId(Random.nextLong(1L, Long.MAX_VALUE))
        return preferences.getDeviceId(0L)
    }

    override fun getDeviceId(): String = getVisitCount().toString()

    override fun getSessionId(): String = getVisitId().toString()

    override fun getOsVersion(): String? = consented { "Android ${Build.VERSION.RELEASE}" }

    override fun getAppName(): String? = consented { context.packageName }

    override fun getLocale(): String? = consented { Locale.getDefault().toLanguageTag() }

    override fun getDeviceModel(): String? = consented { Build.MODEL }

    override fun getTimeZone(): String? = consented { TimeZone.getDefault().id }

    override fun getScreenSize(): String? = consented {
        context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
    }

    override fun getAuthToken(): String? = null

    override fun getAppVersion(): String? = consented {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    private fun consented(value: () -> String?): String? = if (hasConsent()) value() else null
}
