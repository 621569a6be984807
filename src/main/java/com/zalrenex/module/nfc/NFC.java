package com.zalrenex.module.nfc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * The device's NFC adapter: its state, reader mode for the current activity, and state changes,
 * all reported to the listener.
 */
public class NFC implements NfcAdapter.ReaderCallback {
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V;

    private final ReactApplicationContext context;
    private final NFCListener listener;
    /**
     * Null when the device has no NFC.
     */
    private final NfcAdapter adapter;

    public NFC(ReactApplicationContext context, NFCListener listener) {
        this.context = context;
        this.listener = listener;
        adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The turning on/off steps in between are not reported.
                    int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                    if (state == NfcAdapter.STATE_ON) {
                        listener.onStatusChanged(NFCState.ENABLED);
                    } else if (state == NfcAdapter.STATE_OFF) {
                        listener.onStatusChanged(NFCState.DISABLED);
                    }
                }
            }, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        }
    }

    public NFCState getNfcState() {
        if (adapter == null) {
            return NFCState.NOT_SUPPORTED;
        }
        return adapter.isEnabled() ? NFCState.ENABLED : NFCState.DISABLED;
    }

    public void openNFCSettings() {
        context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Reader mode needs an activity in the foreground; without one, or without NFC, nothing happens.
     */
    public void listenForNFC() {
        Activity activity = context.getCurrentActivity();
        if (adapter != null && activity != null) {
            adapter.enableReaderMode(activity, this, READER_FLAGS, null);
        }
    }

    public void stopNFCListening() {
        Activity activity = context.getCurrentActivity();
        if (adapter != null && activity != null) {
            adapter.disableReaderMode(activity);
        }
    }

    /**
     * Sent as {id: the tag's id in hex, techList: the tag's technology class names}.
     */
    @Override
    public void onTagDiscovered(Tag tag) {
        StringBuilder id = new StringBuilder();
        for (byte b : tag.getId()) {
            id.append(String.format("%02X", b));
        }
        WritableArray techList = Arguments.createArray();
        for (String tech : tag.getTechList()) {
            techList.pushString(tech);
        }
        WritableMap data = Arguments.createMap();
        data.putString("id", id.toString());
        data.putArray("techList", techList);
        listener.onCardRead(data);
    }
}
