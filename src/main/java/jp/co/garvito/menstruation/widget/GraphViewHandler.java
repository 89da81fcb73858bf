/*
 * Runs fling frames for GraphView: each message with what 1000 calls advanceFling, which posts the
 * next one while the fling lasts.
 */
package jp.co.garvito.menstruation.widget;

import android.os.Handler;
import android.os.Message;

final class GraphViewHandler extends Handler {
    final GraphView view;

    /**
     * The no-argument Handler binds to the looper of the constructing thread.
     */
    GraphViewHandler(final GraphView chartView ) {
        super();
        this.view = chartView;
    }

    @Override
    public final void handleMessage( Message msg ) {
        // Other message codes are ignored.
        switch( msg.what ) {
        case 1000: // fling animation frame
            view.advanceFling();
            break;
        }
    }
}
