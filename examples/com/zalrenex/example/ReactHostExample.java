/*
 * Drives the bridge modules one at a time inside a single ExampleHost, so they all share its
 * context, resumed activity, mocked Arguments and proxy selector. Each section takes the first
 * module its package creates and calls that module's methods directly with Java-only maps and
 * arrays. Most sections end with print(host), which writes the collected answers and events and
 * then empties both lists, so the next section reads only its own. The last section borrows
 * SdkExample's back end and waits until the events have arrived before printing them.
 */
package com.zalrenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import co.ixleza.example.SdkExample;
import co.ixleza.sdk.rn.IxlezaPackage;
import co.ixleza.sdk.rn.IxlezaProvider;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.model.ChatEntity;
import com.salesforce.android.chat.core.model.ChatEntityField;
import com.salesforce.android.chat.core.model.ChatUserData;
import com.salesforce.android.chat.ui.ChatUIClient;
import com.zalrenex.live_chat_module.LiveChatModule;
import com.zalrenex.live_chat_module.LiveChatPackage;
import com.zalrenex.marketing_cloud_module.MarketingCloudModule;
import com.zalrenex.marketing_cloud_module.MarketingCloudPackage;
import com.zalrenex.module.AAPModule;
import com.zalrenex.module.AAPPackage;
import com.zalrenex.newrelic.NewRelicModule;
import com.zalrenex.newrelic.NewRelicPackage;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.analytics.AnalyticsAttribute;
import com.newrelic.agent.android.analytics.AnalyticsControllerImpl;
import com.newrelic.agent.android.analytics.AnalyticsEvent;

