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

import jp.co.garvito.menstruation.data.MenstrualPeriod;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private MenstruationApp app;
    private CalendarActivity activity;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        app.getMenstruationList().addPeriod(new MenstrualPeriod(1000, 1004));
        app.getMenstruationList().addPeriod(new MenstrualPeriod(1029, 1033));
        app.getCycleStats().recalculate(app.getMenstruationList());
        app.getStatsModel().setTemperature(1010, 36.6f);
        app.getWeightModel().setWeight(1010, 51.2f);
        app.getTemperatureModel().setMarks(1010, new int[] {100, 900});
        app.getCalendarModel().saveMemo(1010, "note");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight_unit_pref", "1").commit();
        activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        file = new File(Environment.getExternalStorageDirectory(), "MPCC_backup");
    }

    private String press(int button) {
        shadowOf(activity).clickMenuItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertDataAsStored() {
        assertEquals(2, app.getMenstruationList().size());
        assertEquals(29.0, app.getCycleStats().getCycleLength(), 0.0);
        assertEquals(36.6f, app.getStatsModel().getTemperature(1010), 0.001f);
        assertEquals(51.2f, app.getWeightModel().getStoredWeight(1010), 0.001f);
        assertArrayEquals(new int[] {100, 900}, app.getTemperatureModel().getMarks(1010));
        assertEquals("note", app.getCalendarModel().getMemo(1010));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("weight_unit_pref", ""));
    }

    @Test
    public void saveThenLoadRestoresEveryRecord() throws Exception {
        assertEquals(activity.getString(R.string.msg_save_success), press(R.id.btnSave));
        assertTrue(file.length() > 0);

        app.getMenstruationList().removePeriod(0);
        app.getCycleStats().recalculate(app.getMenstruationList());
        app.getStatsModel().deleteTemperature(1010);
        app.getWeightModel().removeWeight(1010);
        app.getTemperatureModel().setMarks(1010, new int[0]);
        app.getCalendarModel().deleteMemo(1010);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight_unit_pref", "0").commit();
        app.getMenstruationList().addPeriod(new MenstrualPeriod(1100, 1102));

        assertEquals(activity.getString(R.string.msg_load_success), press(R.id.btnLoad));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertDataAsStored();
        assertEquals("112.9lb", app.getWeightModel().getWeightLabel(1010));
    }

    @Test
    public void missingOrForeignFileFailsAndChangesNothing() throws Exception {
        file.delete();
        assertEquals(activity.getString(R.string.msg_load_failure), press(R.id.btnLoad));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertDataAsStored();

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a backup".getBytes("UTF-8"));
        }
        assertEquals(activity.getString(R.string.msg_load_failure), press(R.id.btnLoad));
        assertDataAsStored();
    }

    @Test
    public void saveFailsWhenTheFileCannotBeWritten() {
        file.delete();
        file.mkdir();
        assertEquals(activity.getString(R.string.msg_save_failure), press(R.id.btnSave));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
