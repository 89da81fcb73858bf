package jp.co.garvito.menstruation;

import android.content.SharedPreferences;

/**
 * Listener of the weekday preference.
 */
final class CalendarWeekStartListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Associated calendar screen. */
    final CalendarActivity activity;

    CalendarWeekStartListener(CalendarActivity activity) {
        this.activity = activity;
    }

    /**
     * Listens to and applies first-day-of-week preference.
     */
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {
        // Other preference keys are ignored; only the first-day-of-week key triggers
        // applyFirstDayOfWeek.
        if (key.equals("first_day_of_week_pref")) {
            activity.applyFirstDayOfWeek();
        }
    }
}
