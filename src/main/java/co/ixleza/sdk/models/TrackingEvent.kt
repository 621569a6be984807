/*
 * Defines every kind of tracked event as a subclass carrying its event-name constant. Each
 * subclass turns its fields into a flat string map through attributes(), and toString shows that
 * map. Keys are prefixed by topic, such as "user:", "conversion:", "visit:" via VisitInfo, "geo:"
 * and "error:".
 */
package co.ixleza.sdk.models

import co.ixleza.sdk.ConfigChange
import co.ixleza.sdk.GeoLocation
import co.ixleza.sdk.LoginMethod
import co.ixleza.sdk.Order
import co.ixleza.sdk.ProductCategory
import co.ixleza.sdk.SdkConstants
import co.ixleza.sdk.VisitInfo

import org.json.JSONArray
import org.json.JSONObject

/**
 * What an app tracks, and the SDK's own visit, error and config events: each has its event
 * name and attributes.
 */
sealed class TrackingEvent(private val name: String) {

    fun name(): String = name

    /**
     * Events with no data, such as EmptyCart, keep this empty map.
     */
    open fun attributes(): HashMap<String, String> = hashMapOf()

    open fun flag(): Boolean = false

    class AddToCart(val itemId: String) : TrackingEvent(SdkConstants.ADD_TO_CART_TYPE) {
        override fun attributes() = hashMapOf("itemid" to itemId)
    }

    object EmptyCart : TrackingEvent(SdkConstants.EMPTY_CART_TYPE)

    class LoggedIn(val identifier: String, val loginMethod: LoginMethod, val isHashed: Boolean,
                   val isAutoLinked: Boolean) : TrackingEvent(SdkConstants.USER_TYPE) {
        /**
         * The login method is sent by its name in lower case, and the two booleans as
         * "true"/"false".
         */
        override fun attributes() = hashMapOf("user:identifier" to identifier,
            "user:loginmethod" to loginMethod.name.lowercase(), "user:hashed" to isHashed.toString(),
            "user:autolinked" to isAutoLinked.toString())
    }

    class Purchase(val order: Order) : TrackingEvent(SdkConstants.CONVERSION_TYPE) {
        override fun attributes(): HashMap<String, String> {
            // Each !! throws NullPointerException when a required field is null: the invoice,
            // products, order id, goal, currency, customer, email or phone. Only paymentMethod,
            // coupons and totalDiscount may be absent.
            val invoice = order.invoice!!
            val products = JSONArray()
            order.products!!.forEach {
                // org.json drops a key whose value is null, so a product with no skuId has no
                // "skuid" entry.
                products.put(JSONObject().put("productid", it.productId).put("skuid", it.skuId)
                    .put("price", it.price).put("quantity", it.quantity))
            }
            // Null coupons are sent as "[]".
            val attributes = hashMapOf("conversion:orderid" to order.orderId!!, "conversion:goal" to order.goal!!,
                "conversion:amount" to invoice.amount.toString(), "conversion:tax" to invoice.tax.toString(),
                "conversion:shipping" to invoice.shipping.toString(),
                "conversion:currency" to invoice.currency!!.symbol, "conversion:products" to products.toString(),
                "conversion:coupons" to JSONArray(order.coupons ?: listOf<String>()).toString(),
                "user:email" to order.customer!!.email!!, "user:phone" to order.customer.phone!!)
            // Discount and payment method are added only when present.
            invoice.totalDiscount?.let { attributes["conversion:totaldiscount"] = it.toString() }
            order.paymentMethod?.let { attributes["conversion:paymentmethod"] = it }
            return attributes
        }
    }

    class ScreenView(val url: String, val screenType: String?) : TrackingEvent(SdkConstants.PAGEVIEW_TYPE) {
        /**
         * The screen type is added only when non-null.
         */
        override fun attributes() = hashMapOf("url" to url).apply { screenType?.let { put("screentype", it) } }
    }

    class SelectSku(val itemId: String, val skuId: String) : TrackingEvent(SdkConstants.SELECT_SKU_TYPE) {
        override fun attributes() = hashMapOf("itemid" to itemId, "skuid" to skuId)
    }

    class ViewItem(val itemId: String, val skuId: String) : TrackingEvent(SdkConstants.VIEW_ITEM_TYPE) {
        override fun attributes() = hashMapOf("itemid" to itemId, "skuid" to skuId)
    }

    class ViewCategory(val category: ProductCategory) : TrackingEvent(SdkConstants.VIEW_CATEGORY_TYPE) {
        /**
         * Category and search pages share the ProductCategory attribute shape defined at the end.
         */
        override fun attributes() = category.attributes()
    }

    class ViewSearch(val results: ProductCategory) : TrackingEvent(SdkConstants.VIEW_SEARCH_TYPE) {
        override fun attributes() = results.attributes()
    }

    class FromVisit(val visitInfo: VisitInfo, val location: GeoLocation?) : TrackingEvent(SdkConstants.VISIT_TYPE) {
        override fun attributes(): HashMap<String, String> {
            val attributes = visitInfo.attributes()
            // Coordinates are added only when a location is known.
            location?.let {
                attributes["geo:latitude"] = it.latitude.toString()
                attributes["geo:longitude"] = it.longitude.toString()
            }
            return attributes
        }
    }

    class FromError(val key: String, val value: String?) : TrackingEvent(SdkConstants.ERROR_TYPE) {
        /**
         * A null message is sent as an empty string.
         */
        override fun attributes() = hashMapOf("error:type" to key, "error:message" to value.orEmpty())
    }

    class FromConfig(val change: ConfigChange) : TrackingEvent(SdkConstants.HEARTBEAT_TYPE) {
        /**
         * Prefixes each key with the change name, so name "theme" and key "mode" give
         * "theme:mode".
         */
        override fun attributes() = HashMap(change.values.mapKeys { "${change.name}:${it.key}" })
    }

    /**
     * Builds the attributes, so it follows the same null rules as attributes().
     */
    override fun toString(): String = "${javaClass.simpleName}(${attributes()})"
}

/**
 * The title is required (!!); item ids are sent as JSON array text.
 */
private fun ProductCategory.attributes() =
    hashMapOf("title" to title!!, "url" to url.toString(), "itemids" to JSONArray(itemIds).toString())
