/*
 * Sends SDK traffic to the back end through the injected HttpClient. One path requests a website's
 * configuration from a URL built from ApiEndpoints' authority and the website id. The other posts
 * a batch of tracked events serialized as one JSON array. The active flag and visit timeout are
 * only stored and exposed through VisitService, and nothing in this class reads them.
 */
package co.ixleza.sdk

import android.net.Uri
import java.net.URL
import org.json.JSONArray

internal class BackendClient(private val httpClient: HttpClient) : VisitService {

    private var enabled: Boolean = false
    private var timeoutMillis = 500L

    override var isActive: Boolean
        get() = enabled
        set(value) { enabled = value }

    override var visitTimeout: Long
        get() = timeoutMillis
        set(value) { timeoutMillis = value }


    override fun fetchVisit(websiteId: WebsiteId, sdkVersion: String): HttpResponse<String> {
        val uriBuilder = Uri.Builder()
                .scheme("https")
                .encodedAuthority(ApiEndpoints.authority())
                .encodedPath("config/${websiteId.id}")

        Logger.info("Sending verification request to the back-end.\n$uriBuilder")
        return httpClient.postAsync(URL(uriBuilder.toString()), sdkVersion)
    }

    override fun fetchBatch(list: List<TrackEvent>): HttpResponse<List<String>>? {
        val serializedString: String = JsonSerializer.toJsonArrayString(list)
        val url = URL(ApiEndpoints.baseUrl() + SdkConstants.TRACK_PATH)
        // The array is parsed again only to pretty-print it with a two-space indent for the log,
        // and the unformatted string is what gets posted.
        val builder = StringBuilder().append("Sending ").append(list.size)
                .append(" events to back-end\n")
                .append(url)
                .append("\n\n")
                .append(JSONArray(serializedString).toString(2))

        Logger.info(builder.toString())

        val response = httpClient.postForResult(url, serializedString)

        // Returns null when there is no response or no code. On HTTP_OK the body lists each sent
        // event's sequence id in sending order, with an empty string for events that lack one. Any
        // other code gives a response with a null body.
        return response?.code?.let {
            HttpResponse(it, when (it) {
                SdkConstants.HTTP_OK -> {
                    val ids = ArrayList<String>()
                    list.forEach { ids.add(it.attributes?.get(SdkConstants.SEQUENCE_ID_KEY).orEmpty()) }
                    ids
                }
                else -> null
            })
        }
    }
}
