/*
 * Static holder for a single ToneGenerator on the system stream at maximum volume, created when
 * the class loads, together with a nullable last timestamp.
 */
package com.torrator.android.dyscan;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Holds a shared tone generator */
public class ToneHolder {
    public static ToneGenerator toneGenerator = new ToneGenerator(
            AudioManager.STREAM_SYSTEM,
            ToneGenerator.MAX_VOLUME
    );

    public static Long lastTimestamp;
}
