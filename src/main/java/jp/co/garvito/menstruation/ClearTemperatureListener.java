package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Listener that deletes the basal temperature of the cell.
 */
final class ClearTemperatureListener extends DismissClickListener {

    final DayDetailsActivity activity;

    /**
     * Simple constructor.
     * 
     * @param act associated day details screen
     * @param dlg dialog where the click event occurs
     */
    public ClearTemperatureListener(final DayDetailsActivity act, final CustomDialog dlg) {
        super(dlg);

        activity = act;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        if (dialog != null) {
            // Removes the temperature of the current Julian day, then closes the dialog; a null dialog
            // does neither.
            activity.getTemperatureStore().deleteTemperature(activity.julianDay);

            dialog.dismiss();
        }
    }
}
