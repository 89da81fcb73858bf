package jp.co.garvito.menstruation;

import android.view.MotionEvent;
import android.view.View;

/** 
 * Touch listener for the calendar screen that handles gesture events. 
 */
final class CalendarTouchListener implements View.OnTouchListener {

    /** Associated calendar screen. */
    final CalendarActivity activity;

    CalendarTouchListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // The detector's result decides whether the view consumes this touch event.
        return activity.gestureDetector.onTouchEvent(event);
    }
}
