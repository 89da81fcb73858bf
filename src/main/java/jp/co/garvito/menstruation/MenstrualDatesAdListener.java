package jp.co.garvito.menstruation;

import android.view.View;

import mediba.ad.sdk.android.openx.a;

/** Listener for advertisement display lifecycle events. */
final class MenstrualDatesAdListener extends a {

    /** Associated menstrual dates activity. */
    final MenstrualDatesActivity activity;

    MenstrualDatesAdListener(MenstrualDatesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        // Shows the ad view.
        activity.adView.setVisibility(View.VISIBLE);

    }

    @Override
    public final void b() {
        // GONE also removes the ad view's space from the layout, unlike INVISIBLE.
        activity.adView.setVisibility(View.GONE);
    }
}
