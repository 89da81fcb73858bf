package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

import jp.co.garvito.menstruation.data.MarkStore;

/**
 * Observer of the model for updates on the marks. 
 */
final class DayDetailsMarkObserver implements Observer {
    final DayDetailsActivity activity;

    DayDetailsMarkObserver(DayDetailsActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Recreates view with marks
        MarkStore repository = (MarkStore) observable;
        // Expects a MarkStore as the observable; other types fail the cast with
        // ClassCastException.
        activity.refreshMarks(repository);
    }
}
