/*
 * Runnable that hands a scanned card to the scan view listener's onSuccess on whichever thread
 * runs it.
 */
package com.torrator.android.dyscan;

public class CardSuccessNotifier implements Runnable {
    // Fields
    public final CreditCard card;
    public final DyScanView view;

    // Runnable implementation
    @Override
    public void run() {
        view.listener.onSuccess(card);
    }

    // Class constructor
    public CardSuccessNotifier(DyScanView view, CreditCard card) {
        this.view = view;
        this.card = card;
    }
}
