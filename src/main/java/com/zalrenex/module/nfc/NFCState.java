package com.zalrenex.module.nfc;

/**
 * toString gives the text JavaScript reads from getNfcState and nfcStatusChanged.
 */
public enum NFCState {
    NOT_SUPPORTED("notSupported"),
    DISABLED("disabled"),
    ENABLED("enabled");

    private final String text;

    NFCState(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
