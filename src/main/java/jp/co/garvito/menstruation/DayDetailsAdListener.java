package jp.co.garvito.menstruation;

import android.view.View;

import mediba.ad.sdk.android.openx.a;

/** Listener for advertisement lifecycle events. */
final class DayDetailsAdListener extends a {

    /** Associated day details screen. */
    final DayDetailsActivity activity;

    DayDetailsAdListener(DayDetailsActivity activity) {
        this.activity = activity;
    }

    /** Shows the ad view. **/
    @Override
    public final void a() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    /** Hides the ad view. **/
    @Override
    public final void b() {
        // GONE also gives the ad view's layout space back, unlike INVISIBLE.
        activity.adView.setVisibility(View.GONE);
    }
}
