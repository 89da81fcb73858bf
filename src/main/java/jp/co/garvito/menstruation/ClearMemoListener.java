package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Listener that deletes all memo data of the cell. 
 */
final class ClearMemoListener extends DismissClickListener {

    /** Associated day details screen. */
    final DayDetailsActivity activity;

    /**
     * Simple constructor.
     * 
     * @param act associated day details screen
     * @param dlg dialog where the click event occurs
     */
    public ClearMemoListener(final DayDetailsActivity act, final CustomDialog dlg) {
        super(dlg);

        activity = act;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        // A missing dialog leaves the memo untouched.
        if (dialog != null) {
            // Removes the memo of the current Julian day; the dialog closes only after the
            // deletion call.
            activity.getMemoRepository().deleteMemo(activity.julianDay);
            dialog.dismiss();
        }
    }
}
