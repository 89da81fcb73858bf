package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;

/**
 * Observer of the model for updates on the basal temperature. 
 */
final class DayDetailsTemperatureObserver implements Observer {
    final DayDetailsActivity activity;

    DayDetailsTemperatureObserver(DayDetailsActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Recreates view with basal temperature
        BasalTemperatureStore repository = (BasalTemperatureStore) observable;
        // Registered on a BasalTemperatureStore only; the cast throws ClassCastException for any
        // other Observable.
        activity.refreshBasalTemperature(repository);
    }
}
