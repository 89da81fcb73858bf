/*
 * On any model change it clears the graph screen's day-state cache and then requests a redraw of
 * its graph view.
 */
package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that triggers redraws on graph view changes.
 */
final class GraphRefreshObserver implements Observer {
    final GraphActivity activity;

    GraphRefreshObserver(GraphActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final Observable observable, final Object data) {
        // The cache is cleared before invalidate, so the redraw that follows reads fresh day
        // states rather than cached ones.
        activity.dayStateResolver.clearCache();
        activity.graphView.invalidate();
    }
}
