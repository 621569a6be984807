package co.ixleza.sdk

/**
 * The id of the website, as registered with the back end.
 */
data class WebsiteId(val id: Long)
