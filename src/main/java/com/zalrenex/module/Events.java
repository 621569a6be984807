/*
 * Event names sent to JavaScript, each constant overriding toString to return its camelCase name.
 */
package com.zalrenex.module;

public enum Events {
    CARD_READ {
        @Override
        public String toString(){
            return "cardRead";
        }
    },
    NFC_STATUS_CHANGED {
        @Override
        public String toString(){
            return "nfcStatusChanged";
        }
    }
}
