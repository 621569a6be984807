package com.torrator.android.dyscan;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/** Forms requests for the fraud API */
public class FraudApiClient {
    /** Parsed response body and ETag of an API call */
    public static class ApiResponse {
        /**
         * body is null for a 204 reply; etag is whatever header the server returned, possibly
         * null.
         */
        public JSONObject body;
        public String etag;
        public ApiResponse(JSONObject body, String etag) {
            this.body = body;
            this.etag = etag;
        }
    }

    // Fields
    public String apiKey;

    // Tools
    public final String readStream(InputStream inputStream) {
        // Lines are rejoined with "\n", so the result always ends with a newline and CR LF endings
        // become LF.
        // The reader, and with it the stream, is closed on a read error too.
        final StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Encoding.charset()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line).append("\n");
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read error yields "". Parsing that then throws JSONException, so request returns null.
        return "";
    }

    // Constructors
    public FraudApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    // API request formation
    /** Sends an API request and returns the parsed response, or null on failure.
     * @return ApiResponse with data and eTag
     * @param endpoint endpoint to write
     * @param method API method to use
     * */
    public final ApiResponse request(
            String endpoint,
            String method,
            JsonPayload payload,
            String etag
    ) {
        // The endpoint is appended as-is, so it must begin with "/".
        final String httpsUrl = "https://fraud-api.vendor.example";
        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) URLConnectionInstrumentation.openConnection((new URL(httpsUrl + endpoint)).openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod(method);
            // The API key is sent on every request.
            urlConnection.setRequestProperty("X-API-KEY", apiKey);
            // The previous ETag is sent back only when one is given.
            if (etag != null) {
                urlConnection.setRequestProperty("ETag", etag);
            }

            if (payload != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                try {
                    // Configured before the output stream is opened, because request properties
                    // cannot be changed once the connection is made. A configuration failure
                    // returns null without sending anything.
                    new RequestConfigurator().configure(urlConnection, payload, 0);
                } catch (RequestConfigurator.ConfigurationException e) {
                    return null;
                }
                OutputStream os = urlConnection.getOutputStream();
                 JSONObject dataJsonObject = payload.json;
                 // The body is serialised through the instrumentation wrapper.
                 String body = !(dataJsonObject instanceof JSONObject) ? dataJsonObject.toString() : JSONObjectInstrumentation.toString(dataJsonObject);
                os.write(body.getBytes());
                os.close();
            } else {
                try {
                    new RequestConfigurator().configure(urlConnection, null, 0);
                } catch (RequestConfigurator.ConfigurationException e) {
                    return null;
                }
            }

            // This call sends the request and waits for the status.
            int responseCode = urlConnection.getResponseCode();
            // Only 200 and 204 produce a response. Every other status, including redirects and
            // errors, returns null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String response = readStream(urlConnection.getInputStream());
                return new ApiResponse(new JSONObject(response), urlConnection.getHeaderField("ETag"));
            } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                return new ApiResponse(null, urlConnection.getHeaderField("ETag"));
            }
            // other status codes return null
        } catch (IOException | JSONException | KeyManagementException | NoSuchAlgorithmException e) {
            // failures return null
        }
        return null;
    }
}
