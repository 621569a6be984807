/*
 * Registers one native module with a React Native host. createNativeModules returns a one-element
 * list holding a new IxlezaProvider for the given context; createViewManagers returns an empty
 * list.
 */
package co.ixleza.sdk.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands IxlezaProvider to the React Native host; it has no views.
 */
public class IxlezaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list is immutable, and each call creates a fresh provider.
        return Collections.<NativeModule>singletonList(new IxlezaProvider(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
