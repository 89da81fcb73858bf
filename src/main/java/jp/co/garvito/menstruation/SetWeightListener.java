package jp.co.garvito.menstruation;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.quietlycoding.android.picker.NumberPicker;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Click listener which uses "number1 + number2 / 10" as weight.
 */
final class SetWeightListener extends DismissClickListener {

  final DayDetailsActivity activity;

  public SetWeightListener(DayDetailsActivity activity, CustomDialog dialog) {
    super(dialog);
    this.activity = activity;
  }

  /**
   * Builds the weight from two pickers: whole units and tenths. For example, 52 and 3 give 52.3.
   */
  @Override
  public final void onClick(View v) {
    CustomDialog dialog = getDialog();
    if (dialog == null) {
      return;
    }
    NumberPicker number1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
    NumberPicker number2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);

    int value1 = number1.getCurrent();
    int value2 = number2.getCurrent();

    // Compute a weight value from 2 digits
    float weight = value1 + value2 * 0.1f;
    
    // Remember weight
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
        activity.getApplicationContext());
    // The last weight is stored in the default preferences under "weight_last". commit() writes
    // synchronously, and its result is ignored. This runs before the weight is saved, so if
    // setWeight throws, the preference is already updated and the dialog stays open.
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putFloat("weight_last", weight);
    prefsEditor.commit();

    // Save weight
    activity.getWeightRepository().setWeight(activity.julianDay, weight);

    // Dismiss dialog after successful save
    dialog.dismiss();
  }
}
