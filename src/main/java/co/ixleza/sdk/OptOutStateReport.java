/*
 * Immutable value holding three opt-out flags, for maid, location and device app tracking, with
 * Kotlin data-class style members: component accessors for destructuring, copy plus a mask-driven
 * default variant, and value-based equals and hashCode. Fields are final and set only in the
 * constructor, so an instance never changes, and copy always builds a new one.
 */
package co.ixleza.sdk;

public final class OptOutStateReport {
    private final boolean maidTracking;
    private final boolean locationTracking;
    private final boolean deviceAppTracking;

    public OptOutStateReport(boolean maidTracking, boolean locationTracking, boolean deviceAppTracking) {
        this.maidTracking = maidTracking;
        this.locationTracking = locationTracking;
        this.deviceAppTracking = deviceAppTracking;
    }

    public final boolean getDeviceAppTracking() {
        return this.deviceAppTracking;
    }

    public final boolean getLocationTracking() {
        return this.locationTracking;
    }

    public final boolean getMaidTracking() {
        return this.maidTracking;
    }

    public String toString() {
        return "OptOutStateReport(maidTracking=" + maidTracking
                + ", locationTracking=" + locationTracking
                + ", deviceAppTracking=" + deviceAppTracking + ")";
    }

    // Fills in the fields whose bits are set in the mask, then copies.
    public static OptOutStateReport copy$default(OptOutStateReport report, boolean maidTracking, boolean locationTracking, boolean deviceAppTracking, int mask, Object marker) {
        // Bit 1 means the caller gave no maidTracking, so the report's current value is kept; bits
        // 2 and 4 do the same for the next two flags. For example, mask 5 keeps maidTracking and
        // deviceAppTracking from the report and takes locationTracking from the argument.
        if ((mask & 1) != 0) {
            maidTracking = report.maidTracking;
        }

        if ((mask & 2) != 0) {
            locationTracking = report.locationTracking;
        }

        if ((mask & 4) != 0) {
            deviceAppTracking = report.deviceAppTracking;
        }

        return report.copy(maidTracking, locationTracking, deviceAppTracking);
    }

    public final OptOutStateReport copy(boolean maidTracking, boolean locationTracking, boolean deviceAppTracking) {
        return new OptOutStateReport(maidTracking, locationTracking, deviceAppTracking);
    }

    public final boolean component1() {
        return this.maidTracking;
    }

    public final boolean component2() {
        return this.locationTracking;
    }

    public final boolean component3() {
        return this.deviceAppTracking;
    }

    /**
     * Equal only to another OptOutStateReport whose three flags all match; the checks run in
     * declaration order and stop at the first difference.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OptOutStateReport)) {
            return false;
        } else {
            OptOutStateReport report = (OptOutStateReport) other;
            if (this.maidTracking != report.maidTracking) {
                return false;
            } else if (this.locationTracking != report.locationTracking) {
                return false;
            } else {
                return this.deviceAppTracking == report.deviceAppTracking;
            }
        }
    }

    /**
     * Treats each flag as a 0 or 1 digit in base 31: all true gives (1*31+1)*31+1 = 993, and all
     * false gives 0, so equal reports always hash alike.
     */
    public int hashCode() {
        int value = this.maidTracking ? 1 : 0;
        int result = value * 31;
        value = this.locationTracking ? 1 : 0;
        result = (result + value) * 31;
        value = this.deviceAppTracking ? 1 : 0;
        return result + value;
    }
}
