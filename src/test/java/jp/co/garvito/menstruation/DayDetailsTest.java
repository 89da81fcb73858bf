/*
 * Exercises the day details screen for one fixed day. open() starts the activity with the day in
 * the "date" extra, and click() presses a button found by its visible label and returns the dialog
 * it opened. pageText() and strip() read a text view and the drawn record strip of the flipper's
 * current page. The tests save weight, temperature, marks and a memo through the dialogs, then
 * check that the values reach the app's stores and show on the strip. They also move between days
 * with the arrows and begin or end a period on the shown day, using the five-day period length
 * saved in setUp.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import com.quietlycoding.android.picker.NumberPicker;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.widget.DayDetailsView;

@RunWith(RobolectricTestRunner.class)
public class DayDetailsTest {
    /**
     * A fixed day keeps the expected date strings and weekdays the same whatever day the tests
     * run.
     */
    private static final int DAY = JulianDay.toJulian(2026, 1, 31);
    private MenstruationApp app;

    @Before
    public void setUp() {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        app.getCycleStats().saveStatistics(28, 0, 5);
    }

    private DayDetailsActivity open(int day) {
        Intent intent = new Intent(app, DayDetailsActivity.class).putExtra("date", day);
        return Robolectric.buildActivity(DayDetailsActivity.class, intent).setup().get();
    }

    /**
     * Compares the latest dialog before and after the click, so a button that opens no dialog
     * returns null instead of an older one.
     */
    private static Dialog click(DayDetailsActivity activity, int buttonText) {
        String text = activity.getString(buttonText);
        Dialog before = ShadowDialog.getLatestDialog();
        Buttons.find(activity.getWindow().getDecorView(), text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    private static String pageText(DayDetailsActivity activity, int id) {
        ViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
        // Reads from the flipper's current child, so after an arrow press it follows the page now
        // shown.
        return ((TextView) flipper.getCurrentView().findViewById(id)).getText().toString();
    }

    /**
     * Draws the strip at a fixed 320 by 50 and returns the drawn texts in order, with the canvas
     * description appended as the last element; a day with no weight or temperature therefore
     * gives a one-element list.
     */
    private static List<String> strip(DayDetailsActivity activity) {
        ViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
        DayDetailsView view = flipper.getCurrentView().findViewById(R.id.dayDetailsView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 320, 50);
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        texts.add(shadow.getDescription());
        return texts;
    }

    private static void pick(Dialog dialog, int id, int value) {
        ((NumberPicker) dialog.findViewById(id)).setCurrent(value);
    }

    private static int picked(Dialog dialog, int id) {
        return ((NumberPicker) dialog.findViewById(id)).getCurrent();
    }

    @Test
    public void showsTheDayRecordsAndArrowsMoveOneDay() {
        app.getMemoRepository().saveMemo(DAY, "headache");
        app.getWeightRepository().setWeight(DAY, 52.5f);
        app.getTemperatureStore().setTemperature(DAY, 36.45f);
        app.getMarkStore().setMarks(DAY, new int[] {200});
        DayDetailsActivity activity = open(DAY);

        assertEquals("2026/01/31 (Sat)", pageText(activity, R.id.textDate));
        assertEquals("headache", pageText(activity, R.id.memo));
        List<String> strip = strip(activity);
        // The strip draws weight first and temperature second, so the description is the third
        // entry here.
        assertEquals("52.5kg", strip.get(0));
        assertEquals("36.45\u00b0C", strip.get(1));
        assertTrue(strip.get(2).contains("drawable/mark2 "));

        // The following day's page has no memo, so its memo view is empty.
        activity.onClickRightArrow(null);
        assertEquals("2026/02/01 (Sun)", pageText(activity, R.id.textDate));
        assertEquals("", pageText(activity, R.id.memo));
        // Two left presses from the following day land on the day before the fixed day.
        activity.onClickLeftArrow(null);
        activity.onClickLeftArrow(null);
        assertEquals("2026/01/30 (Fri)", pageText(activity, R.id.textDate));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void stripIsTallEnoughForBothLinesAtHighDensity() {
        app.getWeightRepository().setWeight(DAY, 52.5f);
        app.getTemperatureStore().setTemperature(DAY, 36.45f);
        ViewFlipper flipper = open(DAY).findViewById(R.id.viewFlipper1);
        DayDetailsView view = flipper.getCurrentView().findViewById(R.id.dayDetailsView);
        // Unlike strip(), this uses the view's own laid-out size, so the check covers the height
        // the layout gives it at this density.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas.TextHistoryEvent second = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(1);
        assertEquals("36.45\u00b0C", second.text);
        // The second line's baseline plus its descent must stay within the view height, so the
        // lowest parts of its glyphs are not cut off.
        assertTrue(second.y + second.paint.descent() <= view.getHeight());
    }

    @Test
    public void temperatureDialogSavesInTheChosenUnitDeletesAndCancels() {
        DayDetailsActivity activity = open(DAY);
        Dialog dialog = click(activity, R.string.label_temperature);
        // With no temperature stored, the whole-degree picker starts at 36.
        assertEquals(36, picked(dialog, R.id.numberPicker1));
        pick(dialog, R.id.numberPicker1, 36);
        pick(dialog, R.id.numberPicker2, 7);
        // The three pickers give whole degrees, tenths and hundredths, so 36, 7 and 2 make 36.72.
        pick(dialog, R.id.numberPicker3, 2);
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(36.72f, app.getTemperatureStore().getTemperature(DAY), 0.001f);
        assertTrue(strip(activity).contains("36.72\u00b0C"));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("temperature_unit_pref", "1").commit();
        dialog = click(activity, R.string.label_temperature);
        // After the switch to Fahrenheit the stored 36.72 °C is shown converted: 36.72 × 9/5 + 32
        // = 98.096, so the whole-degree picker starts at 98.
        assertEquals(98, picked(dialog, R.id.numberPicker1));
        pick(dialog, R.id.numberPicker1, 98);
        pick(dialog, R.id.numberPicker2, 6);
        pick(dialog, R.id.numberPicker3, 0);
        dialog.findViewById(R.id.button_ok).performClick();
        // The store keeps Celsius: 98.60 °F converts as (98.6 − 32) × 5/9 = 37.0.
        assertEquals(37.0f, app.getTemperatureStore().getTemperature(DAY), 0.001f);
        assertTrue(strip(activity).contains("98.60\u00b0F"));

        dialog = click(activity, R.string.label_temperature);
        pick(dialog, R.id.numberPicker1, 100);
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel keeps the 37.0 saved before, even though the picker had been moved to 100.
        assertEquals(37.0f, app.getTemperatureStore().getTemperature(DAY), 0.001f);

        dialog = click(activity, R.string.label_temperature);
        dialog.findViewById(R.id.button_delete).performClick();
        assertEquals(0.0f, app.getTemperatureStore().getTemperature(DAY), 0.0f);
        // After delete the store reads 0 and the strip draws no text, leaving only the description
        // entry.
        assertEquals(1, strip(activity).size());
    }

    @Test
    public void weightDialogSavesInTheChosenUnitRemembersTheLastAndDeletes() {
        DayDetailsActivity activity = open(DAY);
        Dialog dialog = click(activity, R.string.label_weight);
        // With no weight stored yet, the whole-kilogram picker starts at 50.
        assertEquals(50, picked(dialog, R.id.numberPicker1));
        pick(dialog, R.id.numberPicker1, 52);
        pick(dialog, R.id.numberPicker2, 5);
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals(52.5f, app.getWeightRepository().getWeight(DAY), 0.001f);
        assertEquals("52.5kg", strip(activity).get(0));

        activity.onClickRightArrow(null);
        dialog = click(activity, R.string.label_weight);
        // The next day has no weight of its own, yet the dialog opens at 52.5, the last value
        // saved.
        assertEquals(52, picked(dialog, R.id.numberPicker1));
        assertEquals(5, picked(dialog, R.id.numberPicker2));
        dialog.findViewById(R.id.button_cancel).performClick();

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("weight_unit_pref", "1").commit();
        activity.onClickLeftArrow(null);
        dialog = click(activity, R.string.label_weight);
        // 52.5 kg is about 115.7 lb, so the pickers show 115 and 7.
        assertEquals(115, picked(dialog, R.id.numberPicker1));
        assertEquals(7, picked(dialog, R.id.numberPicker2));
        pick(dialog, R.id.numberPicker1, 110);
        pick(dialog, R.id.numberPicker2, 0);
        dialog.findViewById(R.id.button_ok).performClick();
        // The 110.0 lb entry is stored in kilograms: 110 / 2.20462 ≈ 49.9.
        assertEquals(49.9f, app.getWeightRepository().getStoredWeight(DAY), 0.01f);
        // The strip shows the entered pound value as 110.0 rather than a value converted back from
        // kilograms.
        assertEquals("110.0lb", strip(activity).get(0));

        dialog = click(activity, R.string.label_weight);
        dialog.findViewById(R.id.button_delete).performClick();
        assertEquals(0.0f, app.getWeightRepository().getWeight(DAY), 0.0f);
    }

    @Test
    public void marksDialogStoresTheCheckedMarks() {
        DayDetailsActivity activity = open(DAY);
        Dialog dialog = click(activity, R.string.label_mark);
        GridView grid = dialog.findViewById(R.id.gridView1);
        // Without the further package installed, the grid offers 15 marks.
        assertEquals(15, grid.getAdapter().getCount());
        ((CheckBox) grid.getAdapter().getView(4, null, grid).findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkBox1)).setChecked(true);
        // Positions 4 and 1 are checked in that order, yet the expected array lists 200 before
        // 500, so the stored order does not follow the order of checking.
        dialog.findViewById(R.id.button_ok).performClick();
        assertArrayEquals(new int[] {200, 500}, app.getMarkStore().getMarks(DAY));
        // With no weight or temperature for the day, the description is the strip's first entry.
        assertTrue(strip(activity).get(0).contains("drawable/mark5 "));

        PackageInfo info = new PackageInfo();
        info.packageName = "jp.co.garvito.fairlin";
        // Once a package with that name is installed, a newly opened screen offers 20 marks.
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        dialog = click(open(DAY), R.string.label_mark);
        grid = dialog.findViewById(R.id.gridView1);
        assertEquals(20, grid.getAdapter().getCount());
    }

    @Test
    public void memoDialogSavesAndDeletes() {
        DayDetailsActivity activity = open(DAY);
        Dialog dialog = click(activity, R.string.label_memo);
        ((EditText) dialog.findViewById(R.id.editText1)).setText("clinic at 10");
        dialog.findViewById(R.id.button_ok).performClick();
        // The memo reaches both the repository and the current page without reopening the
        // activity.
        assertEquals("clinic at 10", app.getMemoRepository().getMemo(DAY));
        assertEquals("clinic at 10", pageText(activity, R.id.memo));

        dialog = click(activity, R.string.label_memo);
        dialog.findViewById(R.id.button_delete).performClick();
        // Delete removes the memo entirely, since hasMemo turns false.
        assertFalse(app.getMemoRepository().hasMemo(DAY));
        assertEquals("", pageText(activity, R.id.memo));
    }

    @Test
    public void beginAndEndPeriodHere() throws Exception {
        MenstrualPeriodList periods = app.getMenstruationList();
        DayDetailsActivity activity = open(DAY);
        click(activity, R.string.label_begin);
        // A successful begin finishes the activity and records a period from the day through four
        // days later, five days in all.
        assertTrue(activity.isFinishing());
        assertEquals(new MenstrualPeriod(DAY, DAY + 4), periods.getLatest());

        activity = open(DAY + 2);
        click(activity, R.string.label_begin);
        // Beginning two days later falls inside that period, so the overlap toast is shown and the
        // screen stays open.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_overrap_menstruation_period),
                ShadowToast.getTextOfLatestToast());

        activity = open(DAY + 6);
        click(activity, R.string.label_end);
        assertTrue(activity.isFinishing());
        // Ending on a later day extends the latest period to that day, seven days inclusive, and
        // the statistics' period length becomes 7.
        assertEquals(new MenstrualPeriod(DAY, DAY + 6), periods.getLatest());
        assertEquals(7.0, app.getCycleStats().getPeriodLength(), 0.0);

        // Reset so the next assertion sees a toast raised by this click rather than the earlier
        // overlap toast.
        ShadowToast.reset();
        activity = open(DAY - 1);
        click(activity, R.string.label_end);
        // Ending on the day before the latest begin is refused with the same overlap message.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_overrap_menstruation_period),
                ShadowToast.getTextOfLatestToast());
    }
}
