/*
 * Tests of the three privacy switches (advertising id, location and context info), of their
 * persistence across SDK instances, and of the heartbeat and error reports, all against the
 * back-end stub. visitOfNextEvent ends the current visit, tracks an empty cart and returns the
 * attributes of the new visit, which is where most checks look after a switch changes. count
 * queries the SDK's database directly to see what is stored but not yet sent.
 */
package co.ixleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.os.Build;

import backendstub.BackendStub;
import devicestub.AdvertisingIdService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;

public class SwitchesTest extends SdkTestSupport {

  /**
   * Context keys, used with the visit: prefix, that must be absent while the switch is off.
   */
  private static final String[] CONTEXT_INFO = {"os", "app", "locale", "device", "timezone", "screen"};

  /**
   * Attributes of the received events with this name, in sequence order.
   */
  private List<Map<?, ?>> received(String name) {
    return received(VERIFIED).stream().filter(event -> name.equals(event.get("name")))
        .map(event -> (Map<?, ?>) event.get("attributes")).collect(Collectors.toList());
  }

  /** Tracks an event after the last visit timed out; answers the new visit as the back end got it. */
  private Map<?, ?> visitOfNextEvent() {
    // The new visit and the empty cart add two events, and the new visit is expected at index
    // before.
    int before = received(VERIFIED).size();
    Ixleza.container.getPreferences().putLastRequest(0L);
    sdk.trackEmptyCart();
    await(() -> received(VERIFIED).size() == before + 2);
    return (Map<?, ?>) received(VERIFIED).get(before).get("attributes");
  }

  private int count(String sql) {
    try (Cursor cursor = Ixleza.container.getSqliteDatabase().rawQuery(sql, null)) {
      return cursor.getCount();
    }
  }

  /**
   * A fixed position fed to the shadow location manager.
   */
  private Location location() {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(52.5);
    location.setLongitude(13.25);
    return location;
  }

  @Test
  public void advertisingIdIsTheVisitorIdWhileTheSwitchIsOn() {
    initializeVerified(VERIFIED);
    assertTrue(sdk.getIsAAIDTrackingEnabled());
    // AD_ID is served by the advertising id service stub that SdkTestSupport binds.
    assertEquals(AD_ID, visitOfNextEvent().get("visit:visitorid"));

    sdk.setIsAAIDTrackingEnabled(false);
    assertFalse(sdk.getIsAAIDTrackingEnabled());
    assertFalse(visitOfNextEvent().containsKey("visit:visitorid"));

    // The user limited ad tracking in the device settings: no id though the switch is on.
    shadowOf(app).setComponentNameAndServiceForBindService(
        AdvertisingIdService.COMPONENT, new AdvertisingIdService(AD_ID, true));
    sdk.setIsAAIDTrackingEnabled(true);
    assertFalse(visitOfNextEvent().containsKey("visit:visitorid"));
  }

  @Test
  public void locationNeedsThePermissionAndTheSwitch() {
    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location());
    initializeVerified(VERIFIED);
    assertTrue(sdk.getIsLocationTrackingEnabled());
    // The switch is on but the permission has not been granted yet, so no coordinates are sent.
    assertFalse(visitOfNextEvent().containsKey("geo:latitude"));

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Map<?, ?> visit = visitOfNextEvent();
    // Coordinates arrive as strings.
    assertEquals("52.5", visit.get("geo:latitude"));
    assertEquals("13.25", visit.get("geo:longitude"));

