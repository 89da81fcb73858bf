/*
 * Per-day flags: adds period, ovulation and fertile markers to the inherited state, and reset
 * clears both sets.
 */
package jp.co.garvito.menstruation.data;

import jp.co.garvito.menstruation.DayStateFlags;

public final class DayFlags extends DayStateFlags {
    public boolean period;
    public boolean ovulation;
    public boolean fertile;

    @Override
    public final void reset() {
        super.reset();
        period = false;
        ovulation = false;
        fertile = false;
    }
}
