/*
 * Listener that receives a response body string, or the exception on error.
 */
package co.ixleza.sdk;

public interface StringListener extends ErrorListener {
    @Override
    void onError(Exception error);

    void onStringResult(String body);
}
