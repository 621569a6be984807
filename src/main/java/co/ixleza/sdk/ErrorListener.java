/*
 * Receives one Exception on each onError call.
 */
package co.ixleza.sdk;

public interface ErrorListener {
    void onError(Exception error);
}
