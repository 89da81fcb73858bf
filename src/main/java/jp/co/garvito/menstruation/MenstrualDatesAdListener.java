/*
 * Toggles the menstrual dates screen's ad view: it becomes visible when an ad is received and is
 * removed from the layout when loading fails.
 */
package jp.co.garvito.menstruation;

import android.view.View;

import mediba.ad.sdk.android.openx.MasAdListener;

/** Listener for advertisement display lifecycle events. */
final class MenstrualDatesAdListener extends MasAdListener {

    /** Associated menstrual dates activity. */
    final MenstrualDatesActivity activity;

    MenstrualDatesAdListener(MenstrualDatesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveAd() {
        activity.adView.setVisibility(View.VISIBLE);

    }

    @Override
    public final void onFailedToReceiveAd() {
        // GONE collapses the ad's space, so the list can use the room a failed ad would take.
        activity.adView.setVisibility(View.GONE);
    }
}
