/*
 * An order's amounts and currency, any of which may be null.
 */
package co.ixleza.sdk

data class Invoice(
    val amount: Double?,
    val tax: Double?,
    val shipping: Double?,
    val totalDiscount: Double?,
    val currency: Currency?
)
