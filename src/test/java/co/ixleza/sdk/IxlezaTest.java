/*
 * End-to-end tests of the tracking SDK against the back-end stub set up in SdkTestSupport. Each
 * test tracks events through the public methods, polls with await until the stub has them, and
 * then checks their names, order, attributes and visit ids. received and namesReceived keep one
 * copy per sequence id, ordered by it, so a batch that is sent twice counts once. Some tests read
 * the SDK's statics (container, postman) to end a visit, change the visit duration or count rows
 * left in its database.
 */
package co.ixleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import co.ixleza.sdk.other.log.LogLevel;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class IxlezaTest extends SdkTestSupport {

  /**
   * Tail of the log line the SDK writes for a rejected event, which follows the quoted event type.
   */
  private static final String UNTRACKED = "hasn't been tracked";

  /**
   * Builds an order with one product of the given price and quantity 2; trackInvalidInput passes a
   * negative price to make it invalid.
   */
  private Order order(double price) {
    Customer customer = new Customer("ann@shop.test", "+100");
    Invoice invoice = new Invoice(20.0, 2.0, 5.0, null, Currency.EUR);
    return new Order("o-1", invoice, "card",
        Arrays.asList(new Product("p-1", "s-1", price, 2L)), customer, Arrays.asList("SALE"), "buy");
  }

  private ProductCategory category(List<String> items) throws Exception {
    return new ProductCategory("Brakes", new URL("https://shop.test/brakes"), items);
  }

  /**
   * Rows still in the SDK's EVENTS table; the tests expect zero once every stored event has been
   * sent.
   */
  private int storedEvents() {
    try (Cursor cursor = Ixleza.container.getSqliteDatabase().rawQuery("SELECT id FROM EVENTS", null)) {
      return cursor.getCount();
    }
  }

  @Test
  public void initializeVerifiesAndTrackedEventsReachTheBackEndThroughTheDatabase() throws Exception {
    initializeVerified(VERIFIED);
    sdk.trackScreenView(new URL("https://shop.test/home"), ScreenType.HOME);

    // Initialize starts a visit, so waiting for the pageview waits for both events.
    await(() -> namesReceived(VERIFIED).contains("pageview"));
    assertEquals(Arrays.asList("visit", "pageview"), namesReceived(VERIFIED));
    Map<String, Object> pageView = received(VERIFIED).get(1);
    assertEquals(VERIFIED, ((Number) pageView.get("websiteid")).longValue());
    assertEquals("https://shop.test/home", ((Map<?, ?>) pageView.get("attributes")).get("url"));
    // Sent events are expected to leave the database afterwards.
    await(() -> storedEvents() == 0);
  }

  /**
   * Calls each track method once with valid input; the test below expects these calls plus the
   * visit to give its 14-name list.
   */
  private void trackWithEveryMethod() throws Exception {
    sdk.trackScreenView(new URL("https://shop.test/p/1"), ScreenType.PRODUCT);
    sdk.trackViewItem("i-1", "s-1");
    sdk.trackAddToCart("i-1");
    sdk.trackEmptyCart();
    sdk.trackSelectSku("i-1", "s-2");
    sdk.trackViewCategory(category(Arrays.asList("i-1", "i-2")));
    sdk.trackViewSearch(category(Arrays.asList("i-3")));
    sdk.trackLoggedIn("ann@shop.test", LoginMethod.EMAIL);
    sdk.trackHashedLoggedIn("a1b2", LoginMethod.PHONE);
    sdk.trackExistingLoggedIn("ann@shop.test");
    sdk.trackHashedExistingLoggedIn("a1b2");
    sdk.trackPurchase(order(10.0));
  }

  /**
   * Each call here is expected to be rejected and logged: an empty or null item id, a negative
   * price, an order without products, a category without items and a null URL.
   */
  private void trackInvalidInput() throws Exception {
    sdk.trackAddToCart("");
    sdk.trackViewItem(null, "s-1");
    sdk.trackPurchase(order(-1.0));
    // Reuses a valid order's invoice and customer, but has no products and a null payment method
    // and tags.
    sdk.trackPurchase(new Order("o-2", order(1.0).getInvoice(), null, Arrays.asList(),
        order(1.0).getCustomer(), null, "buy"));
    sdk.trackViewCategory(category(Arrays.asList()));
    sdk.trackScreenView(null, ScreenType.HOME);
  }

  /**
   * Counts log lines that announce a save to the database, which the tests use as the number of
   * events stored.
   */
  private long saved() {
    return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("to database with Id")).count();
  }

  @Test
  public void everyTrackMethodSendsItsEvent() throws Exception {
    initializeVerified(VERIFIED);
    trackWithEveryMethod();

    await(() -> namesReceived(VERIFIED).size() == 14);
    // The visit waits for the advertising id, so the events tracked meanwhile come before it.
    List<String> names = namesReceived(VERIFIED);
    assertTrue(names.indexOf("visit") < names.indexOf("pageview"));
    // Only the visit's position is fixed, so the rest is compared as a sorted list.
    Collections.sort(names);
    assertEquals(Arrays.asList("add to cart", "conversion", "empty_cart", "pageview",
        "select_sku", "user", "user", "user", "user", "user", "view category", "view item",
        "view search", "visit"), names);
    // Takes the conversion event and checks that the order id and currency reached its attributes
    // under the conversion: prefix.
    Map<?, ?> purchase = (Map<?, ?>) received(VERIFIED).stream()
        .filter(event -> event.get("name").equals("conversion")).findFirst().get().get("attributes");
    assertEquals("o-1", purchase.get("conversion:orderid"));
    assertEquals("EUR", purchase.get("conversion:currency"));
  }

  @Test
  public void invalidInputIsReportedAndNotSent() throws Exception {
    initializeVerified(VERIFIED);
    trackInvalidInput();
    sdk.trackEmptyCart();

    // The valid empty cart is tracked last, so the rejected events would have arrived by the time
    // it does.
    await(() -> namesReceived(VERIFIED).contains("empty_cart"));
    assertEquals(Arrays.asList("visit", "empty_cart"), namesReceived(VERIFIED));
    // For each rejected type the log must hold, for example, event "AddToCart" hasn't been
    // tracked.
    for (String name : Arrays.asList("AddToCart", "ViewItem", "Purchase", "ViewCategory", "ScreenView")) {
      assertTrue(name, logged("event \"" + name + "\" " + UNTRACKED));
    }
  }

  @Test
  public void eventsTrackedBeforeInitializeAreReplayedInOrderKeepingTheLastTen() throws Exception {
    // Twelve add-to-cart events are tracked before initialize, and the test expects only the last
    // ten to be sent after the visit.
    for (int i = 0; i < 12; i++) {
      sdk.trackAddToCart("i-" + i);
    }
    initializeVerified(VERIFIED);

    await(() -> received(VERIFIED).size() == 11);
    List<Map<String, Object>> received = received(VERIFIED);
    assertEquals("visit", received.get(0).get("name"));
    // i = 1 expects i-2 and i = 10 expects i-11, so i-0 and i-1 are the ones dropped and the order
    // is kept.
    for (int i = 1; i <= 10; i++) {
      assertEquals("i-" + (i + 1), ((Map<?, ?>) received.get(i).get("attributes")).get("itemid"));
    }
  }

  @Test
  public void eventsTrackedBeforeAndRightAfterInitializeAreEachSentOnceWithTheirAttributes()
      throws Exception {
    for (int i = 0; i < 12; i++) {
      sdk.trackAddToCart("i-" + i);
    }
    // A plain initialize, so the calls below race with verification and the opening of the
    // database.
    sdk.initialize(app, VERIFIED, true);
    trackWithEveryMethod();
    trackInvalidInput();
    sendEverySecondOnceVerified();

    // Done once something was saved, the stub's raw event list is at least as long as the save
    // count, and the table is empty.
    BooleanSupplier allSent = () -> saved() > 0 && backend.events(VERIFIED).size() >= saved()
        && storedEvents() == 0;
    await(allSent);
    // Two more ticks of the timer send nothing again.
    Thread.sleep(2000);
    await(allSent);
    List<Map<String, Object>> sent = backend.events(VERIFIED);
    // backend.events is not deduplicated, so an equal count together with distinct sequence ids
    // shows that no event went twice.
    assertEquals(saved(), sent.size());
    assertEquals(sent.size(), sent.stream().map(event -> event.get("sequenceid")).distinct().count());
    // Each has its attributes besides the sequence id; an empty cart has none.
    assertTrue(sent.stream().allMatch(event -> event.get("name").equals("empty_cart")
        || ((Map<?, ?>) event.get("attributes")).size() > 1));
    // None of the valid, invalid or early events made the SDK send an error event.
    assertFalse(namesReceived(VERIFIED).contains("mobile sdk error"));
  }

  @Test
  public void eachVisitGetsItsOwnIdAndTheEventsAfterItCarryIt() {
    initializeVerified(VERIFIED);
    for (int visit = 1; visit <= 3; visit++) {
      // Each round adds a visit plus two add-to-cart events, so after round n the stub holds 3n
      // events.
      int expected = 3 * visit;
      // The last visit ran out.
      Ixleza.container.getPreferences().putLastRequest(0L);
      sdk.trackAddToCart("i-" + visit);
      sdk.trackAddToCart("i-" + visit);
      await(() -> received(VERIFIED).size() == expected);
    }
    List<Map<String, Object>> visits = received(VERIFIED).stream()
        .filter(event -> event.get("name").equals("visit")).collect(Collectors.toList());
    for (int visit = 1; visit <= 3; visit++) {
      Map<String, Object> event = visits.get(visit - 1);
      Object id = event.get("visitid");
      Map<?, ?> attributes = (Map<?, ?>) event.get("attributes");
      // A visit repeats its own id in its attributes, and from the second visit on it also carries
      // the previous visit's id as visit:lastvisitid.
      assertEquals(id.toString(), attributes.get("visit:visitid"));
      if (visit > 1) {
        assertNotEquals(visits.get(visit - 2).get("visitid"), id);
        assertEquals(visits.get(visit - 2).get("visitid").toString(), attributes.get("visit:lastvisitid"));
      }
      String item = "i-" + visit;
      // Both add-to-cart events of this round must carry this visit's id.
      assertEquals(2, received(VERIFIED).stream().filter(other -> id.equals(other.get("visitid"))
          && item.equals(((Map<?, ?>) other.get("attributes")).get("itemid"))).count());
    }
  }

  @Test
  public void verificationRulesReplaceAndRemoveEventsBeforeTheyAreStored() {
    // The test expects the rules served for WITH_RULES to drop empty_cart and rename view item to
    // view product.
    initializeVerified(WITH_RULES);
    sdk.trackEmptyCart();
    sdk.trackViewItem("i-1", "s-1");
    sdk.trackAddToCart("i-1");

    await(() -> namesReceived(WITH_RULES).size() == 3);
    List<String> names = namesReceived(WITH_RULES);
    Collections.sort(names);
    assertEquals(Arrays.asList("add to cart", "view product", "visit"), names);
  }

  @Test
  public void unreachableBackEndIsRetriedAndPendingEventsGoWhenItAnswers() throws Exception {
    // Keeps the port so that the SDK's configured authority points at a dead address until the
    // stub starts there again.
    int port = backend.port();
    backend.stop();
    sdk.initialize(app, VERIFIED, true);
    sdk.trackAddToCart("i-1");
    // Gives the first requests time to fail before the back end returns.
    Thread.sleep(1000);

    backend = backendstub.BackendStub.start(port, backendstub.BackendStub.defaultRegister());
    sendEverySecondOnceVerified();
    await(() -> namesReceived(VERIFIED).size() == 2);
    assertEquals(Arrays.asList("visit", "add to cart"), namesReceived(VERIFIED));
  }

  @Test
  public void unverifiedOrInactiveWebsiteIdStopsTracking() throws Exception {
    // Both ids are expected to fail verification; each round starts and stops its own stub.
    for (long websiteId : new long[] {UNKNOWN, INACTIVE}) {
      startBackend();
      sdk.initialize(app, websiteId, true);
      await(() -> logged("Website ID isn't verified or activated."));
      sdk.trackAddToCart("i-1");
      assertFalse(Ixleza.isTrackingAllowed());
      Thread.sleep(300);
      assertTrue(backend.events(websiteId).isEmpty());
      stopBackend();
    }
    // A fresh stub, so that the @After method has a running back end to stop.
    backend = backendstub.BackendStub.start(0, backendstub.BackendStub.defaultRegister());
  }

  @Test
  public void logLevelAndVisitDuration() {
    // At ERROR level the info line below must not reach the log.
    sdk.setLogLevel(LogLevel.ERROR);
    assertEquals(LogLevel.ERROR, sdk.getLogLevel());
    Logger.Companion.info("not shown");
    assertFalse(logged("not shown"));
    // 30 is the duration reported before initialize.
    assertEquals(Integer.valueOf(30), sdk.getVisitDuration());

    initializeVerified(VERIFIED);
    // Setting it on the postman changes what the SDK reports and also stores it in the
    // preferences.
    Ixleza.postman.setVisitDuration(45);
    assertEquals(Integer.valueOf(45), sdk.getVisitDuration());
    assertEquals(45, Ixleza.container.getPreferences().getDuration(30));
  }
}
