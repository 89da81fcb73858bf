package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/** Listener that passes its dialog to the menstrual dates screen. */
final class MenstrualDatesAddListener extends DismissClickListener {

    /** Associated menstrual dates screen. */
    final MenstrualDatesActivity activity;
    
    /**
     * Simple constructor.
     * 
     * @param act associated menstrual dates screen
     * @param dlg dialog managed in this dismiss listener
     */
    public MenstrualDatesAddListener(final MenstrualDatesActivity act, final CustomDialog dlg) {
        // Unlike the change and delete listeners, no position is kept; only the dialog is
        // forwarded.
        super(dlg);

        activity = act;
    }
    
    /**
     * Handler for click on the dialog.
     */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        // No dialog means no action; saveNewPeriod is static and gets the activity explicitly.
        if (dialog != null) {
            MenstrualDatesActivity.saveNewPeriod(activity, dialog);
        }
    }
}
