/*
 * Bridges JavaScript calls to the New Relic Android agent. The static
 * initializeWithApplicationToken sets a 300-second event buffer time and disables default
 * interactions, and only then starts the agent with the token. Each React method forwards its
 * arguments to the matching NewRelic call and writes a debug log line. startInteraction returns
 * the agent's interaction ID through a promise so JavaScript can later pass it to stopInteraction.
 * recordError turns a handled error into a custom event tagged with a fresh UUID.
 */
package com.zalrenex.newrelic;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NewRelicModule extends ReactContextBaseJavaModule {
  private static final String TAG = "NewRelicModule";
  /**
   * 5 × 60 = 300 seconds of event buffering.
   */
  private final static int MAX_EVENT_BUFFER_TIME_IN_SECONDS = 5 * 60;

  /**
   * Both settings are applied before start(context), so the agent starts with them.
   */
  public static void initializeWithApplicationToken(final String applicationToken, final Context context) {
    NewRelic.setMaxEventBufferTime(MAX_EVENT_BUFFER_TIME_IN_SECONDS);
    NewRelic.disableFeature(FeatureFlag.DefaultInteractions);
    NewRelic
      .withApplicationToken(applicationToken)
      .start(context);
    Log.i(TAG, "NewRelic native bridge initialized");
  }

  NewRelicModule(ReactApplicationContext context) {
    super(context);
  }

  @ReactMethod
  public void setUserId(String userId) {
    NewRelic.setUserId(userId);
    Log.d(TAG, String.format("NewRelic set user ID: %s", userId));
  }

  @ReactMethod
  public void recordCustomEvent(String eventType, ReadableMap eventAttributes) {
    NewRelic.recordCustomEvent(eventType, eventAttributes.toHashMap());
    // toHashMap is called a second time only to build the log text.
    Log.d(TAG, String.format("NewRelic event: %s %s", eventType, eventAttributes.toHashMap().toString()));
  }

  @ReactMethod
  public void recordBreadcrumb(String name, ReadableMap breadCrumbAttributes) {
    NewRelic.recordBreadcrumb(name, breadCrumbAttributes.toHashMap());
    Log.d(TAG, String.format("NewRelic breadcrumb: %s %s", name, breadCrumbAttributes.toHashMap().toString()));
  }

  @ReactMethod
  public void startInteraction(String actionName, Promise promise) {
    // The ID is resolved to JavaScript, which must keep it and hand it to stopInteraction to end
    // this interaction.
    String interactionId = NewRelic.startInteraction(actionName);
    Log.d(TAG, String.format("NewRelic started interaction %s (id = %s)", actionName, interactionId));
    promise.resolve(interactionId);
  }

  @ReactMethod
  public void stopInteraction(String interactionId) {
    NewRelic.endInteraction(interactionId);
    Log.d(TAG, String.format("NewRelic manually stopped interaction: %s", interactionId));
  }

  @ReactMethod
  public void setAttribute(String name, String value) {
    NewRelic.setAttribute(name, value);
    Log.d(TAG, String.format("NewRelic set attribute %s = %s", name, value));
  }

  @ReactMethod
  public void removeAttribute(String name) {
    NewRelic.removeAttribute(name);
    Log.d(TAG, String.format("NewRelic removed attribute %s", name));
  }

  @ReactMethod
  public void recordError(String exceptionName, String exceptionMessage, String exceptionLocation, ReadableMap extras) {
    // A new random UUID per call makes each recorded error a separate event, even when two errors
    // carry identical details.
    String id = UUID.randomUUID().toString();
    // The extras are copied into a mutable map; the four keys put next overwrite any extras entry
    // with the same name.
    Map<String, Object> attr = new HashMap<>(extras.toHashMap());
    attr.put("handledExceptionUuid", id);
    attr.put("exceptionName", exceptionName);
    attr.put("exceptionLocation", exceptionLocation);
    attr.put("exceptionMessage", exceptionMessage);
    // Sent as a custom event of type MobileHandledException, not through the agent's crash
    // reporting.
    NewRelic.recordCustomEvent("MobileHandledException", attr);
    Log.d(TAG, String.format("NewRelic sent handled exception %s", attr.toString()));
  }

  @Override
  public String getName() {
    // JavaScript sees this module as NewRelicAgent, not by its class name.
    return "NewRelicAgent";
  }
}