import devicestub.PaymentCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Plays the React Native host and JS for the bridge modules: creates them through their packages,
 * calls their @ReactMethod methods with JS values, and prints what they emit and answer.
 * Run: mvn -B -q test -pl app -am -Dtest=ReactHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to standard output, so the modules' log lines appear next
        // to the printed results; it is set before the host is built so that construction logs
        // too.
        ShadowLog.stream = System.out;
        // try-with-resources closes the host even when a section throws, which shuts down the
        // agent and undoes the static mocks and the replaced ProxySelector.
        try (ExampleHost host = new ExampleHost()) {
            marketingCloud(host);
            newRelic(host);
            aap(host);
            liveChat(host);
            ixleza(host);
        }
    }

    private void marketingCloud(ExampleHost host) {
        // get(0) relies on the module being the first one the package creates; any other type
        // there makes the cast throw ClassCastException.
        MarketingCloudModule module = (MarketingCloudModule) host.modules(new MarketingCloudPackage()).get(0);
        System.out.println(module.getName() + " constants: " + module.getConstants());
        // The emitted event goes through the host's RCTDeviceEventEmitter into host.events, which
        // print shows.
        module.sendEvent();
        print(host);
    }

    private void newRelic(ExampleHost host) {
        // The agent is started through the static call before the package creates the module,
        // using the host's context.
        NewRelicModule.initializeWithApplicationToken("EXAMPLE-TOKEN", host.context);
        NewRelicModule module = (NewRelicModule) host.modules(new NewRelicPackage()).get(0);
        module.setUserId("user-42");
        module.recordCustomEvent("Checkout", JavaOnlyMap.of("items", 3.0, "coupon", "SPRING"));
        module.recordBreadcrumb("cartOpened", JavaOnlyMap.of("screen", "Cart"));
        // The promise's resolve callback adds its value to host.answers.
        module.startInteraction("LoadCart", host.promise());
        // Reading the first answer as the interaction id works only because the previous section's
        // print emptied the list and the promise was settled before startInteraction returned.
        String interactionId = (String) host.answers.get(0);
        module.stopInteraction(interactionId);
        module.setAttribute("store", "1234");
        module.setAttribute("channel", "app");
        // Setting two attributes and removing one lets the agent listing below show whether the
        // removal reached the agent.
        module.removeAttribute("channel");
        module.recordError("TypeError", "x is undefined", "Cart.js:12", JavaOnlyMap.of("screen", "Cart"));
        System.out.println(module.getName() + " agent started: " + NewRelic.isStarted());
        // The agent's own analytics controller is read to show what the module calls left inside
        // the agent, not only what the module emitted.
        AnalyticsControllerImpl analytics = AnalyticsControllerImpl.getInstance();
        for (AnalyticsAttribute attribute : analytics.getUserAttributes()) {
            System.out.println("  agent attribute " + attribute.getName() + " = " + attribute.valueAsString());
        }
        // The collector's host is routed to a closed local port, so recorded events stay queued
        // here.
        for (AnalyticsEvent event : analytics.getEventManager().getQueuedEvents()) {
            System.out.println("  agent event " + event.asJsonObject());
        }
        print(host);
    }

    private void aap(ExampleHost host) {
        // The NFC feature is switched on before the module is created and the default adapter is
        // looked up.
        shadowOf(host.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        AAPModule module = (AAPModule) host.modules(new AAPPackage()).get(0);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(host.context));
        adapter.setEnabled(true);
        // This first state query runs with the adapter enabled; its answer is compared with the
        // one at the end of the section.
        module.getNfcState(host.promise());
        module.listenForNFC();
        // The tag arrives while the module is listening, so anything the module emits for it is
        // collected.
        adapter.dispatchTagDiscovered(PaymentCard.tag(new byte[] {0x04, (byte) 0xA2, 0x1C, 0x7F}));
        module.stopNFCListening();
        adapter.setEnabled(false);
        // setEnabled only changes the shadow, so the state change is also broadcast for the
        // module's receivers to see.
        host.context.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        // Broadcast delivery and any work posted to the main looper run only when it is idled
        // here.
        host.runUiQueue();
        module.getNfcState(host.promise());
        module.enableNFC();
        // Shows the intent the module's enableNFC started, or null if it started none.
        System.out.println(module.getName() + " started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        print(host);
    }

    private void liveChat(ExampleHost host) {
        LiveChatModule module = (LiveChatModule) host.modules(new LiveChatPackage()).get(0);
        module.startChat("Ana", "Diaz", "ana@example.com");
        // The module's work is posted to the UI queue, so the active client is read only after the
        // queue has run.
        host.runUiQueue();
        ChatUIClient client = ChatUIClient.getActiveClient();
        System.out.println(module.getName() + " chat configuration:");
        print(client.getConfiguration());
        // This second start comes while the first session is still active; the check below
        // compares the clients by identity.
        module.startChat("Bob", null, null);
        host.runUiQueue();
        System.out.println("  second startChat kept the running session: " + (ChatUIClient.getActiveClient() == client));
        // Ending the session lets the following start create a new client.
        client.endChatSession();
        module.startChat("Bob", null, null);
        host.runUiQueue();
        ChatUIClient next = ChatUIClient.getActiveClient();
        System.out.println("  after the end, a new session for visitor " + next.getConfiguration().getVisitorName()
                + ": " + (next != client));
        // Ends the session so that none stays active when the host is closed.
        next.endChatSession();
    }

    /** IxlezaProvider, through co.ixleza.sdk.rn.IxlezaPackage, against the SDK's back end stand-in. */
    private void ixleza(ExampleHost host) throws Exception {
        // Starts the back end stand-in, points the SDK at it and registers the advertising-id stand-in.
        SdkExample sdk = new SdkExample();
        // Runs before the module is created and initialized, so the SDK's address is already set
        // when it starts.
        sdk.startBackend();
        IxlezaProvider module = (IxlezaProvider) host.modules(new IxlezaPackage()).get(0);
        // Numbers are passed as doubles because that is the only numeric type JS sends over the
        // bridge.
        module.setLogLevel(1.0);
        // 1001 is the website id that SdkExample's back end registers.
        module.initializeSDK(1001.0, true);
        sdk.sendEverySecondOnceVerified();
        module.trackScreenView("https://shop.test/cart", 4);
        module.trackAddToCart("p-1");
        // Nested JS objects and arrays are built as JavaOnlyMap and JavaOnlyArray, as a bridge
        // call would deliver them.
        module.trackPurchase(JavaOnlyMap.of("orderId", "o-7", "goal", "buy", "paymentMethod", "card",
                "invoice", JavaOnlyMap.of("amount", 23.0, "tax", 2.0, "shipping", 3.0, "currency", 0.0),
                "products", JavaOnlyArray.of(JavaOnlyMap.of("productId", "p-1", "skuId", "s-1", "price", 9.0, "quantity", 2.0)),
                "customer", JavaOnlyMap.of("email", "ana@example.com", "phone", "+15550100")));
        // The visit, the screen view, the add to cart, and the purchase with its login.
        sdk.printWhenReceived(5);
        System.out.println(module.getName() + " visit duration " + module.getVisitDuration());
        // These getters answer through callbacks, so their values end up in host.answers and are
        // printed by print(host).
        module.getLogLevel(host.callback());
        module.getIsContextInfoTrackingEnabled(host.callback());
        module.getIsMAIDTrackingEnabled(host.callback());
        module.getIsLocationTrackingEnabled(host.callback());
        print(host);
        sdk.stopBackend();
    }

    /**
     * Prints the chat configuration that startChat built from its arguments.
     */
    private void print(ChatConfiguration configuration) {
        System.out.println("  organization " + configuration.getOrganizationId() + ", button " + configuration.getButtonId()
                + ", deployment " + configuration.getDeploymentId() + ", pod " + configuration.getLiveAgentPod()
                + ", visitor " + configuration.getVisitorName());
        for (ChatUserData data : configuration.getChatUserData()) {
            System.out.println("  user data " + data.getAgentLabel() + " = " + data.getValue());
        }
        for (ChatEntity entity : configuration.getChatEntities()) {
            StringBuilder line = new StringBuilder("  entity " + entity.getSalesforceObjectType()
                    + " (transcript field " + entity.getLinkToTranscriptField());
            // A linked entity is optional, so the link is appended only when one is present.
            if (entity.getLinkedEntity() != null) {
                line.append(", linked to ").append(entity.getLinkedEntity().getSalesforceObjectType())
                        .append(" by ").append(entity.getLinkedEntityField());
            }
            line.append("):");
            // Each field's value is read from the user data the field points to.
            for (ChatEntityField field : entity.getChatEntityFields()) {
                line.append(' ').append(field.getFieldName()).append('=').append(field.getChatUserData().getValue());
            }
            System.out.println(line);
        }
    }

    /**
     * Clearing both lists after printing keeps one section's output from showing up again in the
     * next.
     */
    private void print(ExampleHost host) {
        for (Object answer : host.answers) {
            System.out.println("  answer " + answer);
        }
        for (ExampleHost.Event event : host.events) {
            System.out.println("  event " + event);
        }
        host.answers.clear();
        host.events.clear();
    }
}
