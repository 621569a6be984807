/*
 * Public entry point of the tracking SDK: a lazily created singleton whose static state
 * (container, postman, event store, verifier and initialized flag) is shared by every caller.
 * initialize builds that state once under a class lock, then on every call sends the website id
 * for verification. The verification callback starts or stops the postman depending on the status
 * it receives. Each track method checks isTrackingAllowed and validates its arguments with
 * areAllPresent. It then either hands a TrackingEvent to the postman or, while no postman exists,
 * buffers the event in pendingEvents, which initPostman hands over. Setters and getters forward to
 * the container's tracker, session store and flush scheduler.
 */
package co.ixleza.sdk;

import android.content.Context;

import co.ixleza.sdk.di.ServiceLocatorImpl;
import co.ixleza.sdk.models.TrackingEvent;
import co.ixleza.sdk.models.TrackingEvent.AddToCart;
import co.ixleza.sdk.models.TrackingEvent.EmptyCart;
import co.ixleza.sdk.models.TrackingEvent.LoggedIn;
import co.ixleza.sdk.models.TrackingEvent.Purchase;
import co.ixleza.sdk.models.TrackingEvent.ScreenView;
import co.ixleza.sdk.models.TrackingEvent.SelectSku;
import co.ixleza.sdk.models.TrackingEvent.ViewCategory;
import co.ixleza.sdk.models.TrackingEvent.ViewItem;
import co.ixleza.sdk.models.TrackingEvent.ViewSearch;
import co.ixleza.sdk.other.log.LogLevel;
import co.ixleza.sdk.postman.Postman;
import co.ixleza.sdk.postman.verification.VerificationDispatcher;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

/**
 * The entry point of the mobile SDK. To get an instance use the method {@link
 * Ixleza#getInstance()}.
 */
public class Ixleza {

  /**
   * Database name given to ServiceLocatorImpl when the container is first built.
   */
  private static final String DB_NAME = "IXLEZA.DB";
  /**
   * Formatted by reportUntrackedEvent with an event name such as "Purchase".
   */
  private static final String UNTRACKED_EVENT_MESSAGE =
      "Unfortunately, event \"%s\" hasn't been tracked since you have provided a nullable parameter or a not valid one.";
  private static final String MIN_VERSION_MESSAGE =
      "Current device's Android version is lower than Ixleza SDK's minimum"
          + " deployment target (Android 5.0). Tracking is disabled for current"
          + " device. Please, consider updating your project's minimum deployment"
          + " target to Android 5.0 (API level 21).";
  /**
   * Logged at DEBUG when a call finds no container or postman, and also by initContainer and
   * initVerifier when they skip building because the state already exists.
   */
  protected static final String NOT_INITIALIZED_MESSAGE =
      "You must call Ixleza.initialize() function first.";
  public static final String sdkVersion = SdkConstants.SDK_VERSION_NAME;
  /**
   * Single-thread executor handed to the Postman, so tasks submitted to it run one at a time in
   * submission order.
   */
  static ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * These are static and volatile, so values written during initialize on one thread are seen by
   * tracking calls on other threads.
   */
  protected static volatile EventLogger postman;
  protected static volatile ServiceLocator container;
  protected static volatile EventStore eventStore;
  protected static volatile boolean initialized = false;
  /**
   * Holds events tracked before the postman exists; the buffer is capped at ten by dropping the
   * oldest, and initPostman hands it over and clears it.
   */
  protected List<TrackingEvent> pendingEvents = new ArrayList<>();
  /**
   * Stays null until initVerifier or setDependencies sets it; while it is null, isTrackingAllowed
   * lets every call through.
   */
  private static EventDispatcher verifier;
  private static Ixleza instance;

  protected Ixleza() {}

  /**
   * Reads container without a null check, so it relies on initContainer having run first; a null
   * context only logs and a null tracker is skipped.
   */
  private static void initAdvertisingId(Context context) {
    if (context != null) {
      TrackingController tracker = container.getTracker();
      if (tracker != null) {
        tracker.initAdvertisingId(context);
      }
    } else {
      Logger.Companion.log("Context is null", null);
    }
  }

  /**
   * Builds a VerificationDispatcher over the visit service only when a container exists and no
   * verifier was set yet, for instance through setDependencies; otherwise it logs. A null visit
   * service leaves verifier null.
   */
  private static void initVerifier() {
    if (container == null || verifier != null) {
      Logger.Companion.log(NOT_INITIALIZED_MESSAGE, LogLevel.DEBUG);
    } else {
      VisitService visitService = container.getVisitService();
      if (visitService != null) {
        verifier = new VerificationDispatcher(visitService);
      }
    }
  }

