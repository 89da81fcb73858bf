/*
 * Redraws the chart whenever any observed model notifies, by invalidating GraphActivity's graph
 * view; the observable and its data are ignored.
 */
package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

final class GraphInvalidateObserver implements Observer {
    final GraphActivity activity;

    GraphInvalidateObserver(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(Observable observed, Object data) {
        // 描画を再開始させる
        activity.graphView.invalidate();
    }
}
