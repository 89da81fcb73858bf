/*
 * Backup dialog button that writes a backup and reports the result in a toast; the dialog is
 * closed only when the backup call returns true.
 */
package jp.co.garvito.menstruation.widget;

import android.view.View;
import android.widget.Toast;

import jp.co.garvito.menstruation.R;

final class SaveClickListener extends DismissClickListener {
    final MenstruationActivity activity;

    public SaveClickListener( MenstruationActivity activity, CustomDialog dlg ) {
        super( dlg );
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        CustomDialog dlg = getDialog();
        // Skips the backup entirely if the weakly held dialog is gone.
        if( dlg != null ) {
            if( activity.getApp().backup() ) {
                Toast.makeText( activity, R.string.msg_save_success, Toast.LENGTH_SHORT ).show();
                dlg.dismiss();
            } else {
                Toast.makeText( activity, R.string.msg_save_failure, Toast.LENGTH_SHORT ).show();
            }
        }
    }
}