  /**
   * Creates the instance on the first call and returns that same object afterwards.
   */
  public static Ixleza getInstance() {
    if (instance == null) {
      instance = new Ixleza();
    }
    return instance;
  }

  /**
   * Replaces postman, verifier and container directly. eventStore and initialized are left alone,
   * so a later initialize still runs setup only if initialized is false.
   */
  void setDependencies(
      EventLogger eventLogger, EventDispatcher verifier, ServiceLocator container) {
    postman = eventLogger;
    Ixleza.verifier = verifier;
    Ixleza.container = container;
  }

  /**
   * Asks the container for a session store sized by getVisitDuration, which is 30 until a postman
   * exists; it returns null before initialization.
   */
  protected SessionStore getVisitStore() {

    return (container == null
        ? null
        : container.getSessionStore(getVisitDuration().intValue()));
  }

  /**
   * Returns false as written, so every caller proceeds as on a supported device.
   */
  protected static boolean isUnsupportedDevice() {
    return false;
  }

  /**
   * Returns true when there is no verifier, or when the website id is pre-verified (no answer yet)
   * or verified. Tracking methods and setters go ahead only when this is true.
   */
  protected static boolean isTrackingAllowed() {
    if (isUnsupportedDevice()) {
      return false;
    }
    if (verifier == null) {
      return true;
    } else {
      return verifier.getLastResponse().isPreverified() || verifier.getLastResponse().isVerified();
    }
  }

  /**
   * Reports the tracker's flag, or false when tracking is blocked or the container is missing.
   */
  public boolean getIsAAIDTrackingEnabled() {
    if (isTrackingAllowed() && container != null) {
      return container.getTracker().isTrackingEnabled();
    }
    return false;
  }

  public boolean getIsContextInfoTrackingEnabled() {
    if (isTrackingAllowed() && container != null && getVisitStore() != null) {
      return getVisitStore().hasConsent();
    }
    return false;
  }

  /**
   * Copies the website id held by the visit store into the SDK context; it depends on instance and
   * its visit store being non-null.
   */
  private static void syncPostmanQueue() {
    SdkContext sdkContext = container.getSdkContext();
    WebsiteId websiteId = instance.getVisitStore().getAction();
    if ((sdkContext != null) && (websiteId != null)) {
      sdkContext.setAction(websiteId);
    }
  }

  /**
   * Returns whether the device is unsupported, and only in that case syncs the website id when
   * preferences report the version is not lower. A true result makes the Verified branch return
   * before starting the postman.
   */
  private static boolean checkVerifiedAndSync() {
    boolean isInvalid = isUnsupportedDevice();
    if (container != null && isInvalid) {
      PreferenceStore pref = container.getPreferences();
      if (pref != null && !pref.isLowerVersion()) {
        syncPostmanQueue();
      }
    }
    return isInvalid;
  }

  /**
   * Location tracking counts as enabled only while a flush scheduler exists and reports that it is
   * running.
   */
  public boolean getIsLocationTrackingEnabled() {
    if (isTrackingAllowed() && container != null) {
      FlushScheduler flushScheduler = container.getFlushScheduler();
      return flushScheduler != null && flushScheduler.isRunning();
    }
    return false;
  }

  public LogLevel getLogLevel() {
    return Logger.getLevel();
  }

  /**
   * Boxes DEFAULT_VISIT_DURATION (30) until the postman exists, then defers to the postman.
   */
  public Integer getVisitDuration() {
    return (postman == null
        ? Integer.valueOf(SdkConstants.DEFAULT_VISIT_DURATION)
        : postman.getVisitDuration());
  }

