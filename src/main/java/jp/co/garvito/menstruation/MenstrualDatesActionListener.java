package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.BackupDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/** Listener that passes its dialog to the menstrual dates screen. */
final class MenstrualDatesActionListener extends DismissClickListener {

    /** Associated menstrual dates screen. */
    final MenstrualDatesActivity activity;
    
    /**
     * Simple constructor.
     * 
     * @param act associated menstrual dates screen
     * @param dlg dialog managed in this dismiss listener
     */
    public MenstrualDatesActionListener(final MenstrualDatesActivity act, final BackupDialog dlg) {
        // Unlike the select and delete listeners, no position is kept; only the dialog is
        // forwarded.
        super(dlg);

        activity = act;
    }
    
    /**
     * Handler for click on the dialog.
     */
    @Override
    public final void onClick(final View v) {
        BackupDialog dialog = getDialog();
        // No dialog means no action; saveNewPeriod is static and gets the activity explicitly.
        if (dialog != null) {
            MenstrualDatesActivity.saveNewPeriod(activity, dialog);
        }
    }
}
