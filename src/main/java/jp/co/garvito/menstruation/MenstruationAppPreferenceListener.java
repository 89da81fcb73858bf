/*
 * Routes preference changes to the application. Unit keys call the matching apply method with the
 * preferences. Any of the three prediction keys pushes the full set of prediction settings into
 * the data manager's statistics.
 */
package jp.co.garvito.menstruation;

import android.content.SharedPreferences;

import jp.co.garvito.menstruation.data.PreferenceUtils;

/**
 * Listener of the unit and prediction preferences.
 */
final class MenstruationAppPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Associated application. */
    final MenstruationApp app;

    MenstruationAppPreferenceListener(MenstruationApp app) {
        this.app = app;
    }

    /**
     * Listens to and applies specified preference.
     */
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {
        if (key.equals("weight_unit_pref")) {
            app.applyWeightUnit(pref);
        }
        else if (key.equals("temperature_unit_pref")) {
            app.applyTemperatureUnit(pref);
        }
        // Prediction-related preferences
        else if (key.equals("auto_calc_pref") || key.equals("manual_cycle_pref") || key.equals("manual_period_pref")) {
            // All three values are reread whichever prediction key changed, so setSettings always
            // gets a complete, current set of settings.
            boolean auto = PreferenceUtils.isAutoCalc(pref);
            int cycle = PreferenceUtils.getManualCycle(pref);
            int period = PreferenceUtils.getManualPeriod(pref);

            // Keys that match none of the branches are ignored.
            app.dataManager.getStatistics().setSettings(auto, cycle, period);
        }        
    }
}