  public void initialize(
      Context context, final long websiteId, final boolean testMode) {
    final WebsiteId newWebsiteId = new WebsiteId(websiteId);
    // Applied on every call, including calls after initialization already happened.
    ApiEndpoints.setTestMode(testMode);
    if (!initialized) {
      // Order matters: the container must exist before the other steps read it, and the verifier
      // must exist before initPostman passes it to the Postman.
      synchronized (Ixleza.class) {
        initContainer(context);
        initVerifier();
        if (!isUnsupportedDevice()) {
          initAdvertisingId(context);
          initPostman(pendingEvents);
          initLocation(context);
        }
        // Set even if some steps were skipped; nothing here resets it, so setup is not retried by
        // later calls.
        initialized = true;
      }
    }
    // The callback receives the verification status and the attribute set returned for this
    // website id and SDK version.
    verifier.sendActionAsync(
        newWebsiteId,
        SdkConstants.SDK_VERSION_NAME,
        (responseType, attrs) -> {
          // The website id is recorded in the visit store for every status, before the status is
          // acted on.
          getVisitStore().setCurrentAction(newWebsiteId);
          // On Verified the postman begins collecting, starts and flushes, then the returned
          // attributes become the event store's pending set.
          if (VerificationStatus.Verified.INSTANCE.equals(responseType)) {
            if (checkVerifiedAndSync()) return Unit.INSTANCE;
            if (postman != null) {
              postman.startCollecting();
              postman.start();
              postman.flush();
            }
            if (eventStore != null) {
              eventStore.setPendingSet(attrs);
            }
          } else if (VerificationStatus.Unverified.INSTANCE.equals(responseType)
              || VerificationStatus.Inactive.INSTANCE.equals(responseType)) {
            // Reached for Unverified or Inactive; stopping the postman and cancelling its timer
            // halts sending, and a message is logged.
            if (postman != null) {
              postman.stop();
              postman.cancelTimer();
            }
            Logger.Companion.log(
                true, "Website ID isn't verified or activated.");
          }
          // Any other status only records the website id.
          return Unit.INSTANCE;
        });
  }

