package com.zalrenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.newrelic.agent.android.Agent;
import com.newrelic.agent.android.NewRelic;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that react-android gets from its native runtime, for use inside Robolectric:
 * a context whose UI queue is the main looper, a resumed activity, Arguments' maps and arrays as
 * Java-only values, and a JS side that keeps the events emitted to it and the answers given to
 * its callbacks and promises. The app is as New Relic's Gradle plugin would have built it, and
 * reaches no host but this machine. Close it when done.
 */
public class ExampleHost implements AutoCloseable {
    /** One event a module emitted to JS. */
    public static class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public final List<Event> events = new ArrayList<>();
    /** What modules passed to callback() and promise(): one argument as is, several as a list. */
    public final List<Object> answers = new ArrayList<>();
    public final BridgeReactContext context;
    public final Activity activity;
    private final MockedStatic<Arguments> arguments;
    private final ReactQueueConfigurationImpl queues;
    private final MockedStatic<Agent> newRelicAgent;
    private final ProxySelector proxySelector = ProxySelector.getDefault();

    public ExampleHost() {
        Application app = RuntimeEnvironment.getApplication();
        // New Relic's agent starts only in an app its Gradle plugin instrumented (the plugin makes
        // this flag "YES") and that has a versionName.
        newRelicAgent = Mockito.mockStatic(Agent.class, Mockito.CALLS_REAL_METHODS);
        newRelicAgent.when(Agent::getMonoInstrumentationFlag).thenReturn("YES");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // Connections to other hosts (New Relic's collector) go to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(
                        "localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        arguments = Mockito.mockStatic(Arguments.class);
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        arguments.when(Arguments::createArray).thenAnswer(invocation -> new JavaOnlyArray());
        RCTDeviceEventEmitter emitter = (name, data) -> events.add(new Event(name, data));
        context = new BridgeReactContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast(emitter);
            }
        };
        queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(),
                e -> { throw new RuntimeException(e); });
        context.initializeMessageQueueThreads(queues);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
    }

    /** The package's modules, as the host creates them. */
    public List<NativeModule> modules(ReactPackage reactPackage) {
        return reactPackage.createNativeModules(context);
    }

    public Callback callback() {
        return args -> answers.add(args.length == 1 ? args[0] : Arrays.asList(args));
    }

    public Promise promise() {
        return new PromiseImpl(callback(), callback());
    }

    /** Runs what modules posted to the UI queue. */
    public void runUiQueue() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        if (NewRelic.isStarted()) {
            NewRelic.shutdown();
        }
        queues.destroy();
        arguments.close();
        newRelicAgent.close();
        ProxySelector.setDefault(proxySelector);
    }
}
