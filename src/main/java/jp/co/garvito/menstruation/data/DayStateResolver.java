/*
 * Fills a DayFlags for one Julian day from a list of menstrual periods. Predicted flags and the
 * day count come from arithmetic on the latest period's begin day with the given cycle and
 * duration. The period, ovulation and fertile flags come from scanning every period in the list
 * and are cached per month in a three-slot ring of RangeCache objects. Cached bits are returned
 * without reading the list again, so clearCache must be called after the list changes.
 */
package jp.co.garvito.menstruation.data;

import java.util.BitSet;

public final class DayStateResolver {
    private static int CACHE_SIZE = 3;

    private CalendarDate yearMonth = new CalendarDate();
    private MonthRange dayRange = new MonthRange();
    private RangeCache[] dayCache = new RangeCache[CACHE_SIZE];

    public final void clearCache() {
        for (int i = 0; i < CACHE_SIZE; i++) {
            dayCache[i] = null;
        }
    }

    /**
     * Returns false, with all flags cleared, only when the list has no latest period, and true
     * otherwise. A cycle of 0 skips every prediction, which also avoids taking a remainder by
     * zero.
     */
    public final boolean resolveDay(
        DayFlags flags, int jday, int cycle, int duration, MenstrualPeriodList list
    ) {
        MenstrualPeriod period = list.getLatest();

        flags.reset();

        if (period == null) {
            return false;
        }

        final int lastBegin = period.getBegin();
        final int lastEnd = period.getEnd();
        if (lastBegin <= jday) {
            if (cycle != 0) {
                final int scycle = jday - lastBegin;
                // predicted period
                if (jday > lastBegin + duration) {
                    // Example with cycle 28 and duration 5: scycle 28 to 32 gives remainders 0 to
                    // 4 and is predicted, while the latest period's own days are excluded by the
                    // check above.
                    if (scycle % cycle < duration) {
                        flags.predictedPeriod = true;
                    }
                }
                // predicted ovulation
                if (scycle >= 0) {
                    // Day 1 of the count is the latest begin day. The marked test further down,
                    // for cycle 28 and duration 5, needs (scycle - 5) mod 28 below 28 - 5 - 16 =
                    // 7, so scycle 5 to 11 is marked; a limit of zero or less marks nothing.
                    flags.count = scycle + 1;
                    // With cycle 28, scycle 12 to 16 qualifies, that is 16 to 12 days before the
                    // next predicted begin, the same window used for listed periods below.
                    if ((scycle + 16) % cycle < 5) {
                        flags.predictedOvulation = true;
                    }
                    // predicted fertile days
                    if ((scycle + 18) % cycle < 8) {
                        flags.predictedFertile = true;
                    }
                    // marked
                    if (((scycle - duration) % cycle + cycle) % cycle < cycle - duration - 16) {
                        // The remainder is taken non-negative, so each cycle marks the same days
                        // after its period.
                        flags.isMarked = true;
                    }
                }
            }
        }
        if (jday <= lastEnd) {
            // resolve day-level flags (period, ovulation, fertile), cached per month
            RangeCache[] dcache = this.dayCache;

            JulianDay.fillCalendarDate(jday, yearMonth);
            // Consecutive months take consecutive slots: January to March of a year land in three
            // different slots, and April reuses and replaces January's.
            final int cacheIndex =
                (yearMonth.year * 12 + yearMonth.month - 1) % CACHE_SIZE;

            RangeCache rangeCache = dcache[cacheIndex];

            boolean cacheExists = false;
            if (rangeCache != null) {
                cacheExists = rangeCache.start <= jday && jday <= rangeCache.end;
            }
            if (cacheExists) {
                int cdate = jday - rangeCache.start;
                BitSet dayStateBits = rangeCache.dayBits[cdate];
                cacheExists = dayStateBits != null;
                if (cacheExists) {
                    flags.period = dayStateBits.get(0);
                    flags.ovulation = dayStateBits.get(1);
                    flags.fertile = dayStateBits.get(2);
                }
            } else {
                JulianDay.fillMonthRange(jday, dayRange);
                rangeCache = dcache[cacheIndex] =
                    new RangeCache(dayRange.start, dayRange.end);
            }
            if (!cacheExists) {
                for (MenstrualPeriod p: list) {
                    final int pstart = p.getBegin();
                    final int pend = p.getEnd();
                    if (pstart <= jday && jday <= pend) {
                        flags.period = true;
                    }
                    // The fertile window is the 8 days from 18 to 11 days before a period's begin;
                    // ovulation is the inner 5 days, 16 to 12 days before it.
                    if (pstart - 18 <= jday && jday <= pstart - 11) {
                        flags.fertile = true;
                        if (pstart - 16 <= jday && jday <= pstart - 12) {
                            flags.ovulation = true;
                        }
                    }
                }
                int cdate = jday - rangeCache.start;
                BitSet dayStateSet = rangeCache.dayBits[cdate];
                if (dayStateSet == null) {
                    dayStateSet = new BitSet();
                }
                dayStateSet.set(0, flags.period);
                dayStateSet.set(1, flags.ovulation);
                dayStateSet.set(2, flags.fertile);
                rangeCache.dayBits[cdate] = dayStateSet;
            }
        }
        return true;
    }
}
