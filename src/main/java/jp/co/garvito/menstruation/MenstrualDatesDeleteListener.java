package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Listener that deletes data of menstrual dates. 
 */
final class MenstrualDatesDeleteListener extends DismissClickListener {

    /** Associated menstrual dates screen. */
    final MenstrualDatesActivity activity;

    /** Period to be deleted. */
    int position;

    /**
     * Simple constructor.
     * 
     * @param act associated menstrual dates screen
     * @param dlg dialog where the deletion is initialized
     * @param pos position index of the period
     */
    public MenstrualDatesDeleteListener(final MenstrualDatesActivity act, final CustomDialog dlg, final int pos) {
        super(dlg);

        activity = act;
        // The index is captured when the dialog opens; deletion later targets whatever period sits
        // at this position.
        position = pos;
    }

    /**
     * {@inheritDoc}
     * 
     * Delete the period. 
     */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        // When no dialog is held, the click does nothing and no period is deleted.
        if (dialog != null) {
            activity.deletePeriod(dialog, this.position);
        }
    }
}
