package co.ixleza.sdk

import java.net.URL

/**
 * The back end's address: the Environment's, or the host given by the system property
 * "ixleza.backend" (host:port), which points the SDK at a back end on this machine.
 */
object ApiEndpoints {
    const val BACKEND_PROPERTY = "ixleza.backend"

    private var environment = Environment.PRODUCTION

    @JvmStatic
    fun setTestMode(testMode: Boolean) {
        environment = if (testMode) Environment.STAGING else Environment.PRODUCTION
    }

    fun authority(): String = System.getProperty(BACKEND_PROPERTY) ?: URL(environment.url).authority

    fun baseUrl(): String = System.getProperty(BACKEND_PROPERTY)?.let { "https://$it/" } ?: environment.url
}
