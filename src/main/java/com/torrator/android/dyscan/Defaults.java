/*
 * Holds a shared ZERO constant for use as a default value.
 */
package com.torrator.android.dyscan;

public final class Defaults {
    public static final int ZERO = 0;
}
