/*
 * Runnable that stores a model and its buffer in DyScan's static model and buffer fields on
 * whichever thread runs it.
 */
package com.torrator.android.dyscan;

import java.nio.ByteBuffer;

public class StaticStateSetter implements Runnable {
    // Fields
    public final ScanModel model;
    public final ByteBuffer buffer;

    // Runnable implementation
    @Override
    public void run() {
        DyScan.model = this.model;
        DyScan.buffer = this.buffer;
    }

    // Class constructor
    public StaticStateSetter(ScanModel model, ByteBuffer buffer) {
        this.model = model;
        this.buffer = buffer;
    }
}
