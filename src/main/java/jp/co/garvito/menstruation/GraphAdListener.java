/*
 * Makes the graph screen's ad view visible when an ad arrives and removes it from the layout when
 * loading fails, by setting adView's visibility.
 */
package jp.co.garvito.menstruation;

import android.view.View;

import mediba.ad.sdk.android.openx.MasAdListener;

/**
 * Listener that handles advertisement lifecycle events.
 */
final class GraphAdListener extends MasAdListener {
    final GraphActivity activity;

    GraphAdListener(GraphActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onReceiveAd() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    /** {@inheritDoc} */
    @Override
    public final void onFailedToReceiveAd() {
        // GONE rather than INVISIBLE frees the ad's space in the layout.
        activity.adView.setVisibility(View.GONE);
    }
}
