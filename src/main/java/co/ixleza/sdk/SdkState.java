/*
 * Declares four SDK states: CLOSED, INITIALIZING, INITIALIZED and FAILED_INITIALIZATION.
 */
package co.ixleza.sdk;

public enum SdkState {

    CLOSED,
    INITIALIZING,
    INITIALIZED,
    FAILED_INITIALIZATION,

}
