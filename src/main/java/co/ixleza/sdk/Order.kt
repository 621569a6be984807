package co.ixleza.sdk

/**
 * A purchase. Every field but the payment method and coupons is needed for it to be tracked.
 */
data class Order(
    val orderId: String?,
    val invoice: Invoice?,
    val paymentMethod: String?,
    val products: List<Product>?,
    val customer: Customer?,
    val coupons: List<String>?,
    val goal: String?
)
