/*
 * Shared constants for HTTP status handling, event type strings, request parameter keys, timeouts
 * and durations, plus the display and API name pairs that EventType's constants read when the
 * class loads. Most are plain values; only the IntRange and Pair fields sit behind getters.
 */
package co.ixleza.sdk;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * Constants of the SDK
 */
public final class SdkConstants {

  public static final long RETRY_DELAY_SECONDS = 60;
  public static final long RETRY_DELAY_MS = 5000L;
  public static final int HTTP_OK = 200;
  public static final int HTTP_NOT_FOUND = 404;
  public static final int HTTP_SERVER_ERROR = 500;
  /**
   * Ten of these literals are repeated as the second element of the pairs below instead of being
   * referenced, so changing one here means changing its pair too. END_VISIT_TYPE, HEARTBEAT_TYPE
   * and ERROR_TYPE have no pair.
   */
  public static final String PAGEVIEW_TYPE = "pageview";
  public static final String VISIT_TYPE = "visit";
  public static final String VIEW_ITEM_TYPE = "view item";
  public static final String ADD_TO_CART_TYPE = "add to cart";
  public static final String END_VISIT_TYPE = "endvisit";
  public static final String EMPTY_CART_TYPE = "empty_cart";
  public static final String VIEW_CATEGORY_TYPE = "view category";
  public static final String USER_TYPE = "user";
  public static final String SELECT_SKU_TYPE = "select_sku";
  public static final String VIEW_SEARCH_TYPE = "view search";
  public static final String CONVERSION_TYPE = "conversion";
  public static final String HEARTBEAT_TYPE  = "heartbeat";
  public static final String ERROR_TYPE = "mobile sdk error";
  public static final String TRACK_PATH = "v2/track";
  public static final int TRACK_SEED = 12345;
  public static final long MAX_SEQUENCE_VALUE = 1500000000000000L;
  /**
   * Matches the API level 21 stated in Ixleza's minimum-version message, so change both
   * together.
   */
  public static final int MIN_ANDROID_API = 21;
  /**
   * Exposed as Ixleza.sdkVersion and sent with every verification request.
   */
  public static final String SDK_VERSION_NAME = "1.0.8";
  /**
   * These key constants are all lowercase with no separators; DEFAULT_ZERO, placed among them, is
   * a value rather than a key.
   */
  public static final String SEQUENCE_ID_KEY = "sequenceid";
  public static final String PAGE_VIEW_ID_KEY = "pageviewid";
  public static final String MODE_KEY = "mode";
  public static final String DEFAULT_ZERO = "0";
  public static final String TEST_MODE_KEY = "testmode";
  public static final String SOURCE_KEY = "source";
  public static final String AGENT_KEY = "agent";
  public static final String CLIENT_TIMESTAMP_KEY = "clienttimestamp";
  public static final String VISIT_ID_KEY = "visitid";
  public static final String DEVICE_ID_KEY = "deviceid";
  public static final String DEVICE_KEY = "device";
  public static final String WEBSITE_ID_KEY = "websiteid";
  public static final String NAME_KEY = "name";
  public static final String ATTRIBUTES_KEY = "attributes";
  public static final String PRE_DB_INITIALIZED_KEY = "predatabaseinitialized";
  public static final String PRE_VERIFY_KEY = "preverify";
  public static final int CONNECT_TIMEOUT_MS = 3000;
  public static final int READ_TIMEOUT_MS = 3000;
  /**
   * Read as milliseconds, 600000 is 10 minutes and 14400000 is 4 hours.
   */
  public static final long VISIT_IDLE_MS = 600000L;
  public static final long MAX_VISIT_MS = 14400000L;
  /**
   * Used by Ixleza.getVisitDuration until a postman exists.
   */
  public static final int DEFAULT_VISIT_DURATION = 30;
  /**
   * IntRange includes both ends, so 500 and 599 are both inside.
   */
  private static final IntRange SERVER_ERROR_RANGE = new IntRange(500,599);
  private static final IntRange SUCCESS_RANGE = new IntRange(200,599);
  /**
   * Each pair holds the display name first and the API event type second.
   */
  private static final Pair<String, String> SCREEN_VIEW_PAIR = new Pair<>("Screen View","pageview");
  private static final Pair<String, String> START_VISIT_PAIR = new Pair<>("Start Visit","visit");
  private static final Pair<String, String> VIEW_ITEM_PAIR = new Pair<>("View Item","view item");
  private static final Pair<String, String> ADD_TO_CART_PAIR = new Pair<>("Add to Cart","add to cart");
  private static final Pair<String, String> EMPTY_CART_PAIR = new Pair<>("Empty Cart","empty_cart");
  private static final Pair<String, String> VIEW_CATEGORY_PAIR = new Pair<>("View Category","view category");
  private static final Pair<String, String> LOGGED_IN_PAIR = new Pair<>("Logged In","user");
  private static final Pair<String, String> SELECT_SKU_PAIR = new Pair<>("Select SKU","select_sku");
  private static final Pair<String, String> SEARCH_PAIR = new Pair<>("Search","view search");
  private static final Pair<String, String> CONVERSION_PAIR = new Pair<>("Conversion","conversion");

    /**
     * Each getter returns the same shared Pair instance on every call.
     */
    public static final Pair<String, String> getAddToCartPair() {
        return ADD_TO_CART_PAIR;
    }

    public static final Pair<String, String> getConversionPair() {
        return CONVERSION_PAIR;
    }

    public static final Pair<String, String> getEmptyCartPair() {
        return EMPTY_CART_PAIR;
    }

    public static final IntRange getErrorRange() {
        return SERVER_ERROR_RANGE;
    }

    public static final Pair<String, String> getLoggedInPair() {
        return LOGGED_IN_PAIR;
    }

    public static final Pair<String, String> getScreenViewPair() {
        return SCREEN_VIEW_PAIR;
    }

    public static final Pair<String, String> getSelectSkuPair() {
        return SELECT_SKU_PAIR;
    }

    public static final Pair<String, String> getStartVisitPair() {
        return START_VISIT_PAIR;
    }

    public static final IntRange getSuccessRange() {
        return SUCCESS_RANGE;
    }

    public static final Pair<String, String> getViewCategoryPair() {
        return VIEW_CATEGORY_PAIR;
    }

    public static final Pair<String, String> getViewItemPair() {
        return VIEW_ITEM_PAIR;
    }

    public static final Pair<String, String> getSearchPair() {
        return SEARCH_PAIR;
    }
}
