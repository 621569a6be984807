package com.zalrenex.utils.calendar;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Calendar months from notBefore to notAfter (UTC): Jan 15 to Apr 15 is 3 whole months, and Jan 15
 * to Apr 20 is 3 whole months and a part month.
 */
public class DurationInMonths {
    private final long months;
    private final boolean partMonth;

    public DurationInMonths(Date notBefore, Date notAfter) {
        ZonedDateTime start = notBefore.toInstant().atZone(ZoneOffset.UTC);
        ZonedDateTime end = notAfter.toInstant().atZone(ZoneOffset.UTC);
        months = ChronoUnit.MONTHS.between(start, end);
        partMonth = start.plusMonths(months).isBefore(end);
    }

    /**
     * A part month counts: n whole months and some days is greater than n.
     */
    public boolean greaterThan(int months) {
        return this.months > months || (this.months == months && partMonth);
    }

    /**
     * Whole months only; also equal to an Integer of that number, as in duration.equals(15).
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
        return (int) months;
    }
}
