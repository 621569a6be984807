package co.ixleza.sdk

import java.net.URL

/**
 * A category page or a list of search results, with the ids of the items it shows.
 */
data class ProductCategory(val title: String?, val url: URL?, val itemIds: List<String>?)
