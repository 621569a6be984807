/*
 * Immutable pair of int latency values with Kotlin data-class style helpers: component accessors,
 * copy, equals, hashCode and a copy$default whose mask picks which fields keep their current
 * values.
 */
package co.ixleza.sdk;

/**
 * Latency stats: the average and the maximum value.
 */
public final class LatencyStats {
    private final int averageValue;
    private final int maxValue;

    public LatencyStats(int averageValue, int maxValue) {
        this.averageValue = averageValue;
        this.maxValue = maxValue;
    }

    public final int getAverageValue() {
        return averageValue;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    @Override
    public String toString() {

        return "{ average: " + averageValue + ", max: " + maxValue + " }";
    }

    /**
     * In mask, bit 1 keeps the current average and bit 2 keeps the current max; copy$default(s, 0,
     * 9, 1, null) keeps s's average and sets max to 9.
     */
    public static LatencyStats copy$default(LatencyStats stats, int averageValue, int maxValue, int mask, Object marker) {
        return stats.copy((mask & 1) != 0 ? stats.averageValue : averageValue, (mask & 2) != 0 ? stats.maxValue : maxValue);
    }

    public final int component1() {
        return averageValue;
    }

    public final LatencyStats copy(int averageValue, int maxValue) {
        return new LatencyStats(averageValue, maxValue);
    }

    public final int component2() {
        return maxValue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatencyStats)) {
            return false;
        }
        LatencyStats stats = (LatencyStats) other;
        if (averageValue != stats.averageValue) {
            return false;
        }
        return maxValue == stats.maxValue;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; (10, 20) gives 10*31+20 = 330.
        return averageValue * 31 + maxValue;
    }

}
