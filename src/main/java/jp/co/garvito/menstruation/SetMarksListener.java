package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Listener that checks current selection state and applies the changes to model object.
 */
final class SetMarksListener extends DismissClickListener {

    /** Associated day details screen. */
    final DayDetailsActivity activity;

    /**
     * Simple constructor.
     * 
     * @param act associated day details screen
     * @param dlg dialog where the click event occurs
     */
    public SetMarksListener(final DayDetailsActivity act, final CustomDialog dlg) {
        super(dlg);

        activity = act;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Saves new information and dismisses the dialog.</p>
     */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        if (dialog != null) {
            // Marks come from the activity's adapter, not the dialog, and are stored for the
            // current Julian day.
            int[] marks = activity.markAdapter.getCheckedIds();
            activity.getMarkStore().setMarks(activity.julianDay, marks);
            // Dismissed only after saving; a null dialog skips both steps.
            dialog.dismiss();
        }
    }
}
