/*
 * One ordered item, as Purchase writes it into its products JSON array.
 */
package co.ixleza.sdk

data class Product(val productId: String?, val skuId: String?, val price: Double?, val quantity: Long?)
