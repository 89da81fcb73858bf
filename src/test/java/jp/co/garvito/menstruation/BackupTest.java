/*
 * Tests the calendar screen's backup dialog: setUp stores periods, cycle statistics, a
 * temperature, weight, marks, a memo and two preferences, then a menu item opens the dialog whose
 * Save and Load buttons write and read a file on external storage. Each test checks the toast
 * text, whether the dialog stays open, and that every stored value matches setUp after a
 * successful restore or after a failed load.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Period begins at DAY and DAY + 29 are 29 days apart, which is the cycle length
     * assertDataAsStored expects from recalculate.
     */
    private static final int DAY = JulianDay.toJulian(2026, 5, 4);
    private MenstruationApp app;
    private CalendarActivity activity;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        app.getMenstruationList().addPeriod(new MenstrualPeriod(DAY, DAY + 4));
        app.getMenstruationList().addPeriod(new MenstrualPeriod(DAY + 29, DAY + 33));
        app.getCycleStats().recalculate(app.getMenstruationList());
        app.getTemperatureStore().setTemperature(DAY + 10, 36.6f);
        app.getWeightRepository().setWeight(DAY + 10, 51.2f);
        app.getMarkStore().setMarks(DAY + 10, new int[] {100, 900});
        app.getMemoRepository().saveMemo(DAY + 10, "note");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight_unit_pref", "1")
                .putFloat("weight_last", 51.2f).commit();
        activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Backup file written by Save and read by Load; the tests delete it or replace it to force
        // failures.
        file = new File(Environment.getExternalStorageDirectory(), "MPCC_backup");
    }

    /**
     * Clicks the menu item with id 2, presses the given button in the newest dialog and returns
     * the latest toast text.
     */
    private String press(int button) {
        shadowOf(activity).clickMenuItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks every value set in setUp; used after a restore and after failed loads to show nothing
     * was overwritten or lost.
     */
    private void assertDataAsStored() {
        assertEquals(2, app.getMenstruationList().size());
        assertEquals(29.0, app.getCycleStats().getCycleLength(), 0.0);
        assertEquals(36.6f, app.getTemperatureStore().getTemperature(DAY + 10), 0.001f);
        assertEquals(51.2f, app.getWeightRepository().getStoredWeight(DAY + 10), 0.001f);
        assertArrayEquals(new int[] {100, 900}, app.getMarkStore().getMarks(DAY + 10));
        assertEquals("note", app.getMemoRepository().getMemo(DAY + 10));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("weight_unit_pref", ""));
        assertEquals(51.2f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("weight_last", 0), 0f);
    }

    @Test
    public void saveThenLoadRestoresEveryRecord() throws Exception {
        assertEquals(activity.getString(R.string.msg_save_success), press(R.id.btnSave));
        assertTrue(file.length() > 0);

        // Each record is changed differently from the backup and an extra period is added, so the
        // count of 2 holds only if Load replaces the list; merging would leave three periods.
        app.getMenstruationList().removePeriod(0);
        app.getCycleStats().recalculate(app.getMenstruationList());
        app.getTemperatureStore().deleteTemperature(DAY + 10);
        app.getWeightRepository().removeWeight(DAY + 10);
        app.getMarkStore().setMarks(DAY + 10, new int[0]);
        app.getMemoRepository().deleteMemo(DAY + 10);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight_unit_pref", "0")
                .putFloat("weight_last", 60f).commit();
        app.getMenstruationList().addPeriod(new MenstrualPeriod(DAY + 100, DAY + 102));

        assertEquals(activity.getString(R.string.msg_load_success), press(R.id.btnLoad));
        // A successful load closes the dialog, whereas the failure cases leave it showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertDataAsStored();
        // Unit preference "1" shows the restored 51.2 kg in pounds: 51.2 times about 2.2046 is
        // 112.87, rounded to one decimal.
        assertEquals("112.9lb", app.getWeightRepository().getWeightLabel(DAY + 10));
    }

    @Test
    public void missingOrForeignFileFailsAndChangesNothing() throws Exception {
        // With no file at all, Load must report failure, keep the dialog open and leave the data
        // alone.
        file.delete();
        assertEquals(activity.getString(R.string.msg_load_failure), press(R.id.btnLoad));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertDataAsStored();

        // A file of arbitrary text is rejected the same way.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a backup".getBytes("UTF-8"));
        }
        assertEquals(activity.getString(R.string.msg_load_failure), press(R.id.btnLoad));
        assertDataAsStored();
    }

    @Test
    public void saveFailsWhenTheFileCannotBeWritten() {
        // A directory with the backup file's name cannot be opened for writing, driving Save's
        // failure path.
        file.delete();
        file.mkdir();
        assertEquals(activity.getString(R.string.msg_save_failure), press(R.id.btnSave));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
