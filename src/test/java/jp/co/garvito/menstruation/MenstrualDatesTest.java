/*
 * Tests the screen that lists recorded periods and shows the cycle and period averages. setUp
 * stores two periods that start 28 days apart and last five and three days, recalculates the
 * statistics and opens the activity. row() reads a text from a list row built by the adapter, and
 * summary() reads a summary label. addDialog() and changeDialog() open, fill and submit the add
 * and edit dialogs. If a dialog is still showing after it is submitted, the input was refused with
 * a toast.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;

@RunWith(RobolectricTestRunner.class)
public class MenstrualDatesTest {
    private MenstruationApp app;
    private MenstrualDatesActivity activity;
    private MenstrualPeriodList periods;

    @Before
    public void setUp() throws Exception {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        periods = app.getMenstruationList();
        periods.addPeriod(new MenstrualPeriod(JulianDay.toJulian(2026, 1, 10), JulianDay.toJulian(2026, 1, 14)));
        periods.addPeriod(new MenstrualPeriod(JulianDay.toJulian(2026, 2, 7), JulianDay.toJulian(2026, 2, 9)));
        // The statistics are recalculated before the activity opens, so the summary starts from
        // these two periods.
        app.getCycleStats().recalculate(periods);
        activity = Robolectric.buildActivity(MenstrualDatesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private String row(int position, int id) {
        // Builds the row view directly from the adapter, so no list layout pass is needed.
        ListView list = activity.findViewById(R.id.listView1);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String summary(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Dialog addDialog(int year, int month, int day, String length) {
        // Finds the Add button by its label text and opens a fresh dialog on each call.
        Buttons.find(activity.getWindow().getDecorView(), activity.getString(R.string.label_add)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.DatePicker1)).updateDate(year, month - 1, day);
        ((EditText) dialog.findViewById(R.id.EditText1)).setText(length);
        dialog.findViewById(R.id.button_ok).performClick();
        return dialog;
    }

    private Dialog changeDialog(int position) {
        ListView list = activity.findViewById(R.id.listView1);
        // Passes the row view, the position and the position as id, the same arguments a tap on
        // that row would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowsAndSummaryShowThePeriods() {
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        // Rows are listed newest first, so row 0 is the later period.
        assertEquals("2026/02/07", row(0, R.id.begin));
        assertEquals("- 02/09", row(0, R.id.end));
        assertEquals("3 days", row(0, R.id.period));
        // One cycle of 28 days gives a mean of 28.0 with no spread, and period lengths of 5 and 3
        // average 4.00.
        assertEquals("28.0 (\u00b10.0)", summary(R.id.TextMensCycle));
        assertEquals("4.00", summary(R.id.TextMensPeriod));
    }

    @Test
    public void addRefusesBadLengthsAndOverlapsAndStoresAGoodEntry() {
        // A length of zero is refused.
        Dialog dialog = addDialog(2026, 3, 9, "0");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_more_than_a_day), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        // Non-numeric text is refused with a different message than zero.
        dialog = addDialog(2026, 3, 9, "four");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_input_menstrual_period), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        // A four-day period starting two days before the later period runs into it.
        dialog = addDialog(2026, 2, 5, "4");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_overrap_menstruation_period), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        // None of the refused entries was stored.
        assertEquals(2, periods.size());

        dialog = addDialog(2026, 3, 9, "4");
        assertFalse(dialog.isShowing());
        assertEquals(3, periods.size());
        assertEquals("2026/03/09", row(0, R.id.begin));
        // Cycles of 28 and 30 days give 29.0 ± 1.0, and lengths of 5, 3 and 4 still average 4.00.
        assertEquals("29.0 (\u00b11.0)", summary(R.id.TextMensCycle));
        assertEquals("4.00", summary(R.id.TextMensPeriod));
    }

    @Test
    public void changeDialogChangesDeletesOrCancels() {
        Dialog dialog = changeDialog(0);
        // The length field is filled from the row, and the later period lasts 3 days.
        assertEquals("3", ((EditText) dialog.findViewById(R.id.EditText1)).getText().toString());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(JulianDay.toJulian(2026, 2, 7), periods.get(0).getBegin());

        dialog = changeDialog(0);
        ((DatePicker) dialog.findViewById(R.id.DatePicker1)).updateDate(2026, 0, 12);
        // Moving the start inside the earlier period is refused, and the dialog stays open.
        dialog.findViewById(R.id.button_change).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_overrap_menstruation_period), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        dialog = changeDialog(0);
        ((DatePicker) dialog.findViewById(R.id.DatePicker1)).updateDate(2026, 1, 11);
        ((EditText) dialog.findViewById(R.id.EditText1)).setText("5");
        dialog.findViewById(R.id.button_change).performClick();
        assertFalse(dialog.isShowing());
        // updateDate takes a zero-based month; the new begin with a length of five puts the end
        // four days after it.
        assertEquals(new MenstrualPeriod(JulianDay.toJulian(2026, 2, 11), JulianDay.toJulian(2026, 2, 15)), periods.get(0));
        assertEquals("- 02/15", row(0, R.id.end));
        // The starts are now 32 days apart, and lengths of 5 and 5 average 5.00.
        assertEquals("32.0 (\u00b10.0)", summary(R.id.TextMensCycle));
        assertEquals("5.00", summary(R.id.TextMensPeriod));

        dialog = changeDialog(1);
        dialog.findViewById(R.id.button_delete).performClick();
        assertFalse(dialog.isShowing());
        // Deleting row 1, the older period, leaves only the edited one, whose length keeps the
        // average at 5.00.
        assertEquals(1, periods.size());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("5.00", summary(R.id.TextMensPeriod));
    }
}
