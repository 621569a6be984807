package co.ixleza.sdk;

import java.util.List;

/**
 * Remote service for visits and event batches.
 */
public interface VisitService {
    /**
     * Ixleza wraps this service in a VerificationDispatcher inside initVerifier.
     */
    boolean isActive();
    void setActive(boolean active);
    long getVisitTimeout();
    void setVisitTimeout(long timeout);
    HttpResponse<String> fetchVisit(WebsiteId action, String bundleId);
    HttpResponse<List<String>> fetchBatch(List<TrackEvent> events);

}
