package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

import jp.co.garvito.menstruation.data.MemoRepository;

/**
 * Observer of the model for updates on the memo. 
 */
final class DayDetailsMemoObserver implements Observer {
    final DayDetailsActivity activity;

    DayDetailsMemoObserver(DayDetailsActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // Recreates view with memo
        MemoRepository repository = (MemoRepository) observable;
        // Only a MemoRepository may notify this observer; any other Observable fails the cast with
        // ClassCastException.
        activity.refreshMemo(repository);
    }
}
