/*
 * Single-method callback that receives a KeeperError through onEvent.
 */
package co.ixleza.sdk;

public interface EventListener {

    void onEvent(KeeperError event);

}
