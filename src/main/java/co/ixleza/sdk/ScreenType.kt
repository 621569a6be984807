package co.ixleza.sdk

/**
 * The kind of screen a screen view shows. React Native passes the ordinal.
 */
enum class ScreenType {
    HOME,
    CATEGORY,
    PRODUCT,
    SEARCH,
    CART,
    CHECKOUT,
    OTHER
}
