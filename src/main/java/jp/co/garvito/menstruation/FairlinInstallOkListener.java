package jp.co.garvito.menstruation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * The special purpose listener executed when ok button is pressed.
 */
final class FairlinInstallOkListener implements View.OnClickListener {

    /** Associated confirmation dialog. */
    final FairlinInstallDialog dialog;

    private final Context context;

    FairlinInstallOkListener(FairlinInstallDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * {@inheritDoc}
     * 
     * Saves the do-not-show-again flag,
     * and moves to the market page of the application (fairlin installation).
     */
    @Override
    public final void onClick(final View view) {
        // Default preferences of the application context, so every screen reading the flag sees
        // the same file.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Same key the cancel button writes, so the checkbox state is kept either way.
        editor.putBoolean("checkboxDoNotShow", dialog.doNotShowCheckBox.isChecked());
        // commit writes synchronously, so the flag is stored before the market page opens.
        editor.commit();

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.garvito.fairlin"));

        context.startActivity(intent);
        this.dialog.dismiss();
    }

}