    sdk.setIsLocationTrackingEnabled(false);
    assertFalse(sdk.getIsLocationTrackingEnabled());
    assertFalse(visitOfNextEvent().containsKey("geo:latitude"));
  }

  @Test
  public void locationArrivingAfterTheVisitIsStoredIsAddedToItBeforeItIsSent() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    initializeVerified(VERIFIED);
    visitOfNextEvent();
    // Offline: the next batch is retried, and what is tracked meanwhile waits in the database.
    int port = backend.port();
    // Keeps the port so the stub can come back at the same address.
    backend.stop();
    sdk.trackAddToCart("i-1");
    // Once a request has failed, the add-to-cart batch is being retried.
    await(() -> logged("Error during making request"));
    Ixleza.container.getPreferences().putLastRequest(0L);
    sdk.trackEmptyCart();
    // Waits for exactly one visit row that matches the queried status.
    await(() -> count("SELECT id FROM EVENTS WHERE eventname = 'visit' AND status = '0'") == 1);

    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location());
    // The late location is written as an attribute row of the stored event.
    await(() -> count("SELECT eventId FROM ATTRIBUTES WHERE key = 'geo:latitude'") == 1);
    backend = BackendStub.start(port, BackendStub.defaultRegister());
    // The new back end gets what waited: the visit with the location.
    await(() -> received("visit").size() == 1);
    assertEquals("52.5", received("visit").get(0).get("geo:latitude"));
    assertEquals("13.25", received("visit").get(0).get("geo:longitude"));
  }

  @Test
  public void contextInfoGoesOnTheVisitOnlyWhileTheSwitchIsOn() {
    initializeVerified(VERIFIED);
    assertTrue(sdk.getIsContextInfoTrackingEnabled());
    Map<?, ?> visit = visitOfNextEvent();
    // Expected values come from the same platform sources: the build release, the package name and
    // the default locale.
    assertEquals("Android " + Build.VERSION.RELEASE, visit.get("visit:os"));
    assertEquals(app.getPackageName(), visit.get("visit:app"));
    assertEquals(Locale.getDefault().toLanguageTag(), visit.get("visit:locale"));

    sdk.setIsContextInfoTrackingEnabled(false);
    assertFalse(sdk.getIsContextInfoTrackingEnabled());
    visit = visitOfNextEvent();
    for (String key : CONTEXT_INFO) {
      assertFalse(key, visit.containsKey("visit:" + key));
    }
    // The visitor id is not context info, so it stays.
    assertEquals(AD_ID, visit.get("visit:visitorid"));
  }

  @Test
  public void switchesKeepTheirStateInTheNextSdkInstance() throws Exception {
    initializeVerified(VERIFIED);
    sdk.setIsAAIDTrackingEnabled(false);
    sdk.setIsLocationTrackingEnabled(false);
    sdk.setIsContextInfoTrackingEnabled(false);

    // A new process: the SDK starts from nothing but the preferences file is kept.
    stopBackend();
    startBackend();
    // This initialize is expected to read the three switches back from the kept preferences.
    sdk.initialize(app, VERIFIED, true);
    assertFalse(sdk.getIsAAIDTrackingEnabled());
    assertFalse(sdk.getIsLocationTrackingEnabled());
    assertFalse(sdk.getIsContextInfoTrackingEnabled());
  }

  @Test
  public void metricsReportsAreSentAsHeartbeatsOnceTheIntervalIsDue() throws Exception {
    initializeVerified(VERIFIED);
    PreferenceStore preferences = Ixleza.container.getPreferences();
    // Offline for a while, seen by the network monitor begun on verification.
    Network network = ShadowNetwork.newInstance(1);
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    // Each registered callback sees an outage of about 200 ms.
    for (NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      callback.onLost(network);
      Thread.sleep(200);
      callback.onAvailable(network);
    }
    // Queues a storage error for the reports.
    Ixleza.container.getMetrics().enqueue(new KeeperError.SaveFailure("disk full"));

    // The first successful send only records the time; four hours later the reports are due.
    await(() -> preferences.getMetricTime(0L) > 0L);
    // Three hours after the recorded time, no heartbeat is sent.
    preferences.putMetricTime(System.currentTimeMillis() - 3 * 3_600_000L);
    visitOfNextEvent();
    Thread.sleep(500);
    assertTrue(received("heartbeat").isEmpty());

    // At five hours the reports are due, and the next send brings three heartbeat events.
    preferences.putMetricTime(System.currentTimeMillis() - 5 * 3_600_000L);
    sdk.trackEmptyCart();
    await(() -> received("heartbeat").size() == 3);
    Map<Object, Object> reports = new HashMap<>();
    // The reports arrive as separate events, so their attributes are merged into one map.
    received("heartbeat").forEach(reports::putAll);
    assertTrue(Long.parseLong((String) reports.get("device:offlineduration")) >= 200L);
    assertEquals("true", reports.get("device:maidaccess"));
    // This test never grants the location permission.
    assertEquals("false", reports.get("device:locationaccess"));
    assertTrue(((String) reports.get("user:sdkerrors")).contains("SaveFailure: disk full"));
    assertEquals("true", reports.get("optout:maidtracking"));
    // The reported metrics start again from nothing.
    assertEquals(0L, preferences.getNetworkState(0L));
    assertEquals("[]", preferences.getSdkErrors("[]"));
  }

  @Test
  public void storageErrorsAreSentAsErrorEvents() {
    initializeVerified(VERIFIED);
    // The same kind of error is expected as one error event, with its type and message in separate
    // attributes.
    Ixleza.container.getMetrics().enqueue(new KeeperError.SaveFailure("disk full"));

    await(() -> received("mobile sdk error").size() == 1);
    Map<?, ?> error = received("mobile sdk error").get(0);
    assertEquals("SaveFailure", error.get("error:type"));
    assertEquals("disk full", error.get("error:message"));
  }
}
