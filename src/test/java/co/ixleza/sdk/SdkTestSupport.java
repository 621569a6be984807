package co.ixleza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backendstub.BackendStub;
import co.ixleza.sdk.other.log.LogLevel;
import devicestub.AdvertisingIdService;
import co.ixleza.sdk.postman.Postman;
import co.ixleza.sdk.postman.keeper.EventKeeper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the back end stand-in, points the SDK at it and gives every test a fresh SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
  protected static final long VERIFIED = 1001L;
  protected static final long WITH_RULES = 1002L;
  protected static final long INACTIVE = 1003L;
  protected static final long UNKNOWN = 9999L;
  protected static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

  protected BackendStub backend;
  protected Application app;
  protected Ixleza sdk;

  @Before
  public void startBackend() throws Exception {
    backend = BackendStub.start(0, BackendStub.defaultRegister());
    System.setProperty(ApiEndpoints.BACKEND_PROPERTY, backend.authority());
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).setComponentNameAndServiceForBindService(
        AdvertisingIdService.COMPONENT, new AdvertisingIdService(AD_ID, false));
    // The SDK keeps its parts in statics: each test starts from none.
    Ixleza.initialized = false;
    Ixleza.container = null;
    Ixleza.postman = null;
    Ixleza.eventStore = null;
    sdk = Ixleza.getInstance();
    sdk.setDependencies(null, null, null);
    sdk.pendingEvents.clear();
    SharedPreferenceStore.instance = new SharedPreferenceStore(app);
    if (EventTracker.instance != null) {
      EventTracker.instance.clear();
    }
    Logger.setLevel(LogLevel.INFO);
    ShadowLog.clear();
  }

  @After
  public void stopBackend() throws InterruptedException {
    if (Ixleza.postman != null) {
      Ixleza.postman.cancelTimer();
    }
    if (Ixleza.container != null) {
      Ixleza.container.getDatabase().close();
    }
    // A send still under way ends here: cut off, it would be retried against the next test's
    // back end.
    int sent;
    do {
      sent = backend.events(VERIFIED).size();
      Thread.sleep(500);
    } while (sent != backend.events(VERIFIED).size());
    backend.stop();
  }

  /**
   * Initializes with a verified website id, waits for the verification and then sends every
   * second instead of every minute.
   */
  protected void initializeVerified(long websiteId) {
    sdk.initialize(app, websiteId, true);
    sendEverySecondOnceVerified();
  }

  public void sendEverySecondOnceVerified() {
    Postman postman = (Postman) Ixleza.postman;
    await(() -> postman.getFuture() != null
        && ((EventKeeper) Ixleza.container.getDatabase()).getState() == SdkState.INITIALIZED);
    postman.setRepeatSeconds(1);
    postman.cancelTimer();
    postman.start();
  }

  /** The events the back end has, each once (a batch may be sent again), in sequence order. */
  protected List<Map<String, Object>> received(long websiteId) {
    Map<String, Map<String, Object>> bySequence = new TreeMap<>(Comparator.comparingLong(Long::parseLong));
    for (Map<String, Object> event : backend.events(websiteId)) {
      bySequence.putIfAbsent((String) event.get("sequenceid"), event);
    }
    return new ArrayList<>(bySequence.values());
  }

  protected List<String> namesReceived(long websiteId) {
    List<String> names = new ArrayList<>();
    for (Map<String, Object> event : received(websiteId)) {
      names.add((String) event.get("name"));
    }
    return names;
  }

  protected boolean logged(String text) {
    return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
  }

  /** Waits up to 20 s, running the main looper meanwhile. */
  protected static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met in time");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
