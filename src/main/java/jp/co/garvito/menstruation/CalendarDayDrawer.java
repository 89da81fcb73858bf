/*
 * Adapts the calendar widget's DayDrawer callbacks onto CalendarActivity: each month preparation
 * and each day draw is handed on unchanged, so all drawing state and logic live in the activity.
 */
package jp.co.garvito.menstruation;

import android.graphics.Canvas;

import java.util.Calendar;

import jp.co.garvito.menstruation.widget.DayDrawer;

/** Forwards calendar view callbacks to the calendar activity. */
final class CalendarDayDrawer implements DayDrawer {
    /**
     * Shared by both callbacks and never null-checked, so a null activity fails on the first
     * callback.
     */
    final CalendarActivity activity;

    CalendarDayDrawer(CalendarActivity activity) {
        this.activity = activity;
    }

    // ------------------------------------------------------------------------
    // implements
    // ------------------------------------------------------------------------
    @Override
    public final void prepareMonth(int month, float width, float height) {
        activity.prepareMonth(month, width, height);
    }

    @Override
    public final void drawDay(Canvas canvas, Calendar c) {
        activity.drawDay(canvas, c);
    }
}
