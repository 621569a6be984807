package co.ixleza.sdk;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Event sending for a website. sendActionAsync reports the ServerResponse with the attribute set.
 */
public interface EventDispatcher {
    void sendActionAsync(WebsiteId website, String event, Function2<? super ServerResponse, ? super Set<Attribute>, Unit> callback);

    ServerResponse getLastResponse();
}
