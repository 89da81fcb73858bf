package jp.co.garvito.menstruation;

import android.view.View;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Click listener that removes the weight repository's entry for the activity's julianDay and then
 * closes the dialog.
 */
final class ClearWeightListener extends DismissClickListener {

  final DayDetailsActivity activity;

  public ClearWeightListener(DayDetailsActivity activity, CustomDialog dialog) {
    super(dialog);
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    CustomDialog dialog = getDialog();
    // Once the dialog is gone, the click does nothing and deletes nothing.
    if (dialog == null) {
      return;
    }
    activity.getWeightRepository().removeWeight(activity.julianDay);
    dialog.dismiss();
  }
}
