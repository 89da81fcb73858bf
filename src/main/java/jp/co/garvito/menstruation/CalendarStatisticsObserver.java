package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that updates the cycle info of the calendar screen. 
 */
final class CalendarStatisticsObserver implements Observer {
    final CalendarActivity activity;

    CalendarStatisticsObserver(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(final Observable observable, final Object data) {
        // Recomputes cycle info on any notification; the observable and data are not examined.
        activity.refreshCycleInfo();
    }
}
