/*
 * Listener that receives a boolean verification result, or the exception on error.
 */
package co.ixleza.sdk;

public interface VerificationListener extends ErrorListener {
    @Override
    void onError(Exception error);

    void onVerified(boolean result);
}
