package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Click listener of the day action dialog displayed on the calendar.
 * 
 * @see #onClick
 */
final class CalendarInitialSettingsListener extends DismissClickListener {
    final CalendarActivity activity;

    /**
     * Simple constructor.
     * 
     * @param theActivity the context activity
     * @param dlg dialog where the click event occurs
     */
    CalendarInitialSettingsListener(final CalendarActivity theActivity, final CustomDialog dlg) {
        super(dlg);
        activity = theActivity;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Passes the dialog to the calendar screen.</p>
     */
    @Override
    public final void onClick(final View button) {
        CustomDialog dialog = getDialog();
        // No held dialog means nothing to hand over, so the click returns early.
        if (dialog == null) {
            return;
        }

        // The calendar screen saves what the clicked dialog holds.
        this.activity.saveInitialSettings(dialog);
    }
}
