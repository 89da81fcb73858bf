package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that invalidates the views of the calendar screen. 
 */
final class CalendarWeightObserver implements Observer {
    final CalendarActivity activity;

    CalendarWeightObserver(CalendarActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Invalidates the calendar views for every notification, ignoring the observable and its
        // data.
        activity.invalidateViews();
    }
}
