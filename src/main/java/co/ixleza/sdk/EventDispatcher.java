package co.ixleza.sdk;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Event sending for a website. sendAction reports a SendResult2, while scheduleRequest and
 * sendActionAsync report the ServerResponse with the attribute set.
 */
public interface EventDispatcher {
    void subscribe(ExponentialBackoffRequester<String> exponentialBackoffRequester);

    /**
     * force is a boxed Boolean, so callers may pass null.
     */
    ServerResponse request(WebsiteId website, Boolean force);

    void handleResponse(ServerResponse serverResponse);

    void sendAction(WebsiteId website, String event, Function1<? super SendResult2, Unit> callback);

    void scheduleRequest(long delay, WebsiteId website, String event, Function2<? super ServerResponse, ? super Set<Attribute>, Unit> callback);

    void sendActionAsync(WebsiteId website, String event, Function2<? super ServerResponse, ? super Set<Attribute>, Unit> callback);

    void setAttributes(Set<Attribute> attributes);

    Set<Attribute> getAttributes();

    void flush();

    ExponentialBackoffRequester<String> getSubject();

    ExecutorService getExecutorService();

    ServerResponse getLastResponse();

    VisitService getExecutor();
}
