package com.zalrenex.marketing_cloud_module;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableMap;
import com.zalrenex.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketingCloudModuleTest {

    @Test
    public void buttonPressReachesJsUnderTheAnnouncedName() {
        try (ExampleHost host = new ExampleHost()) {
            MarketingCloudModule module = (MarketingCloudModule) host.modules(new MarketingCloudPackage()).get(0);
            module.sendEvent();

            ExampleHost.Event event = host.events.get(0);
            assertEquals(module.getConstants().get("ON_IN_APP_MESSAGE_BUTTON_PRESS"), event.name);
            assertEquals("/p/carquest-wearever-platinum-professional-ceramic-brake-pads-rear-4-pad-set-pxd1613/10413532-P",
                    ((ReadableMap) event.data).getString("url"));
        }
    }
}
