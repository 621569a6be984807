/*
 * Each @ReactMethod converts its JS arguments and calls the matching method on the Ixleza instance
 * held in the ixleza field. Enum arguments arrive as indexes into values(), so JS must send
 * positions that match each Java enum's declaration order. Map arguments go through mapToCategory,
 * mapToOrder and mapToProduct, which read only the keys that are present, and toArray flattens JS
 * arrays into plain Java objects. Getters reply either through a React Callback or, for the visit
 * duration, as a direct return value.
 */
package co.ixleza.sdk.rn;

import co.ixleza.sdk.Currency;
import co.ixleza.sdk.Customer;
import co.ixleza.sdk.Invoice;
import co.ixleza.sdk.LoginMethod;
import co.ixleza.sdk.Order;
import co.ixleza.sdk.Product;
import co.ixleza.sdk.ProductCategory;
import co.ixleza.sdk.ScreenType;
import co.ixleza.sdk.Ixleza;
import co.ixleza.sdk.other.log.LogLevel;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * React Native bridge module. It passes JS calls to the shared Ixleza instance and turns JS
 * numbers, which arrive as doubles, and JS maps into SDK types.
 */
public class IxlezaProvider extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * Set from Ixleza.getInstance() when the module is constructed; every bridge method below
     * calls through this field.
     */
    Ixleza ixleza = Ixleza.getInstance();

    public IxlezaProvider(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * These fields name the JS object keys that the mapTo methods look up; a JS object must use
     * exactly these names, case included, and any other key is ignored.
     */
    String titleKey = "title";
    String urlKey = "url";
    String itemIdsKey = "itemIds";
    String orderIdKey = "orderId";
    String invoiceKey = "invoice";
    String paymentMethodKey = "paymentMethod";
    String productsKey = "products";
    String customerKey = "customer";
    String couponsKey = "coupons";
    String goalKey = "goal";
    String amountKey = "amount";
    String taxKey = "tax";
    String shippingKey = "shipping";
    String totalDiscountKey = "totalDiscount";
    String currencyKey = "currency";
    String emailKey = "email";
    String phoneKey = "phone";
    String productIdKey = "productId";
    String skuIdKey = "skuId";
    String priceKey = "price";
    String quantityKey = "quantity";

    @Override
    public String getName() {
        // The module name that JS code uses to reach these methods among React Native's native
        // modules.
        return "IxlezaProvider";
    }

    @ReactMethod
    public void initializeSDK(Double websiteId, boolean testMode) {
        // JS numbers arrive as Double. longValue drops any fraction, so 123.9 becomes website id 123.
        ixleza.initialize(reactContext, websiteId.longValue(), testMode);
    }

    @ReactMethod
    public void trackScreenView(String url, int screenType) {
        URL itemUrl = null;
        // A string that new URL rejects is printed to the stack trace and the method returns, so
        // no screen view is tracked for it.
        try {
            itemUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        // screenType indexes ScreenType.values(): 0 picks the first declared constant, and a
        // negative or too-large index throws ArrayIndexOutOfBoundsException before the SDK is
        // called.
        ixleza.trackScreenView(itemUrl, ScreenType.values()[screenType]);
    }

    @ReactMethod
    public void trackViewItem(String itemId, String itemSku) {
        ixleza.trackViewItem(itemId, itemSku);
    }

    @ReactMethod
    public void trackAddToCart(String itemId) {
        ixleza.trackAddToCart(itemId);
    }

    @ReactMethod
    public void trackEmptyCart() {
        ixleza.trackEmptyCart();
    }

    @ReactMethod
    public void trackViewCategory(ReadableMap category) {
        ixleza.trackViewCategory(mapToCategory(category));
    }

    @ReactMethod
    public void trackLoggedIn(String email, int loginMethod) {
        // loginMethod indexes LoginMethod.values() in the same way, so its range must match that
        // enum.
        ixleza.trackLoggedIn(email, LoginMethod.values()[loginMethod]);
    }

    @ReactMethod
    public void trackHashedLoggedIn(String email, int loginMethod) {
        ixleza.trackHashedLoggedIn(email, LoginMethod.values()[loginMethod]);
    }

    @ReactMethod
    public void trackExistingLoggedIn(String email) {
        ixleza.trackExistingLoggedIn(email);
    }

    @ReactMethod
    public void trackHashedExistingLoggedIn(String email) {
        ixleza.trackHashedExistingLoggedIn(email);
    }

    @ReactMethod
    public void trackSelectSku(String itemId, String skuId) {
        ixleza.trackSelectSku(itemId, skuId);
    }

    @ReactMethod
    public void trackViewSearch(ReadableMap category) {
        ixleza.trackViewSearch(mapToCategory(category));
    }

    @ReactMethod
    public void trackPurchase(ReadableMap order) {
        ixleza.trackPurchase(mapToOrder(order));
    }

    /**
     * Declared blocking synchronous, so the JS caller gets the number as a return value instead of
     * through a Callback.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public Double getVisitDuration() {
        // The whole minutes are handed to JS as a double.
        return (double) ixleza.getVisitDuration().intValue();
    }

    @ReactMethod
    public void setLogLevel(Double logLevel) {
        // intValue truncates before indexing LogLevel.values(), so 2.7 selects index 2;
        // getLogLevel reports that same ordinal, so a value read there can be passed back here
        // unchanged.
        ixleza.setLogLevel(LogLevel.values()[logLevel.intValue()]);
    }

    @ReactMethod
    public void getLogLevel(Callback callback) {
        callback.invoke(ixleza.getLogLevel().ordinal());
    }

    @ReactMethod
    public void getIsContextInfoTrackingEnabled(Callback callback) {
        callback.invoke(ixleza.getIsContextInfoTrackingEnabled());
    }

    @ReactMethod
    public void setIsContextInfoTrackingEnabled(boolean contextInfoTrackingEnabled) {
        ixleza.setIsContextInfoTrackingEnabled(contextInfoTrackingEnabled);
    }

    @ReactMethod
    public void getIsMAIDTrackingEnabled(Callback callback) {
        // Both MAID methods on the JS side read and set the SDK's AAID tracking flag.
        callback.invoke(ixleza.getIsAAIDTrackingEnabled());
    }

    @ReactMethod
    public void setIsMAIDTrackingEnabled(boolean aaidTrackingEnabled) {
        ixleza.setIsAAIDTrackingEnabled(aaidTrackingEnabled);
    }

    @ReactMethod
    public void getIsLocationTrackingEnabled(Callback callback) {
        callback.invoke(ixleza.getIsLocationTrackingEnabled());
    }

    @ReactMethod
    public void setIsLocationTrackingEnabled(boolean locationTrackingEnabled) {
        ixleza.setIsLocationTrackingEnabled(locationTrackingEnabled);
    }

    /**
     * Builds a ProductCategory from a JS map. A url that new URL rejects is printed and left null,
     * and the category is still built. Each non-null element of itemIds becomes a string, so [7,
     * 2.5, null, "x"] yields ["7", "2.5", "x"]; without an itemIds key the list is empty, and
     * title stays null when its key is absent.
     */
    public ProductCategory mapToCategory(ReadableMap category) {

        String title = null;
        URL url = null;

        try {
            url = new URL(category.getString(urlKey));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ReadableArray itemIds = null;
        if (category.hasKey(itemIdsKey)) {
            itemIds = category.getArray(itemIdsKey);
        }

        ArrayList<String> items = new ArrayList<>();
        if (itemIds != null && itemIds.size() > 0) {
            for (Object id : toArray(itemIds)) {
                if (id != null) items.add(id.toString());
            }
        }

        if (category.hasKey(titleKey)) {
            title = category.getString(titleKey);
        }

        return new ProductCategory(title, url, items);
    }

    /**
     * Builds an Order in which every key is optional. Absent strings and numbers stay null; an
     * absent invoice or customer still yields an Invoice or Customer whose fields are all null,
     * and absent products or coupons give empty lists.
     */
    public Order mapToOrder(ReadableMap order) {

        String orderId = null;
        if(order.hasKey(orderIdKey)) {
            orderId = order.getString(orderIdKey);
        }

        ReadableMap invoiceJ = null;
        if (order.hasKey(invoiceKey)) {
            invoiceJ = order.getMap(invoiceKey);
        }

        Double amount = null;
        if (invoiceJ != null && invoiceJ.hasKey(amountKey)) {
            amount = invoiceJ.getDouble(amountKey);
        }

        Double tax = null;
        if (invoiceJ != null && invoiceJ.hasKey(taxKey)) {
            tax = invoiceJ.getDouble(taxKey);
        }

        Double shipping = null;
        if (invoiceJ != null && invoiceJ.hasKey(shippingKey)) {
            shipping = invoiceJ.getDouble(shippingKey);
        }

        Double totalDiscount = null;
        if (invoiceJ != null && invoiceJ.hasKey(totalDiscountKey)) {
            totalDiscount = invoiceJ.getDouble(totalDiscountKey);
        }

        Currency currency = null;
        if (invoiceJ != null && invoiceJ.hasKey(currencyKey)) {
            // currency arrives as a number and indexes Currency.values(); the int cast truncates,
            // so 1.9 picks index 1, and an index outside the enum throws.
            currency = Currency.values()[(int) invoiceJ.getDouble(currencyKey)];
        }

        Invoice invoice = new Invoice(amount, tax, shipping,
                totalDiscount, currency);

        String paymentMethod = null;
        if(order.hasKey(paymentMethodKey)) {
            paymentMethod = order.getString(paymentMethodKey);
        }

        ArrayList<Product> products = new ArrayList<>();
        ReadableArray productsJ = order.hasKey(productsKey) ? order.getArray(productsKey) : null;
        // The null check sits in the loop condition, so with no products key the loop never runs;
        // each element is read with getMap and converted by mapToProduct.
        for(int j = 0; productsJ != null && j < productsJ.size() ; j++) {
            products.add(mapToProduct(productsJ.getMap(j)));
        }

        ReadableMap customerJ = null;
        if (order.hasKey(customerKey)) {
            customerJ = order.getMap(customerKey);
        }

        String email = null;
        if (customerJ != null && customerJ.hasKey(emailKey)) {
            email = customerJ.getString(emailKey);
        }

        String phone = null;
        if (customerJ != null && customerJ.hasKey(phoneKey)) {
            phone = customerJ.getString(phoneKey);
        }

        Customer customer = new Customer(email, phone);

        ReadableArray coupons = null;
        if (order.hasKey(couponsKey)) {
            coupons = order.getArray(couponsKey);
        }

        ArrayList<String> couponsS = new ArrayList<>();
        // No null check is needed here because toArray returns an empty array when coupons is
        // missing or empty.
        for(Object coupon : toArray(coupons)) {
            if (coupon != null) couponsS.add(coupon.toString());
        }

        String goal = null;
        if(order.hasKey(goalKey)) {
            goal = order.getString(goalKey);
        }

        return new Order(orderId, invoice, paymentMethod, products, customer, couponsS, goal);
    }

    /**
     * Builds a Product, leaving each field null when its key is absent. quantity arrives as a
     * double, and the long cast truncates toward zero, so 3.7 becomes 3 and -1.5 becomes -1.
     */
    public Product mapToProduct(ReadableMap product) {
        String productId = null;
        if (product.hasKey(productIdKey)) {
            productId = product.getString(productIdKey);
        }

        String skuId = null;
        if (product.hasKey(skuIdKey)) {
            skuId = product.getString(skuIdKey);
        }

        Double price = null;
        if (product.hasKey(priceKey)) {
            price = product.getDouble(priceKey);
        }

        Long quantity = null;
        if (product.hasKey(quantityKey)) {
            quantity = (long) product.getDouble(quantityKey);
        }

        return new Product(productId, skuId, price, quantity);
    }

    /**
     * Copies a JS array into an Object array, slot by slot, according to each element's
     * ReadableType. A null or empty input gives a new empty array, so callers can loop over the
     * result without a null check.
     */
    private Object[] toArray(ReadableArray readableArray) {

        if (readableArray == null || readableArray.size() <= 0) {
            return new Object[]{};
        }

        Object[] objectArray = new Object[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);

            // There is no default branch. Map and Array elements leave their slot null, and callers
            // skip null slots.
            switch (type) {
                case Null:
                    objectArray[i] = null;
                    break;
                case Boolean:
                    objectArray[i] = readableArray.getBoolean(i);
                    break;
                case Number:
                    // Every Number element is read as a Double. A whole number becomes a Long, so
                    // 12 gives "12", not "12.0".
                    double number = readableArray.getDouble(i);
                    // The test holds only for whole values, so 2.5 stays a Double. A whole value
                    // beyond the long range, such as 1e20, also passes, and the cast clamps it to
                    // Long.MAX_VALUE.
                    objectArray[i] = number == Math.rint(number) ? (Number) (long) number : (Number) number;
                    break;
                case String:
                    objectArray[i] = readableArray.getString(i);
                    break;
            }
        }

        return objectArray;
    }
}
