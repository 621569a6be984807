/*
 * Lists the features checked one by one, each with the key it is reported under, the boolean value
 * expected of it, and a weight.
 */
package com.torrator.android.dyscan;

/** Declaring several kinds of features that are checked and evaluated individually */
public enum CheckFeature {
    /**
     * The eight weights sum to 1.0: six at 0.15 and two at 0.05.
     */
    HAS_LOGOS(
            "hasLogos",
            true,
            0.15
    ),
    HAS_CORNERS(
            "hasCorners",
            true,
            0.15
    ),
    HAS_SPACING(
            "hasSpacing",
            true,
            0.15
    ),
    SCREEN(
            "screen",
            false,
            0.05
    ),
    GRAYNESS(
            "grayness",
            true,
            0.05
    ),
    PACKAGES(
            "packages",
            false,
            .15
    ),
    EMULATOR(
            "emulator",
            false,
            .15
    ),
    ROOTED(
            "rooted",
            false,
            .15
    );

    // Fields
    public String key;
    /**
     * Expected is false for SCREEN, PACKAGES, EMULATOR and ROOTED, and true for the other four.
     */
    public boolean expected;
    public double weight;
    // Constructor
    CheckFeature (
            String key,
            boolean expected,
            double weight
    ) {
        this.key = key;
        this.expected = expected;
        this.weight = weight;
    }
}
