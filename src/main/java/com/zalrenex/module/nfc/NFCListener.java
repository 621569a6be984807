/*
 * Callbacks through which the NFC helper reports card data and state changes.
 */
package com.zalrenex.module.nfc;

import com.facebook.react.bridge.WritableMap;

public interface NFCListener {
    void onCardRead(WritableMap data);
    void onStatusChanged(NFCState state);
}
