/*
 * Holds counts of successful and failed batch posts, with setters so a result can be filled in
 * after it is built, plus Kotlin data-class style copy, components, equals and hashCode.
 */
package co.ixleza.sdk;

/**
 * Sending result: the number of batch posts that succeeded
 * and the number that failed.
 */
public final class SendResult {
    /**
     * The fields are mutable and hashCode depends on both, so changing a count while the object is
     * a key in a hash map or an element of a hash set breaks lookup.
     */
    private int successCount;
    private int failedCount;

    public SendResult(int successCount, int failedCount) {
        this.successCount = successCount;
        this.failedCount = failedCount;
    }

    public final void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public final void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public final int getFailedCount() {
        return failedCount;
    }

    public final int getSuccessCount() {
        return successCount;
    }

    @Override
    public String toString() {

        return "{ success: " + successCount + ", failed: " + failedCount + " }";
    }

    /**
     * In mask, bit 1 keeps the current success count and bit 2 keeps the current failed count;
     * mask 2 with (5, 0) gives success 5 with the old failed count.
     */
    public static SendResult copy$default(SendResult result, int successCount, int failedCount, int mask, Object marker) {
        return result.copy((mask & 1) != 0 ? result.successCount : successCount, (mask & 2) != 0 ? result.failedCount : failedCount);
    }

    public final int component1() {
        return successCount;
    }

    public final SendResult copy(int successCount, int failedCount) {
        return new SendResult(successCount, failedCount);
    }

    public final int component2() {
        return failedCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SendResult)) {
            return false;
        }
        SendResult result = (SendResult) other;
        if (successCount != result.successCount) {
            return false;
        }
        return failedCount == result.failedCount;
    }

    @Override
    public int hashCode() {
        // 3 successes and 1 failure hash to 3*31+1 = 94.
        return successCount * 31 + failedCount;
    }
}
