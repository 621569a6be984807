package co.ixleza.sdk

/**
 * Helper class.
 *
 * Holds information about state of device.
 *
 * @property offlineDuration How long the SDK was offline.
 * @property maidAccess Whether the advertising id is accessible.
 * @property locationAccess Whether location is accessible.
 * @property osVersion The OS version.
 *
 * @constructor Constructs the class.
 *
 * @param offlineDuration how long the SDK was offline.
 * @param maidAccess whether the advertising id is accessible.
 * @param locationAccess whether location is accessible.
 * @param osVersion the OS version.
 *
 */
internal data class DeviceMetricsReport(
        val offlineDuration: Long,
        val maidAccess: Boolean,
        val locationAccess: Boolean,
        val osVersion: String
)
