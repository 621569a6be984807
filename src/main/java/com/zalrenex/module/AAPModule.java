/*
 * Exposes NFC controls to React Native JavaScript and forwards NFC callbacks to it as device
 * events. Each JS call delegates to an NFC helper built in the constructor with this module as its
 * listener. Card reads and status changes return through the listener methods and are emitted
 * under the names given by Events.
 */
package com.zalrenex.module;

import com.zalrenex.module.nfc.NFC;
import com.zalrenex.module.nfc.NFCListener;
import com.zalrenex.module.nfc.NFCState;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AAPModule extends ReactContextBaseJavaModule implements NFCListener {
    private NFC nfc;
    /**
     * Static, so emitEvent in any instance uses the context of the most recently constructed
     * module.
     */
    private static ReactApplicationContext reactContext;

    AAPModule(ReactApplicationContext context) {
        super(context);
        nfc = new NFC(context, this);
        AAPModule.reactContext = context;
    }

    @Override
    public String getName() {
        return "AAPModule";
    }

    @ReactMethod
    public void getNfcState(Promise promise) {
        // JS receives the state's toString text, not an enum.
        promise.resolve(nfc.getNfcState().toString());
    }

    @ReactMethod
    public void enableNFC() {
        nfc.openNFCSettings();
    }

    @ReactMethod
    public void listenForNFC() {
        nfc.listenForNFC();
    }

    @ReactMethod
    public void stopNFCListening() {
        nfc.stopNFCListening();
    }

    @Override
    public void onCardRead(WritableMap data) {
        emitEvent(Events.CARD_READ.toString(), data);
    }

    @Override
    public void onStatusChanged(NFCState state) {
        WritableMap data = Arguments.createMap();
        // JS gets the state as a map such as {status: "..."}, holding its toString text.
        data.putString("status", state.toString());

        emitEvent(Events.NFC_STATUS_CHANGED.toString(), data);
    }

    private void emitEvent(String eventName, WritableMap value) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }
}
