package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

final class GraphInvalidateObserverB implements Observer {
    final GraphActivity activity;

    GraphInvalidateObserverB(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(Observable observed, Object event) {
        activity.graphView.invalidate();
    }
}
