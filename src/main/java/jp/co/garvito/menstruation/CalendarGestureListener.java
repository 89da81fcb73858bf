package jp.co.garvito.menstruation;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** 
 * Gesture listener for the calendar screen.
 */
final class CalendarGestureListener implements GestureDetector.OnGestureListener {

    /** Associated calendar screen. */
    final CalendarActivity activity;

    CalendarGestureListener(CalendarActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     * 
     * <p> Dummy definition.</p> 
     */
    @Override
    public final boolean onDown(final MotionEvent e) {
        // Returning true on down lets the detector receive the rest of the gesture, so fling and
        // single tap can fire.
        return true;
    }

    /**
     * Swipe event listener that changes month displayed on the calendar screen.
     */
    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // Only horizontal velocity is passed on; the start and end events are not used.
        return activity.flip(velocityX);
    }

    @Override
    public final void onLongPress(final MotionEvent e) {
        // Dummy definition
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Scroll is not consumed, so scrolling has no effect here.
        return false;
    }

    @Override
    public final void onShowPress(final MotionEvent e) {
        // Dummy definition
    }

    /**
     * Tap event listener that launches action for the day cells.
     */
    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        return activity.handleTap(e);
    }

}
