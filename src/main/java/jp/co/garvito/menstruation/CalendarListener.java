package jp.co.garvito.menstruation;

import android.graphics.Canvas;

import java.util.Calendar;

import jp.co.garvito.menstruation.widget.DayDrawer;

/** Forwards calendar view callbacks to the calendar activity. */
final class CalendarListener implements DayDrawer {
    final CalendarActivity activity;

    CalendarListener(CalendarActivity activity) {
        this.activity = activity;
    }

    // ------------------------------------------------------------------------
    // implements
    // ------------------------------------------------------------------------
    @Override
    public final void onSwipe(int direction, float x, float y) {
        activity.prepareMonth(direction, x, y);
    }

    @Override
    public final void drawDay(Canvas canvas, Calendar c) {
        activity.drawDay(canvas, c);
    }
}
