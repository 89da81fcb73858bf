/*
 * Settings screen built from an XML preference resource. updateSummary turns each stored value
 * into its row's summary text and, for the automatic-calculation and manual cycle or period keys,
 * pushes the current settings into the application's shared Statistics through setSettings.
 * onCreate runs it once for every key in PREF_KEYS; afterwards the change listener, registered in
 * onResume and removed in onPause, drives it for single keys, while validators are attached to the
 * manual cycle and period rows.
 */
package jp.co.garvito.menstruation;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.garvito.menstruation.data.PreferenceUtils;
import jp.co.garvito.menstruation.data.Statistics;

public class MenstruationPrefActivity extends PreferenceActivity {

    // ************************************************************************
    // Constants
    // ************************************************************************
    static final String[] PREF_KEYS = {
        "first_day_of_week_pref",
        "weight_unit_pref",
        "temperature_unit_pref",
        "manual_cycle_pref",
        "manual_period_pref",
        "auto_calc_pref",
    };


    // ************************************************************************
    // Fields
    // ************************************************************************
    MenstruationApp app;
    /** 統計データ。周期変更時に再計算させるときに利用します */
    Statistics cycleStats;
    /**
     * The three name arrays are loaded from resources in onCreate and indexed by the stored
     * preference string parsed as an int: a stored "1" shows element 1.
     */
    String[] dayOfWeekNames;
    String[] weightUnitNames;
    String[] temperatureUnitNames;

    // ------------------------------------------------------------------------
    // callbacks
    // ------------------------------------------------------------------------
    /** 周期のリスナ */
    Preference.OnPreferenceChangeListener cycleChangeListener = new MenstruationPrefCycleValidator(this);

    /** 期間のリスナ */
    Preference.OnPreferenceChangeListener periodChangeListener = new MenstruationPrefPeriodValidator(this);

    /** 設定変更時のリスナ */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new MenstruationPrefChangeListener(this);

    // ************************************************************************
    // Private methods
    // ************************************************************************
    /** 設定値変更時
     * @param pref 設定
     * @param key キー
     */
    private void updateSummary(SharedPreferences pref, String key) {
        boolean autoCalc;
        int manualCycle;
        int manualPeriod;

        // Each of these keys is stored as a string; the default "0" picks the first name when the
        // key is unset, and a value beyond the array length would throw.
        if(key.equals("first_day_of_week_pref")) {
            // サマリーの置き換え
            int day = Integer.valueOf(pref.getString(key, "0"));
            findPreference(key).setSummary(dayOfWeekNames[day]);
        } else if(key.equals("weight_unit_pref")) {
            // サマリーの置き換え
            int unit = Integer.valueOf(pref.getString(key, "0"));
            findPreference(key).setSummary(weightUnitNames[unit]);
        } else if(key.equals("temperature_unit_pref")) {
            // サマリーの置き換え
            int unit = Integer.valueOf(pref.getString(key, "0"));
            findPreference(key).setSummary(temperatureUnitNames[unit]);
        } else if(key.equals("auto_calc_pref")) {
            // 設定された自動計算を反映
            autoCalc = PreferenceUtils.isAutoCalc(pref);

            // サマリー無効化
            Preference cyclePref = findPreference("manual_cycle_pref");
            Preference periodPref = findPreference("manual_period_pref");
            // With automatic calculation on, the manual rows are disabled, and with it off they
            // are enabled.
            cyclePref.setEnabled(!autoCalc);
            periodPref.setEnabled(!autoCalc);

            // 周期・期間 保存
            if (autoCalc) {
                // In automatic mode setSettings receives 1 for both manual values and the manual
                // summaries are blanked; otherwise the stored manual values are shown and passed.
                manualCycle = 1;
                manualPeriod = 1;
                cyclePref.setSummary("");
                periodPref.setSummary("");
                this.cycleStats.setSettings(autoCalc, manualCycle, manualPeriod);
            } else {
                manualCycle = PreferenceUtils.getManualCycle(pref);
                manualPeriod = PreferenceUtils.getManualPeriod(pref);

                cyclePref.setSummary(String.valueOf(manualCycle));
                periodPref.setSummary(String.valueOf(manualPeriod));
                this.cycleStats.setSettings(autoCalc, manualCycle, manualPeriod);
            }
        } else if(key.equals("manual_cycle_pref")) {
            // Changing one manual value rereads all three settings so setSettings always receives
            // a complete set.
            autoCalc = PreferenceUtils.isAutoCalc(pref);
            manualCycle = PreferenceUtils.getManualCycle(pref);
            manualPeriod = PreferenceUtils.getManualPeriod(pref);

            findPreference(key).setSummary(String.valueOf(manualCycle));
            this.cycleStats.setSettings(autoCalc, manualCycle, manualPeriod);
        } else if(key.equals("manual_period_pref")) {
            autoCalc = PreferenceUtils.isAutoCalc(pref);
            manualCycle = PreferenceUtils.getManualCycle(pref);
            manualPeriod = PreferenceUtils.getManualPeriod(pref);

            findPreference(key).setSummary(String.valueOf(manualPeriod));
            this.cycleStats.setSettings(autoCalc, manualCycle, manualPeriod);
        }
    }


    // ************************************************************************
    // Protected methods
    // ************************************************************************
    /**
     * Updates preference view according to the model change.
     * @param pref  設定
     * @param key   キー
     */
    protected final void onPrefChanged(SharedPreferences pref, String key) {
        // サマリーが変わるものは変える
        updateSummary(pref, key);
    }

    // ************************************************************************
    // Protected methods called by framework
    // ************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // XMLから定義を読み込む
        addPreferencesFromResource(R.xml.preference);

        app = (MenstruationApp) getApplication();
        // This is the application's Statistics object, so setSettings here changes the statistics
        // seen by every screen that reads getCycleStats.
        this.cycleStats = app.getCycleStats();

        // 変更時の状態
        Resources res = getResources();
        dayOfWeekNames = res.getStringArray(R.array.first_day_of_week_entries);
        weightUnitNames = res.getStringArray(R.array.weight_unit_entries);
        temperatureUnitNames = res.getStringArray(R.array.temperature_unit_entries);
        SharedPreferences pref = getPreferenceScreen().getSharedPreferences();

        // 初期状態を反映
        for(String key : PREF_KEYS) {
            // Keys run in PREF_KEYS order with the automatic-calculation key last, so when it is
            // on, its branch blanks the manual summaries set just before it and its setSettings
            // call is the one left in effect.
            updateSummary(pref, key);
        }

        // バリデータの設定
        findPreference("manual_cycle_pref").setOnPreferenceChangeListener(cycleChangeListener);
        // Both manual rows get validators; such a listener runs before the new value is stored and
        // can refuse it by returning false.
        findPreference("manual_period_pref").setOnPreferenceChangeListener(periodChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The change listener is active only between onResume and onPause, so it is never left
        // registered on a paused screen.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                prefChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(
                this.prefChangeListener);
    }
}
