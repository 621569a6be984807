package co.ixleza.sdk

import java.util.ArrayList

/**
 * Holds information about result.
 *
 * @property networkIntensity [LatencyStats] metric about network speed
 * @property postResults [SendResult] metric about result.
 * @property sdkErrors List of SDK errors.
 *
 * @constructor Constructs the class.
 *
 * @param networkIntensity [LatencyStats] metric about network speed.
 * @param postResults [SendResult] metric about result.
 * @param sdkErrors List of SDK errors.
 *
 */
internal data class UserMetricsReport(
        var networkIntensity: LatencyStats?,
        var postResults: SendResult?,
        var sdkErrors: ArrayList<String>
)
