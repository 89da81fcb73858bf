/*
 * Drives the preference screen as a user would and checks that each change reaches the calendar,
 * the stores and the statistics. setUp records two periods 30 days apart, so the calculated cycle
 * is 30. It then starts the calendar, picks menu item 1 there, and builds the settings screen from
 * the intent that the click started. Preferences are found by key and changed through their
 * setters, which fire the screen's listeners. firstWeekday draws the calendar into a bitmap to see
 * which weekday heads it.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.CustomCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final int DAY = JulianDay.toJulian(2026, 5, 4);
    private MenstruationApp app;
    private CalendarActivity calendar;
    private MenstruationPrefActivity settings;

    @Before
    public void setUp() throws Exception {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        // Begins DAY and DAY+30 give one gap of 30, the calculated cycle that later tests start
        // from.
        app.getMenstruationList().addPeriod(new MenstrualPeriod(DAY, DAY + 4));
        app.getMenstruationList().addPeriod(new MenstrualPeriod(DAY + 30, DAY + 33));
        app.getCycleStats().recalculate(app.getMenstruationList());
        calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Menu item 1 on the calendar starts settings, and that intent is reused so the screen
        // starts as it would from the calendar.
        shadowOf(calendar).clickMenuItem(1);
        settings = Robolectric.buildActivity(MenstruationPrefActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    /**
     * Returns the second text the calendar draws, which the tests compare with a weekday heading;
     * the bitmap is sized to the view's laid-out size.
     */
    private String firstWeekday() {
        CustomCalendar view = calendar.findViewById(R.id.customCalendar1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDrawnTextEvent(1).text;
    }

    @Test
    public void optionsMenuOpensSettingsBackupAndLockPassword() {
        // Menu on the dates list: item 1 starts settings, item 2 shows a CustomDialog that Cancel
        // closes, and item 3 starts the lock password screen.
        Activity list = Robolectric.buildActivity(MenstrualDatesActivity.class).setup().get();
        shadowOf(list).clickMenuItem(1);
        assertEquals(MenstruationPrefActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(list).clickMenuItem(3);
        assertEquals(LockPasswordActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstDayOfWeekAndUnitsFollowTheChoice() {
        ((ListPreference) pref("first_day_of_week_pref")).setValue("2");
        // Value 2 appears as Monday in the summary.
        assertEquals("Monday", pref("first_day_of_week_pref").getSummary());
        // Runs posted main-thread work before drawing, so the calendar has taken the new first
        // day.
        ShadowLooper.idleMainLooper();
        assertEquals("Mon", firstWeekday());
        ((ListPreference) pref("first_day_of_week_pref")).setValue("1");
        assertEquals("Sun", firstWeekday());

        // Values are stored in kilograms and Celsius before the units switch, so the labels show
        // converted values: 60 kg as 132.3lb, and 37.0 as 98.60°F, with two decimals for
        // temperature against one for weight.
        app.getWeightRepository().setWeight(DAY + 2, 60.0f);
        app.getTemperatureStore().setTemperature(DAY + 2, 37.0f);
        ((ListPreference) pref("weight_unit_pref")).setValue("1");
        ((ListPreference) pref("temperature_unit_pref")).setValue("1");
        assertEquals("lb", pref("weight_unit_pref").getSummary());
        assertEquals("\u00b0F", pref("temperature_unit_pref").getSummary());
        assertEquals("132.3lb", app.getWeightRepository().getWeightLabel(DAY + 2));
        assertEquals("98.60\u00b0F", app.getTemperatureStore().formatTemperature(DAY + 2));
    }

    @Test
    public void manualCycleAndPeriodReplaceTheCalculatedOnes() {
        Statistics stats = app.getCycleStats();
        // Automatic calculation is on at the start, giving the recorded cycle of 30 and a disabled
        // manual field.
        assertEquals(30.0, stats.getCycleLength(), 0.0);
        assertFalse(pref("manual_cycle_pref").isEnabled());

        ((CheckBoxPreference) pref("auto_calc_pref")).setChecked(false);
        // Unchecking enables the manual fields, and their defaults 28 and 3 replace the calculated
        // values at once.
        assertTrue(pref("manual_cycle_pref").isEnabled());
        assertEquals("28", pref("manual_cycle_pref").getSummary());
        assertEquals(28.0, stats.getCycleLength(), 0.0);
        assertEquals(3.0, stats.getPeriodLength(), 0.0);
        ((EditTextPreference) pref("manual_cycle_pref")).setText("35");
        ((EditTextPreference) pref("manual_period_pref")).setText("6");
        // Manual text reaches both the statistics and the calendar's cycleLength without idling
        // the looper.
        assertEquals("35", pref("manual_cycle_pref").getSummary());
        assertEquals(35.0, stats.getCycleLength(), 0.0);
        assertEquals(6.0, stats.getPeriodLength(), 0.0);
        assertEquals(35, calendar.cycleLength);

        ((CheckBoxPreference) pref("auto_calc_pref")).setChecked(true);
        // Checking again brings back the calculated 30.
        assertEquals(30.0, stats.getCycleLength(), 0.0);
    }

    @Test
    public void manualFieldsRefuseWhatIsNotAWholeNumberAboveZero() {
        // What the preference's dialog hands on before it stores a value.
        assertFalse(pref("manual_cycle_pref").getOnPreferenceChangeListener()
                .onPreferenceChange(pref("manual_cycle_pref"), "0"));
        // A refused value returns false and shows that field's own error toast; 0 fails for the
        // cycle.
        assertEquals(settings.getString(R.string.error_input_menstrual_cycle), ShadowToast.getTextOfLatestToast());
        // 2.5 is refused because it is not a whole number.
        assertFalse(pref("manual_period_pref").getOnPreferenceChangeListener()
                .onPreferenceChange(pref("manual_period_pref"), "2.5"));
        assertEquals(settings.getString(R.string.error_input_menstrual_period), ShadowToast.getTextOfLatestToast());
        assertTrue(pref("manual_period_pref").getOnPreferenceChangeListener()
                .onPreferenceChange(pref("manual_period_pref"), "4"));
    }
}
