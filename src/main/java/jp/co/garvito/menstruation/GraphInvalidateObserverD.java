package jp.co.garvito.menstruation;

import java.util.Observable;
import java.util.Observer;

final class GraphInvalidateObserverD implements Observer {
    final GraphActivity activity;

    GraphInvalidateObserverD(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(Observable observed, Object event) {
        // 描画を再開始させる
        activity.graphView.invalidate();
    }
}
