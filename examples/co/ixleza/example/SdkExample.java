package co.ixleza.example;

import co.ixleza.sdk.Currency;
import co.ixleza.sdk.Customer;
import co.ixleza.sdk.Invoice;
import co.ixleza.sdk.Ixleza;
import co.ixleza.sdk.Order;
import co.ixleza.sdk.Product;
import co.ixleza.sdk.ProductCategory;
import co.ixleza.sdk.ScreenType;
import co.ixleza.sdk.SdkTestSupport;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The SDK as a host app uses it, under Robolectric: initialize with a registered website id (1001),
 * track a few events, and print what the back end stand-in received. The stand-in, the SDK's
 * address and the advertising-id stand-in come from SdkTestSupport (startBackend); ReactHostExample
 * uses this class for them too.
 * Run: mvn -B -q test -pl app -am -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class SdkExample extends SdkTestSupport {

  @Test
  public void run() throws Exception {
    Ixleza ixleza = Ixleza.getInstance();
    ixleza.initialize(app, VERIFIED, true);
    sendEverySecondOnceVerified();

    ixleza.trackScreenView(new URL("https://shop.test/brakes"), ScreenType.CATEGORY);
    ixleza.trackViewCategory(new ProductCategory("Brakes", new URL("https://shop.test/brakes"),
        Arrays.asList("p-1", "p-2")));
    ixleza.trackViewItem("p-1", "s-1");
    ixleza.trackAddToCart("p-1");
    ixleza.trackPurchase(new Order("o-1", new Invoice(25.0, 2.0, 5.0, null, Currency.EUR), "card",
        Arrays.asList(new Product("p-1", "s-1", 18.0, 1L)), new Customer("ann@shop.test", "+100"),
        Arrays.asList("SALE"), "buy"));
    // The visit, the five tracked events and the login that comes with the purchase.
    printWhenReceived(7);
  }

  /** Waits for the given number of events, then prints each event the back end got for 1001. */
  public void printWhenReceived(int events) {
    await(() -> received(VERIFIED).size() >= events);
    System.out.println("The back end received for website " + VERIFIED + ":");
    for (Map<String, Object> event : received(VERIFIED)) {
      Map<?, ?> attributes = new TreeMap<>((Map<?, ?>) event.get("attributes"));
      attributes.remove("sequenceid");
      System.out.println("  " + event.get("sequenceid") + " " + event.get("name") + " " + attributes);
    }
  }
}
