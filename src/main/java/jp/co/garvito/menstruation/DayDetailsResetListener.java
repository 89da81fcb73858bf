package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.BackupDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Listener that deletes all memo data of the cell. 
 */
final class DayDetailsResetListener extends DismissClickListener {

    /** Associated day details screen. */
    final DayDetailsActivity activity;

    /**
     * Simple constructor.
     * 
     * @param act associated day details screen
     * @param dlg dialog where the click event occurs
     */
    public DayDetailsResetListener(final DayDetailsActivity act, final BackupDialog dlg) {
        super(dlg);

        activity = act;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View v) {
        BackupDialog dialog = getDialog();
        // A missing dialog leaves the memo untouched.
        if (dialog != null) {
            // Removes the memo of the current Julian day; the dialog closes only after the
            // deletion call.
            activity.getMemoRepository().deleteMemo(activity.julianDay);
            dialog.dismiss();
        }
    }
}
