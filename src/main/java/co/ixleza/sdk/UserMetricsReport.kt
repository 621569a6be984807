package co.ixleza.sdk

import java.util.ArrayList

/**
 * Holds information about result.
 *
 * @property networkIntensity [LatencyStats] of the number of events per sent batch (average and largest)
 * @property postResults [SendResult] metric about result.
 * @property sdkErrors List of SDK errors.
 *
 * @constructor Constructs the class.
 *
 * @param networkIntensity [LatencyStats] of the number of events per sent batch.
 * @param postResults [SendResult] metric about result.
 * @param sdkErrors List of SDK errors.
 *
 */
internal data class UserMetricsReport(
        var networkIntensity: LatencyStats?,
        var postResults: SendResult?,
        var sdkErrors: ArrayList<String>
)
