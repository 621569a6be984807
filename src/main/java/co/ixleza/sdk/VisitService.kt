package co.ixleza.sdk

/**
 * Remote service for visits and event batches.
 */
interface VisitService {
    /**
     * Ixleza wraps this service in a VerificationDispatcher inside initVerifier.
     */
    var isActive: Boolean
    var visitTimeout: Long
    fun fetchVisit(websiteId: WebsiteId, sdkVersion: String): HttpResponse<String>
    fun fetchBatch(events: List<TrackEvent>): HttpResponse<List<String>>?

}
