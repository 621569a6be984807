/*
 * Contract for the HTTP layer: reading a connection's response body, posting a JSON body
 * asynchronously or waiting for the result, and formatting an error text from a status.
 */
package co.ixleza.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

/**
 * Http client contract
 */
public interface HttpClient {
    String readResponse(HttpURLConnection connection) throws IOException;
    HttpResponse<String> postAsync(URL url, String jsonBody);
    /**
     * The waiting variant surfaces interruption and task failure as checked exceptions.
     */
    HttpResponse<String> postForResult(URL url, String jsonBody) throws InterruptedException, ExecutionException;
    String buildErrorMessage(int status,String message);
}
