/*
 * Click handler for the incentive dialog's OK button that writes false under a boolean key in the
 * default shared preferences and then closes the dialog it was built with.
 */
package jp.co.garvito.menstruation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Stores the incentive flag and closes the dialog.
 */
final class IncentiveOkListener implements View.OnClickListener {
    final FairlinInstallIncentiveDialog dialog;
    private final Context context;

    IncentiveOkListener(FairlinInstallIncentiveDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isNotFairlinIntallIncentiveShow", false);
        // commit writes synchronously before the dismiss, so the flag is already stored when the
        // dialog closes.
        editor.commit();
        this.dialog.dismiss();
    }
}
