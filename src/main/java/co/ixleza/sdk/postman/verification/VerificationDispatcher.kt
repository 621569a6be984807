/*
 * Asks the back end whether a website id is verified and turns the answer into a status and a set
 * of rules. sendActionAsync hands the fetch to a backoff requester, whose handler sets
 * lastResponse and then calls the callback. getLastResponse lets other threads read that status,
 * which starts as Preverified.
 */
package co.ixleza.sdk.postman.verification

import co.ixleza.sdk.Attribute
import co.ixleza.sdk.EventDispatcher
import co.ixleza.sdk.ExponentialBackoffRequester
import co.ixleza.sdk.Logger
import co.ixleza.sdk.SdkConstants
import co.ixleza.sdk.SdkLimits
import co.ixleza.sdk.ServerResponse
import co.ixleza.sdk.VerificationStatus
import co.ixleza.sdk.VisitService
import co.ixleza.sdk.WebsiteId

import org.json.JSONObject

/**
 * Verifies the website id with the back end. Until an answer comes the last response is
 * pre-verified; a verified answer carries the event-modification rules.
 */
class VerificationDispatcher(private val visitService: VisitService) : EventDispatcher {

    /**
     * Takes the maximum delay and multiplier for the requester's backoff from the SDK limits.
     */
    private val limits = SdkLimits()
    private val requester = ExponentialBackoffRequester<String>(
        SdkConstants.RETRY_DELAY_MS, limits.maxRetryDelayMillis, limits.backoffMultiplier)

    /**
     * Volatile so that getLastResponse sees the handler's latest write.
     */
    @Volatile
    private var lastResponse: ServerResponse = VerificationStatus.Preverified

    override fun getLastResponse(): ServerResponse = lastResponse

    override fun sendActionAsync(website: WebsiteId, sdkVersion: String,
                                 callback: (ServerResponse, Set<Attribute>) -> Unit) {
        requester.retryRequest({ visitService.fetchVisit(website, sdkVersion) }) { response ->
            val attributes = mutableSetOf<Attribute>()
            when (response.code) {
                SdkConstants.HTTP_OK -> {
                    val json = JSONObject(response.body.orEmpty())
                    // Any other status, or none, marks the id Inactive, and no rules are read.
                    if (json.optString("status") == "verified") {
                        val rules = json.optJSONArray("rules")
                        // A missing "rules" array gives zero iterations; each entry becomes an
                        // Attribute via Attribute.fromJson.
                        for (i in 0 until (rules?.length() ?: 0)) {
                            attributes.add(Attribute.fromJson(rules!!.getJSONObject(i)))
                        }
                        lastResponse = VerificationStatus.Verified
                    } else {
                        lastResponse = VerificationStatus.Inactive
                    }
                }
                // A 404 marks the id Unverified.
                SdkConstants.HTTP_NOT_FOUND -> lastResponse = VerificationStatus.Unverified
                else -> Logger.error("Verification failed with status ${response.code}")
            }
            // Other codes leave lastResponse unchanged, so the callback gets the previous status,
            // at first Preverified, with an empty rule set.
            callback(lastResponse, attributes)
        }
    }
}
