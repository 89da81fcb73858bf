package jp.co.garvito.menstruation;

import android.view.View;

import mediba.ad.sdk.android.openx.MasAdListener;

/** Listener for advertisement lifecycle events. */
final class DayDetailsAdListener extends MasAdListener {

    /** Associated day details screen. */
    final DayDetailsActivity activity;

    DayDetailsAdListener(DayDetailsActivity activity) {
        this.activity = activity;
    }

    /** Shows the ad view. **/
    @Override
    public final void onReceiveAd() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    /** Hides the ad view. **/
    @Override
    public final void onFailedToReceiveAd() {
        // GONE also gives the ad view's layout space back, unlike INVISIBLE.
        activity.adView.setVisibility(View.GONE);
    }
}
