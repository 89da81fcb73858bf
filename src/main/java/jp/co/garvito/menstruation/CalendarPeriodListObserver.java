package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that refreshes the marks of the calendar screen.
 */
final class CalendarPeriodListObserver implements Observer {
    final CalendarActivity activity;

    CalendarPeriodListObserver(CalendarActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Redraws calendar marks on every notification without checking which observable changed.
        activity.refreshMarks();
    }
}
