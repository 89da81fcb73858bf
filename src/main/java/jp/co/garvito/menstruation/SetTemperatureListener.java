/*
 * Reads the three number pickers in the dialog, combines them into one temperature and saves it
 * for the activity's current Julian day through the basal temperature store, then closes the
 * dialog.
 */
package jp.co.garvito.menstruation;

import android.view.View;

import com.quietlycoding.android.picker.NumberPicker;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Click listener which uses "number1 + number2 / 10 + number3 / 100" as temperature.
 */
final class SetTemperatureListener extends DismissClickListener {

  final DayDetailsActivity activity;

  public SetTemperatureListener(DayDetailsActivity activity, CustomDialog dialog) {
    super(dialog);
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    CustomDialog dialog = getDialog();
    // A null dialog returns before any picker is read, so nothing is saved.
    if (dialog == null) {
      return;
    }
    NumberPicker number1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
    NumberPicker number2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
    NumberPicker number3 = (NumberPicker) dialog.findViewById(R.id.numberPicker3);

    int value1 = number1.getCurrent();
    int value2 = number2.getCurrent();
    int value3 = number3.getCurrent();

    // Compute a temperature value from the three elements
    float temperature = value1 + value2 * 0.1f + value3 * 0.01f;

    // Pickers at 36, 5 and 2 give 36 + 0.5 + 0.02 = 36.52. setTemperature stores the value as is
    // only when the store's unit is 0; otherwise it converts from Fahrenheit first.
    BasalTemperatureStore temperatureStore =
        activity.getTemperatureStore();
    temperatureStore.setTemperature(activity.julianDay, temperature);

    // Dismiss dialog after successful save
    dialog.dismiss();
  }
}
