package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Saver of the date editor dialog.
 */
final class MenstrualDatesChangeListener extends DismissClickListener {

    /** Associated menstrual dates screen. */
    final MenstrualDatesActivity activity;

    /** Event source. */
    int position;

    /**
     * Simple constructor.
     * 
     * @param act associated menstrual dates screen
     * @param dlg dialog where the click event occurs
     * @param pos event source
     */
    public MenstrualDatesChangeListener(final MenstrualDatesActivity act, final CustomDialog dlg, final int pos) {
        super(dlg);

        activity = act;
        // The index is fixed when the dialog is built; the save later applies to whatever period
        // is at this position.
        position = pos;
    }

    /**
     * {@inheritDoc}
     * 
     * Save edited period data. 
     */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        // Without a dialog there is nothing to read edits from, so the click is ignored.
        if (dialog != null) {
            activity.saveEditedPeriod(dialog, this.position);
        }
    }
}
