/*
 * Rebuilds the menstrual dates list whenever the observed model notifies a change. The
 * notification argument is ignored.
 */
package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that triggers list refresh on updates.
 */
final class MenstrualDatesRefreshObserver implements Observer {
    final MenstrualDatesActivity activity;

    MenstrualDatesRefreshObserver(MenstrualDatesActivity activity) {
        this.activity = activity;
    }

    /**
     * Neither the observable nor the data argument is read, so any notification causes a full
     * refresh.
     */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Refresh list
        activity.refreshList();
    }
}
