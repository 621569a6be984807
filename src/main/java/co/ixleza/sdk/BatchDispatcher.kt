/*
 * Sends each non-empty batch through an ExponentialBackoffRequester built from SdkConstants' first
 * delay and SdkLimits' maximum delay and multiplier, repeating VisitService.fetchBatch. The
 * response it finally hands over is judged by its status code alone.
 */
package co.ixleza.sdk

/**
 * Sends batches of events to the back end, retrying while it can't be reached.
 */
internal class BatchDispatcher(private val visitService: VisitService) : Dispatcher {

    private val limits = SdkLimits()
    private val requester = ExponentialBackoffRequester<List<String>>(
        SdkConstants.RETRY_DELAY_MS, limits.maxRetryDelayMillis, limits.backoffMultiplier)

    override fun dispatchBatch(events: List<TrackEvent>, onSuccess: (List<String>?) -> Unit,
                               onFailure: () -> Unit) {
        // An empty batch returns at once, and neither callback is called.
        if (events.isEmpty()) return
        requester.retryRequest({ visitService.fetchBatch(events) }) { response ->
            if (response.code == SdkConstants.HTTP_OK) onSuccess(response.body) else onFailure()
        }
    }
}
