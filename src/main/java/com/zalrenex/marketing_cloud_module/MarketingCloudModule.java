/*
 * React Native module that lets native code, via sendEvent, push an in-app-message button press to
 * JavaScript. getConstants exports the event name, and sendEvent emits a map holding a single url
 * entry under that same name through the device event emitter.
 */
package com.zalrenex.marketing_cloud_module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class MarketingCloudModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    /**
     * JavaScript reads the event name from these constants; it must match the name passed to emit
     * in sendEvent, or listeners get nothing.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ON_IN_APP_MESSAGE_BUTTON_PRESS", "onInAppMessageButtonPress");

        return constants;
    }

    MarketingCloudModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @ReactMethod
    public void sendEvent() {
        // Emits a fixed product URL to the JS button-press listeners
        WritableMap params = Arguments.createMap();
        // The url is a fixed relative path, the same on every call; there are no arguments to
        // change it.
        params.putString("url", "/p/carquest-wearever-platinum-professional-ceramic-brake-pads-rear-4-pad-set-pxd1613/10413532-P");

        // Emitted through the device event emitter, so every JavaScript listener subscribed to
        // this name gets the map.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onInAppMessageButtonPress", params);
    }

    @Override
    public String getName() {
        return "MarketingCloudModule";
    }
}
