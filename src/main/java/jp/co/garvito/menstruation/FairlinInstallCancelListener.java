package jp.co.garvito.menstruation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * The special purpose listener executed when cancel button is pressed.
 */
final class FairlinInstallCancelListener implements View.OnClickListener {
    /** Associated confirmation dialog. */
    final FairlinInstallDialog dialog;

    private final Context context;

    FairlinInstallCancelListener(FairlinInstallDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * {@inheritDoc}
     * 
     * Saves the do-not-show-again flag and dismisses the dialog.
     */
    @Override
    public final void onClick(final View view) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Saves the checkbox exactly as the OK button does, under the same key.
        editor.putBoolean("checkboxDoNotShow", dialog.doNotShowCheckBox.isChecked());
        // commit is synchronous; the flag is on disk before the dialog goes away.
        editor.commit();
        this.dialog.dismiss();
    }
}
