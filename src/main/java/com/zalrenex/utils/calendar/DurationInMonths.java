package com.zalrenex.utils.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Whole calendar months from notBefore to notAfter (UTC); a month counts only once it is complete,
 * so Jan 15 to Apr 14 is 2 months and Jan 15 to Apr 15 is 3.
 */
public class DurationInMonths {
    private final int months;

    public DurationInMonths(Date notBefore, Date notAfter) {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.setTime(notBefore);
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.setTime(notAfter);

        int count = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        // The last month is incomplete when its day and time come after notAfter.
        start.add(Calendar.MONTH, count);
        if (start.after(end)) {
            count--;
        }
        months = count;
    }

    public boolean greaterThan(int months) {
        return this.months > months;
    }

    /**
     * Also equal to an Integer of the same number of months, as in duration.equals(15).
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Integer) {
            return months == (Integer) other;
        }
        return other instanceof DurationInMonths && months == ((DurationInMonths) other).months;
    }

    @Override
    public int hashCode() {
        return months;
    }
}
