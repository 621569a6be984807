package com.zalrenex.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.facebook.react.bridge.ReadableMap;
import com.zalrenex.example.ExampleHost;

import devicestub.PaymentCard;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class AAPModuleTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost();
        shadowOf(host.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private AAPModule module() {
        return (AAPModule) host.modules(new AAPPackage()).get(0);
    }

    private ShadowNfcAdapter adapter() {
        return shadowOf(NfcAdapter.getDefaultAdapter(host.context));
    }

    @Test
    public void nfcStateIsOffOnOrNotSupported() {
        AAPModule module = module();
        module.getNfcState(host.promise());
        adapter().setEnabled(true);
        module.getNfcState(host.promise());
        ShadowNfcAdapter.setNfcHardwareExists(false);
        module().getNfcState(host.promise());

        assertEquals(Arrays.asList("disabled", "enabled", "notSupported"), host.answers);
    }

    @Test
    public void enableNfcOpensTheSystemSettings() {
        module().enableNFC();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NFC_SETTINGS, started.getAction());
    }

    @Test
    public void cardReadWhileListeningIsSentToJs() {
        AAPModule module = module();
        module.listenForNFC();
        adapter().dispatchTagDiscovered(PaymentCard.tag(new byte[] {0x04, (byte) 0xA2, 0x1C}));
        module.stopNFCListening();
        adapter().dispatchTagDiscovered(PaymentCard.tag(new byte[] {0x01}));

        assertEquals(1, host.events.size());
        assertEquals("cardRead", host.events.get(0).name);
        ReadableMap card = (ReadableMap) host.events.get(0).data;
        assertEquals("04A21C", card.getString("id"));
        assertEquals(Arrays.asList("android.nfc.tech.NfcA", "android.nfc.tech.IsoDep"),
                card.getArray("techList").toArrayList());
    }

    @Test
    public void adapterTurnedOnIsSentToJsOnce() {
        module();
        for (int state : new int[] {NfcAdapter.STATE_TURNING_ON, NfcAdapter.STATE_ON}) {
            host.context.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                    .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, state));
        }
        host.runUiQueue();

        assertEquals(1, host.events.size());
        assertEquals("nfcStatusChanged", host.events.get(0).name);
        assertEquals("enabled", ((ReadableMap) host.events.get(0).data).getString("status"));
    }
}
