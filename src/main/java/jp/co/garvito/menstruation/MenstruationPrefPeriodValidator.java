package jp.co.garvito.menstruation;

import android.preference.Preference;
import android.widget.Toast;

/**
 * Listener of the menstrual periods preference.
 * 
 * @see #onPreferenceChange
 */
final class MenstruationPrefPeriodValidator implements Preference.OnPreferenceChangeListener {

    /** Associated preference screen. */
    final MenstruationPrefActivity activity;

    MenstruationPrefPeriodValidator(MenstruationPrefActivity activity) {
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
            // Text such as "", "abc" or "3000000000" throws NumberFormatException and is rejected.
            int value = Integer.valueOf(message);

            // NG if value is 0(or smaller).
            if (value > 0) {
                isOK = true;
            }
        }
        catch (NumberFormatException ex) {
            // delegate to error handler.
        }

        if (!isOK) {
            Toast.makeText(activity, R.string.error_input_menstrual_period, Toast.LENGTH_SHORT).show();
        }

        // False leaves the stored period unchanged; "0" and "-2" fail the check above.
        return isOK;
    }
}
