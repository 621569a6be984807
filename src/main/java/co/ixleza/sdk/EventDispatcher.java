package co.ixleza.sdk;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Verifies a website id with the back end. sendActionAsync reports the ServerResponse with the
 * attribute set and keeps it as the last response.
 */
public interface EventDispatcher {
    void sendActionAsync(WebsiteId website, String sdkVersion, Function2<? super ServerResponse, ? super Set<Attribute>, Unit> callback);

    ServerResponse getLastResponse();
}
