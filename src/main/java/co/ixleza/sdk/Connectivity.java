/*
 * Contract for asking whether a network is connected or metered, and which type it is.
 */
package co.ixleza.sdk;

public interface Connectivity {

  boolean isConnected();

  boolean isMetered();

  String getNetworkType();
}
