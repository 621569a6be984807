/*
 * Lists the trackable event kinds, each pairing a readable display name with the API name sent as
 * the event type. Both strings come from the SdkConstants pair getters: the first element is the
 * display name and the second is the API name, so ADD_TO_CART holds "Add to Cart" and "add to
 * cart".
 */
package co.ixleza.sdk;

public enum EventType {
    PAGE_VIEW(SdkConstants.getScreenViewPair().getFirst(), SdkConstants.getScreenViewPair().getSecond()),
    START_VISIT(SdkConstants.getStartVisitPair().getFirst(), SdkConstants.getStartVisitPair().getSecond()),
    VIEW_ITEM(SdkConstants.getViewItemPair().getFirst(), SdkConstants.getViewItemPair().getSecond()),
    ADD_TO_CART(SdkConstants.getAddToCartPair().getFirst(), SdkConstants.getAddToCartPair().getSecond()),
    EMPTY_CART(SdkConstants.getEmptyCartPair().getFirst(), SdkConstants.getEmptyCartPair().getSecond()),
    VIEW_CATEGORY(SdkConstants.getViewCategoryPair().getFirst(), SdkConstants.getViewCategoryPair().getSecond()),
    LOGGED_IN(SdkConstants.getLoggedInPair().getFirst(), SdkConstants.getLoggedInPair().getSecond()),
    SELECT_SKU(SdkConstants.getSelectSkuPair().getFirst(), SdkConstants.getSelectSkuPair().getSecond()),
    SEARCH(SdkConstants.getSearchPair().getFirst(), SdkConstants.getSearchPair().getSecond()),
    CONVERSION(SdkConstants.getConversionPair().getFirst(), SdkConstants.getConversionPair().getSecond());
    private final String displayName;
    private final String apiName;

    EventType(String displayName, String apiName) {
        this.displayName = displayName;
        this.apiName = apiName;
    }

    public final String getApiName() {
        return this.apiName;
    }
    public final String getDisplayName() {
        return this.displayName;
    }
    /**
     * Goes through Enum.valueOf, so it matches the constant name, such as "ADD_TO_CART", and not
     * either stored string; an unknown name throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static EventType fromName(String name) {
        return EventType.valueOf(name);
    }
}
