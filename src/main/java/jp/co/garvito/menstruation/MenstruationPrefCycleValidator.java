package jp.co.garvito.menstruation;

import android.preference.Preference;
import android.widget.Toast;

/**
 * Listener of the menstrual cycle preference.
 */
final class MenstruationPrefCycleValidator implements Preference.OnPreferenceChangeListener {

    /** Associated preference screen. */
    final MenstruationPrefActivity activity;

    MenstruationPrefCycleValidator(MenstruationPrefActivity activity) {
        this.activity = activity;
    }

    /**
     * Accepts the value only if it is a positive integer.
     */
    @Override
    public final boolean onPreferenceChange(final Preference pref, final Object newValue) {
        String message = (String) newValue;
        boolean isOK = false;
        try {
            // Empty, null, non-numeric or out-of-int-range text throws NumberFormatException and
            // is rejected.
            int value = Integer.valueOf(message);

            // NG if value is 0 or smaller.
            if (value > 0) {
                isOK = true;
            }
        }
        catch (NumberFormatException ex) {
            // delegate to error handler.
        }

        if (!isOK) {
            Toast.makeText(activity, R.string.error_input_menstrual_cycle, Toast.LENGTH_SHORT).show();
        }

        // Returning false keeps the old preference value; only values of 1 or more are stored.
        return isOK;
    }
}
