/*
 * Shows or hides the calendar screen's ad view as ad loading succeeds or fails, by changing the
 * visibility of the activity's adView field directly.
 */
package jp.co.garvito.menstruation;

import android.view.View;

import mediba.ad.sdk.android.openx.MasAdListener;

/** Listener for advertisement load events of {@link CalendarActivity}. */
final class CalendarAdListener extends MasAdListener {

    /** Associated calendar screen. */
    final CalendarActivity activity;

    CalendarAdListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveAd() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFailedToReceiveAd() {
        // GONE rather than INVISIBLE, so a failed ad takes up no space in the calendar layout.
        activity.adView.setVisibility(View.GONE);
    }

}
