/*
 * Sends a JSON body by POST and returns the status code with the response text. postAsync does the
 * work on the calling thread: it opens the connection, writes the body, reads the answer and
 * disconnects in the finally block. postForResult runs postAsync on a single background thread and
 * blocks until it finishes.
 */
package co.ixleza.sdk

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Posts JSON bodies over HttpURLConnection with the SDK's timeouts.
 */
internal class UrlConnectionHttpClient : HttpClient {

    /**
     * With one thread, postForResult calls run one at a time.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun readResponse(connection: HttpURLConnection): String {
        // Codes of 400 and up are read from errorStream. If that stream is null, the result is an
        // empty string.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream?.bufferedReader()?.use { it.readText() }.orEmpty()
    }

    override fun postAsync(url: URL, jsonBody: String): HttpResponse<String> {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = SdkConstants.CONNECT_TIMEOUT_MS
            connection.readTimeout = SdkConstants.READ_TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // use closes the output stream before responseCode is read.
            connection.outputStream.use { it.write(jsonBody.toByteArray()) }
            val code = connection.responseCode
            val body = readResponse(connection)
            if (code >= 400) Logger.error(buildErrorMessage(code, body))
            return HttpResponse(code, body)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * get() blocks the caller and rethrows any failure wrapped in an ExecutionException.
     */
    override fun postForResult(url: URL, jsonBody: String): HttpResponse<String> =
        executor.submit<HttpResponse<String>> { postAsync(url, jsonBody) }.get()

    override fun buildErrorMessage(status: Int, message: String): String =
        "Request failed with status $status: $message"
}
