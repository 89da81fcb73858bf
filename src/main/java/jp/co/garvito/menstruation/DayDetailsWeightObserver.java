package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

import jp.co.garvito.menstruation.data.WeightRepository;

/**
 * Observer of the model for updates on the weights. 
 */
final class DayDetailsWeightObserver implements Observer {
    final DayDetailsActivity activity;

    DayDetailsWeightObserver(DayDetailsActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Recreates view with weight
        WeightRepository repository = (WeightRepository) observable;
        // Must be registered on a WeightRepository; the cast fails with ClassCastException for any
        // other Observable.
        activity.refreshWeight(repository);
    }
}
