package com.zalrenex.newrelic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.analytics.AnalyticsControllerImpl;
import com.newrelic.agent.android.analytics.AnalyticsEvent;
import com.newrelic.com.google.gson.JsonObject;
import com.zalrenex.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewRelicModuleTest {

    @Test
    public void agentReceivesWhatJsRecords() {
        try (ExampleHost host = new ExampleHost()) {
            NewRelicModule.initializeWithApplicationToken("TEST-TOKEN", host.context);
            NewRelicModule module = (NewRelicModule) host.modules(new NewRelicPackage()).get(0);
            module.setUserId("user-42");
            module.setAttribute("store", "1234");
            module.setAttribute("channel", "app");
            module.removeAttribute("channel");
            module.recordCustomEvent("Checkout", JavaOnlyMap.of("items", 3.0));
            module.recordBreadcrumb("cartOpened", JavaOnlyMap.of("screen", "Cart"));
            module.startInteraction("LoadCart", host.promise());
            module.stopInteraction((String) host.answers.get(0));
            module.recordError("TypeError", "x is undefined", "Cart.js:12",
                    JavaOnlyMap.of("screen", "Cart", "exceptionName", "extra"));

            assertTrue(NewRelic.isStarted());
            assertFalse(FeatureFlag.featureEnabled(FeatureFlag.DefaultInteractions));
            AnalyticsControllerImpl analytics = AnalyticsControllerImpl.getInstance();
            assertEquals("user-42", analytics.getAttribute("userId").getStringValue());
            assertEquals("1234", analytics.getAttribute("store").getStringValue());
            assertNull(analytics.getAttribute("channel"));
            assertEquals(3.0, event(analytics, "Checkout").get("items").getAsDouble(), 0);
            assertEquals("Cart", event(analytics, "MobileBreadcrumb").get("screen").getAsString());
            assertEquals("LoadCart", event(analytics, "Mobile").get("name").getAsString());
            JsonObject error = event(analytics, "MobileHandledException");
            assertEquals("TypeError", error.get("exceptionName").getAsString());
            assertEquals("Cart", error.get("screen").getAsString());
            assertNotNull(error.get("handledExceptionUuid"));
        }
    }

    private static JsonObject event(AnalyticsControllerImpl analytics, String eventType) {
        for (AnalyticsEvent event : analytics.getEventManager().getQueuedEvents()) {
            if (event.getEventType().equals(eventType)) {
                return event.asJsonObject();
            }
        }
        throw new AssertionError("no " + eventType + " event");
    }
}
