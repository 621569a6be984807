package co.ixleza.sdk

import android.net.Uri
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation
import java.net.URL
import org.json.JSONArray

internal class BackendClient(private val builder: HttpClient) : VisitService {

    private var enabled: Boolean = false
    private var timeoutMillis = 500L

    override var isActive: Boolean
        get() = enabled
        set(value) { enabled = value }

    override var visitTimeout: Long
        get() = timeoutMillis
        set(value) { timeoutMillis = value }


    override fun fetchVisit(websiteId: WebsiteId, sdkVersion: String): HttpResponse<String> {
        val httpBulder = Uri.Builder()
                .scheme("https")
                .encodedAuthority(ApiEndpoints.authority())
                .encodedPath("config/${websiteId.id}")
        httpBulder.build()

        Logger.info("Sending verification request to the back-end.\n$httpBulder")
        return builder.postAsync(URL(httpBulder.toString()), sdkVersion)
    }

    override fun fetchBatch(list: List<TrackEvent>): HttpResponse<List<String>>? {
        val serializedString: String = JsonSerializer.toJsonArrayString(list)
        // The path is appended directly, so baseUrl must end with a slash.
        val url = URL(ApiEndpoints.baseUrl() + "v2/track")
        val builder = StringBuilder().append("Sending ").append(list.size)
                .append(" events to back-end\n")
                .append(url)
                .append("\n\n")
                .append(JSONArrayInstrumentation.toString(JSONArray(serializedString), 2))

        Logger.info(builder.toString())

        val serialized = this.builder.postForResult(url, serializedString)

        // Returns null when there is no response or no code. On 200, the body lists each event's
        // "sequenceid" attribute in input order, with an empty string where it is missing. Other
        // codes carry a null body.
        return serialized?.code?.let {
            HttpResponse(it, when (it) {
                200 -> {
                    val ids = ArrayList<String>()
                    list.forEach { ids.add(it.attributes?.get("sequenceid").orEmpty()) }
                    ids
                }
                else -> null
            })
        }
    }
}