  /**
   * Ignored while tracking is blocked; before initialization it only logs.
   */
  public void setIsAAIDTrackingEnabled(boolean isEnabled) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (container != null) {
      TrackingController tracker = container.getTracker();
      if (tracker != null) {
        tracker.setTrackingEnabled(isEnabled);
      }
    } else {
      Logger.Companion.log(NOT_INITIALIZED_MESSAGE, LogLevel.DEBUG);
    }
  }

  /**
   * Unlike the other setters, this one does not consult isTrackingAllowed. Before initialization
   * it returns without logging.
   */
  public void setIsContextInfoTrackingEnabled(boolean isEnabled) {
    SessionStore sessionStore = getVisitStore();
    if (container == null || sessionStore == null) {
      return;
    }
    sessionStore.setConsent(isEnabled);
  }

  /**
   * Same guard and logging as the advertising-id setter, applied to the flush scheduler.
   */
  public void setIsLocationTrackingEnabled(boolean isEnabled) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (container != null) {
      FlushScheduler flushScheduler = container.getFlushScheduler();
      if (flushScheduler != null) {
        flushScheduler.setEnabled(isEnabled);
      }
    } else {
      Logger.Companion.log(NOT_INITIALIZED_MESSAGE, LogLevel.DEBUG);
    }
  }

  public void setLogLevel(LogLevel logLevel) {
    Logger.setLevel(logLevel);
  }

  /**
   * A null or empty product string is reported as untracked instead of being sent.
   */
  public void trackAddToCart(String product) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (areAllPresent(product)) {
      sendEvent(new AddToCart(product));
    } else {
      reportUntrackedEvent("AddToCart");
    }
  }

  /**
   * Takes no input, so the shared EmptyCart instance is sent without validation.
   */
  public void trackEmptyCart() {
    if (!isTrackingAllowed()) {
      return;
    }
    sendEvent(EmptyCart.INSTANCE);
  }

  /**
   * Existing-login variants always use EMAIL with auto-link false; the hashed variant marks the
   * identifier as already hashed.
   */
  public void trackExistingLoggedIn(String email) {
    trackExistingLoggedInEvent(email, false);
  }

  public void trackHashedExistingLoggedIn(String email) {
    trackExistingLoggedInEvent(email, true);
  }

  /**
   * Both login variants pass auto-link false; only trackPurchase sends a LoggedIn with true.
   */
  public void trackHashedLoggedIn(String email, LoginMethod loginMethod) {
    trackLoggedInEvent(email, loginMethod, true, false);
  }

  public void trackLoggedIn(String email, LoginMethod loginMethod) {
    trackLoggedInEvent(email, loginMethod, false, false);
  }

  public void trackPurchase(Order order) {
    if (!isTrackingAllowed()) {
      return;
    }
    // A null order is reported before any getter is called on it.
    if (order == null) {
      reportUntrackedEvent("Purchase");
      return;
    }
    // areAllPresent rejects only null or an empty toString, so emptiness of the product list is
    // checked separately.
    boolean areProductsPresent =
        (areAllPresent(order.getProducts()) && !order.getProducts().isEmpty());
    // Starts false, so an invalid product list also fails the price check.
    boolean arePricesPresent = false;
    if (areProductsPresent) {
      for (Product product : order.getProducts()) {
        // Every product needs a price, product id, quantity and SKU id; the loop stops at the
        // first gap.
        arePricesPresent = areAllPresent(
            product.getPrice(),
            product.getProductId(),
            product.getQuantity(),
            product.getSkuId());
        if (!arePricesPresent) {
          break;
        }
      }
    }
    // Matters only when prices are present, since areProductsValid needs both. Zero values pass:
    // price 0.0 with quantity 0 is valid, while price -1.0 fails.
    boolean areNumbersPresent = true;
    if (arePricesPresent) {
      for (Product product : order.getProducts()) {
        areNumbersPresent =
            (product.getPrice() >= 0.0D && product.getQuantity() >= 0L);
        if (!areNumbersPresent) {
          break;
        }
      }
    }
    boolean areProductsValid = (arePricesPresent && areNumbersPresent);
    // The customer must exist and have both an email and a phone.
    boolean isCustomerValid =
        areAllPresent(order.getCustomer()).booleanValue()
            && areAllPresent(
                    order.getCustomer().getEmail(), order.getCustomer().getPhone())
                .booleanValue();
    // Presence is checked before the comparisons, and && stops at the first false, so unboxing
    // happens only on non-null values. The discount may be null, but otherwise it must be at least
    // zero, like shipping, tax and amount.
    boolean isInvoiceValid =
        areAllPresent(order.getInvoice()).booleanValue()
            && areAllPresent(
                    order.getInvoice().getAmount(),
                    order.getInvoice().getCurrency(),
                    order.getInvoice().getShipping(),
                    order.getInvoice().getTax())
                .booleanValue()
            && (order.getInvoice().getTotalDiscount() == null
                || order.getInvoice().getTotalDiscount() >= 0.0D)
            && order.getInvoice().getShipping() >= 0.0D
            && order.getInvoice().getTax() >= 0.0D
            && order.getInvoice().getAmount() >= 0.0D;
    // The goal and the order id must both be present.
    boolean areGoalAndOrderIdValid =
        areAllPresent(order.getGoal(), order.getOrderId());
    if (isCustomerValid
        && isInvoiceValid
        && areProductsValid
        && areGoalAndOrderIdValid) {
      // After all four checks pass, a LoggedIn for the customer's email (EMAIL, the customer's
      // hashed flag, auto-link true) is sent as a pair with the Purchase, LoggedIn first.
      Purchase purchase = new Purchase(order);
      sendEventPair(
          new LoggedIn(
              order.getCustomer().getEmail(),
              LoginMethod.EMAIL,
              order.getCustomer().isHashed,
              true),
          purchase);
    } else {
      reportUntrackedEvent("Purchase");
    }
  }

  /**
   * Only the URL is validated; screenType is passed to EventNameSanitizer.sanitize as given.
   */
  public void trackScreenView(URL url, ScreenType screenType) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (areAllPresent(url).booleanValue()) {
      sendEvent(
          new ScreenView(
              url.toString(), EventNameSanitizer.sanitize(screenType)));
    } else {
      reportUntrackedEvent("ScreenView");
    }
  }

  /**
   * Both ids are required.
   */
  public void trackSelectSku(String itemId, String itemSku) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (areAllPresent(itemId, itemSku).booleanValue()) {
      sendEvent(new SelectSku(itemId, itemSku));
    } else {
      reportUntrackedEvent("SelectSku");
    }
  }

  /**
   * The group, its title, URL and item ids must be present, and the item list must be non-empty.
   */
  public void trackViewCategory(ProductCategory productGroup) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (productGroup != null
        && areAllPresent(
                productGroup.getTitle(),
                productGroup.getUrl(),
                productGroup.getItemIds())
            .booleanValue()
        && !productGroup.getItemIds().isEmpty()
        && areAllPresent(productGroup.getItemIds()).booleanValue()) {
      sendEvent(new ViewCategory(productGroup));
    } else {
      reportUntrackedEvent("ViewCategory");
    }
  }

  public void trackViewItem(String itemId, String itemSku) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (areAllPresent(itemId, itemSku).booleanValue()) {
      sendEvent(new ViewItem(itemId, itemSku));
    } else {
      reportUntrackedEvent("ViewItem");
    }
  }

  /**
   * Validates like trackViewCategory but sends a ViewSearch.
   */
  public void trackViewSearch(ProductCategory results) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (results != null
        && areAllPresent(
                results.getTitle(), results.getUrl(), results.getItemIds())
            .booleanValue()
        && !results.getItemIds().isEmpty()
        && areAllPresent(results.getItemIds()).booleanValue()) {
      sendEvent(new ViewSearch(results));
    } else {
      reportUntrackedEvent("ViewSearch");
    }
  }

  /**
   * Builds the container only from a non-null context when none exists yet. Its lock on
   * ServiceLocatorImpl.class is taken while initialize holds the Ixleza.class lock.
   */
  private static void initContainer(Context context) {
    if (container != null || context == null) {
      Logger.Companion.log(NOT_INITIALIZED_MESSAGE, LogLevel.DEBUG);
    } else {
      synchronized (ServiceLocatorImpl.class) {
        container = new ServiceLocatorImpl(context, DB_NAME);
      }
    }
  }

  /**
   * Hands the buffered events to the new postman, then clears the buffer so the same list is not
   * handed over twice.
   */
  private static void initPostman(List<TrackingEvent> events) {
    eventStore = container.getEventStore();
    postman = new Postman(container, executor, verifier, eventStore);
    postman.logEvents(events);
    events.clear();
  }

  private static void initLocation(Context context) {
    FlushScheduler flushScheduler = container.getFlushScheduler();
    if (flushScheduler != null && context != null) {
      flushScheduler.start(context);
    }
  }

  /**
   * With ten events buffered, an eleventh removes the oldest first, leaving ten.
   */
  private void sendEvent(TrackingEvent trackingEvent) {
    if (postman != null) {
      Logger.Companion.debug("Log \"" + trackingEvent.name() + "\" from user", null);
      postman.logEvent(trackingEvent, null);
    } else {
      if (pendingEvents.size() > 9) {
        pendingEvents.remove(0);
      }
      pendingEvents.add(trackingEvent);
      Logger.Companion.log(NOT_INITIALIZED_MESSAGE, LogLevel.DEBUG);
    }
  }

  /**
   * Passes both events to the postman in one call. When buffering, each event is added with the
   * drop-oldest rule, so a pair added to a full buffer of ten evicts the two oldest.
   */
  private void sendEventPair(
      TrackingEvent trackingEvent, TrackingEvent trackingEvent1) {
    if (postman != null) {
      Logger.Companion.debug("Log \"" + trackingEvent.name() + "\" from user", null);
      postman.logEvent(trackingEvent, trackingEvent1);
    } else {
      if (pendingEvents.size() > 9) {
        pendingEvents.remove(0);
      }
      pendingEvents.add(trackingEvent);
      if (pendingEvents.size() > 9) {
        pendingEvents.remove(0);
      }
      pendingEvents.add(trackingEvent1);
      Logger.Companion.log(NOT_INITIALIZED_MESSAGE, LogLevel.DEBUG);
    }
  }

  /**
   * Only the identifier is validated; the method is fixed to EMAIL.
   */
  private void trackExistingLoggedInEvent(
      String identifier, boolean isHashedEmail) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (areAllPresent(identifier).booleanValue()) {
      sendEvent(
          new LoggedIn(identifier, LoginMethod.EMAIL, isHashedEmail, false));
    } else {
      reportUntrackedEvent("Existing LoggedIn");
    }
  }

  private void trackLoggedInEvent(
      String identifier,
      LoginMethod loginMethod,
      boolean isHashed,
      boolean isAutoLinked) {
    if (!isTrackingAllowed()) {
      return;
    }
    if (areAllPresent(identifier, loginMethod).booleanValue()) {
      sendEvent(
          new LoggedIn(identifier, loginMethod, isHashed, isAutoLinked));
    } else {
      reportUntrackedEvent("LoggedIn");
    }
  }

  /**
   * Sends the same text to both the error log and the general log.
   */
  protected void reportUntrackedEvent(String eventName) {
    String errorMessage = String.format(UNTRACKED_EVENT_MESSAGE, eventName);
    Logger.Companion.error(errorMessage, null);
    Logger.Companion.log(true, errorMessage);
  }

  /**
   * Returns false at the first argument that is null or has an empty toString, and true when there
   * are no arguments; ("a", "") gives false and ("a", 5) gives true.
   */
  private static Boolean areAllPresent(Object... params) {
    for (Object param : params) {
      if (param == null || param.toString().isEmpty()) {
        return Boolean.FALSE;
      }
    }
    return Boolean.TRUE;
  }
}
