package co.ixleza.sdk.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.ixleza.sdk.SdkTestSupport;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactMethod;
import com.zalrenex.example.ExampleHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IxlezaProviderTest extends SdkTestSupport {

  private static JavaOnlyMap category(String url, String... itemIds) {
    return JavaOnlyMap.of("title", "Brakes", "url", url, "itemIds", JavaOnlyArray.of((Object[]) itemIds));
  }

  @Test
  public void jsCallsReachTheSdkAndItsEventsTheBackEnd() throws Exception {
    try (ExampleHost host = new ExampleHost()) {
      IxlezaProvider provider = (IxlezaProvider) host.modules(new IxlezaPackage()).get(0);
      provider.setLogLevel(3.0);
      provider.getLogLevel(host.callback());
      // The first event comes at once, as in an app, while the website id is being verified.
      provider.initializeSDK((double) VERIFIED, true);
      provider.trackScreenView("https://shop.test/cart", 4);
      sendEverySecondOnceVerified();
      provider.trackScreenView("not a url", 0);
      provider.trackViewSearch(category("shop.test/search", "i-3"));
      provider.trackViewItem("i-1", "s-1");
      provider.trackAddToCart("i-1");
      provider.trackEmptyCart();
      provider.trackSelectSku("i-1", "s-2");
      // A number id reads as JS wrote it; null, map and array elements are left out.
      provider.trackViewCategory(JavaOnlyMap.of("title", "Brakes", "url", "https://shop.test/brakes",
          "itemIds", JavaOnlyArray.of("i-1", 2.0, null, new JavaOnlyMap(), new JavaOnlyArray())));
      provider.trackViewSearch(category("https://shop.test/search?q=pads", "i-3"));
      provider.trackLoggedIn("ann@shop.test", 1);
      provider.trackHashedLoggedIn("a1b2", 0);
      provider.trackExistingLoggedIn("ann@shop.test");
      provider.trackHashedExistingLoggedIn("a1b2");
      provider.trackPurchase(JavaOnlyMap.of("orderId", "o-1", "paymentMethod", "card", "goal", "buy",
          "invoice", JavaOnlyMap.of("amount", 20.0, "tax", 2.0, "shipping", 5.0, "currency", 30.0),
          "products", JavaOnlyArray.of(JavaOnlyMap.of("productId", "p-1", "skuId", "s-1", "price", 10.0, "quantity", 2.0)),
          "customer", JavaOnlyMap.of("email", "ann@shop.test", "phone", "+100"),
          "coupons", JavaOnlyArray.of("SALE", 5.0, null)));
      // An order without products is reported by the SDK, not thrown out of the bridge.
      provider.trackPurchase(JavaOnlyMap.of("orderId", "o-2"));
      assertTrue(logged("event \"Purchase\" hasn't been tracked"));

      await(() -> received(VERIFIED).size() >= 14);
      List<String> names = namesReceived(VERIFIED);
      Collections.sort(names);
      assertEquals(Arrays.asList("add to cart", "conversion", "empty_cart", "pageview", "select_sku",
          "user", "user", "user", "user", "user", "view category", "view item", "view search", "visit"), names);
      Map<String, Map<?, ?>> byName = new HashMap<>();
      for (Map<String, Object> event : received(VERIFIED)) {
        byName.put((String) event.get("name"), (Map<?, ?>) event.get("attributes"));
      }
      assertEquals("https://shop.test/cart", byName.get("pageview").get("url"));
      assertEquals("cart", byName.get("pageview").get("screentype"));
      assertEquals("[\"i-1\",\"2\"]", byName.get("view category").get("itemids"));
      assertEquals("https://shop.test/search?q=pads", byName.get("view search").get("url"));
      Map<?, ?> purchase = byName.get("conversion");
      assertEquals("EUR", purchase.get("conversion:currency"));
      assertEquals("[{\"productid\":\"p-1\",\"skuid\":\"s-1\",\"price\":10,\"quantity\":2}]",
          purchase.get("conversion:products"));
      assertEquals("[\"SALE\",\"5\"]", purchase.get("conversion:coupons"));
      assertEquals(1, received(VERIFIED).stream().filter(event -> {
        Map<?, ?> attributes = (Map<?, ?>) event.get("attributes");
        return "phone".equals(attributes.get("user:loginmethod"));
      }).count());

      assertEquals(30.0, provider.getVisitDuration(), 0.0);
      // Only a synchronous method hands its value back to JS.
      assertTrue(IxlezaProvider.class.getMethod("getVisitDuration").getAnnotation(ReactMethod.class)
          .isBlockingSynchronousMethod());
      provider.getIsContextInfoTrackingEnabled(host.callback());
      provider.getIsMAIDTrackingEnabled(host.callback());
      provider.getIsLocationTrackingEnabled(host.callback());
      provider.setIsContextInfoTrackingEnabled(false);
      provider.setIsMAIDTrackingEnabled(false);
      provider.setIsLocationTrackingEnabled(false);
      provider.getIsContextInfoTrackingEnabled(host.callback());
      provider.getIsMAIDTrackingEnabled(host.callback());
      provider.getIsLocationTrackingEnabled(host.callback());
      List<Object> expected = Arrays.asList(3, true, true, true, false, false, false);
      assertEquals(expected, host.answers);
    }
  }
}
