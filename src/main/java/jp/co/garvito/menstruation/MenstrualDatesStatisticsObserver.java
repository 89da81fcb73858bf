/*
 * Passes the notifying Statistics object to the menstrual dates screen so it can redraw its
 * summary from those statistics.
 */
package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

import jp.co.garvito.menstruation.data.Statistics;

/**
 * Observer that updates the summary on model changes.
 */
final class MenstrualDatesStatisticsObserver implements Observer {
    final MenstrualDatesActivity activity;

    MenstrualDatesStatisticsObserver(MenstrualDatesActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // The cast requires the observable to be a Statistics instance; registering this observer
        // on any other Observable makes update throw ClassCastException.
        Statistics stats = (Statistics) observable;
        activity.updateSummary(stats);
    }
}
