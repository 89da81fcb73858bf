/*
 * Tests the calendar screen the way a user drives it: the first-run dialog that stores a period
 * and cycle statistics, the month grid's drawn texts, icons and coloured borders, arrow taps and
 * flings that change month, taps that open a day, buttons that start other screens or intents, the
 * companion app dialogs, the back-key confirmation, and the days-since-period value written to a
 * preferences file. Each test builds a fresh activity through start(); storeHistory() seeds
 * history first in tests that need the screen past the first-run dialog.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.widget.CustomCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private MenstruationApp app;
    /**
     * Taken once per test as a Julian day; storeHistory and the last test measure from it.
     */
    private int today;

    @Before
    public void setUp() {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        today = JulianDay.todayJulian();
    }

    /**
     * Seeds a five-day period from two days before to two days after today and saves statistics
     * with the values 28, 0 and 5.
     */
    private void storeHistory() throws Exception {
        app.getMenstruationList().addPeriod(new MenstrualPeriod(today - 2, today + 2));
        app.getCycleStats().saveStatistics(28, 0, 5);
    }

    /**
     * Runs the full activity lifecycle, then drains the main looper so posted work such as dialogs
     * is done before any assertion.
     */
    private CalendarActivity start() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the dialog's view at its centre, where a user's finger would land. */
    private static void tapCentre(Dialog dialog, int id) {
        // Pending layout runs first so the view has a real position and size.
        ShadowLooper.idleMainLooper();
        View view = dialog.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 300) sized 200 by 48 is tapped at (140,
        // 324); start and end points match, so the touch is a tap and not a drag.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        Gestures.touch(dialog.getWindow().getDecorView(), x, y, x, y, 100);
    }

    /** The dialog's text has the room its lines take. */
    private static void assertShowsWhole(Dialog dialog, int id) {
        // Fails, showing the text, when the laid-out lines are taller than the view's height minus
        // its top and bottom padding, meaning the text would be clipped.
        TextView text = dialog.findViewById(id);
        assertTrue(text.getText().toString(), text.getLayout().getHeight()
                <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
    }

    private static int shownMonth(ViewFlipper flipper) {
        // Month index from 0 to 11 of whichever grid the flipper currently shows.
        return ((CustomCalendar) flipper.getCurrentView()).getCalendar().get(Calendar.MONTH);
    }

    @Test
    public void firstRunDialogStoresPeriodAndStatistics() {
        CalendarActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.DatePicker1);
        // The picker takes a zero-based month, so MARCH matches the 3 passed to JulianDay.toJulian
        // below.
        picker.updateDate(2026, Calendar.MARCH, 10);
        ((EditText) dialog.findViewById(R.id.EditText1)).setText("5");
        ((EditText) dialog.findViewById(R.id.EditText2)).setText("30");
        // OK must store one five-day period beginning on the picked day and a cycle length of 30,
        // then close the dialog.
        dialog.findViewById(R.id.button_ok).performClick();

        assertFalse(dialog.isShowing());
        MenstrualPeriodList periods = app.getMenstruationList();
        assertEquals(1, periods.size());
        assertEquals(JulianDay.toJulian(2026, 3, 10), periods.get(0).getBegin());
        assertEquals(5, periods.get(0).getLength());
        Statistics stats = app.getCycleStats();
        assertEquals(30.0, stats.getCycleLength(), 0.0);
        assertEquals(5.0, stats.getPeriodLength(), 0.0);
        assertTrue(stats.hasStatistics());
        assertEquals(30, activity.cycleLength);

        // A second start shows no new dialog: the latest is still the one already answered,
        // because statistics now exist.
        Robolectric.buildActivity(CalendarActivity.class).setup();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstRunDialogTakesDefaultsForEmptyOrZeroFields() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText1)).setText("");
        ((EditText) dialog.findViewById(R.id.EditText2)).setText("0");
        dialog.findViewById(R.id.button_ok).performClick();

        // An empty length field yields a 3-day period and a zero cycle yields 28; the stored
        // period length follows the 3.
        assertEquals(3, app.getMenstruationList().get(0).getLength());
        assertEquals(28.0, app.getCycleStats().getCycleLength(), 0.0);
        assertEquals(3.0, app.getCycleStats().getPeriodLength(), 0.0);
    }

    @Test
    public void monthGridDrawsTheDayRecords() throws Exception {
        // A period of the 15th to the 19th surrounds the 17th, which also gets a weight, a
        // temperature, mark 300 and a memo.
        int day = JulianDay.toJulian(2026, 3, 17);
        app.getMenstruationList().addPeriod(new MenstrualPeriod(day - 2, day + 2));
        app.getCycleStats().saveStatistics(28, 0, 5);
        app.getWeightRepository().setWeight(day, 52.5f);
        app.getTemperatureStore().setTemperature(day, 36.5f);
        app.getMarkStore().setMarks(day, new int[] {300});
        app.getMemoRepository().saveMemo(day, "memo");
        CalendarActivity activity = start();

        ViewFlipper flipper = activity.findViewById(R.id.calflipper);
        CustomCalendar calendar = (CustomCalendar) flipper.getCurrentView();
        Calendar march = Calendar.getInstance();
        march.set(2026, Calendar.MARCH, 1);
        // Forces the grid onto the seeded month whatever today is, then draws it onto a bitmap
        // canvas whose text and shapes the legacy canvas shadow records.
        calendar.setCalendar(march);
        Canvas canvas = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(),
                Bitmap.Config.ARGB_8888));
        calendar.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        // With no unit preference set, the weight is drawn with kg, and the temperature with two
        // decimals and a degree sign.
        assertTrue(texts.toString(), texts.contains("52.5kg"));
        assertTrue(texts.toString(), texts.contains("36.50\u00b0C"));
        // The 17th is the third day of the cycle.
        assertTrue(texts.toString(), texts.contains("(3)"));
        String description = shadow.getDescription();
        // The description names drawn bitmaps by resource; the trailing space stops a longer name
        // from matching.
        assertTrue(description.contains("drawable/mark3 "));
        assertTrue(description.contains("drawable/mark_memo "));

        // Period days are filled pink; ovulation days (1st to 3rd) and the predicted ovulation
        // (27th to 31st) get red borders, the other fertile days (4th, 25th, 26th) salmon ones.
        int pink = 0, red = 0, salmon = 0;
        for (int i = 0; i < shadow.getRoundRectPaintHistoryCount(); i++) {
            Paint paint = shadow.getDrawnRoundRect(i).paint;
            boolean stroke = paint.getStyle() == Paint.Style.STROKE;
            pink += !stroke && paint.getColor() == Color.parseColor("#fddbda") ? 1 : 0;
            red += stroke && paint.getColor() == Color.parseColor("#ff6666") ? 1 : 0;
            salmon += stroke && paint.getColor() == Color.parseColor("#ff8888") ? 1 : 0;
        }
        // Five pink fills for the five period days; 8 red borders, the 3 plus 5 days in the
        // comment above; and 3 salmon borders.
        assertEquals(5, pink);
        assertEquals(8, red);
        assertEquals(3, salmon);
    }

    @Test
    public void arrowsFlingAndTapsChangeMonthOrOpenTheDay() throws Exception {
        storeHistory();
        CalendarActivity activity = start();
        ViewFlipper flipper = activity.findViewById(R.id.calflipper);
        CustomCalendar shown = (CustomCalendar) flipper.getCurrentView();
        int month = shownMonth(flipper);
        // Header taps sit 15 dp down and 50 dp in from either edge, scaled by density so they hit
        // the arrows on any screen size.
        float density = activity.getResources().getDisplayMetrics().density;
        float headerY = 15 * density;

        Gestures.touch(flipper, 50 * density, headerY, 50 * density, headerY, 50);
        // The left arrow goes back one month; adding 11 before the modulo wraps January to
        // December, as 0 gives 11.
        assertEquals((month + 11) % 12, shownMonth(flipper));
        Gestures.touch(flipper, flipper.getWidth() - 50 * density, headerY,
                flipper.getWidth() - 50 * density, headerY, 50);
        assertEquals(month, shownMonth(flipper));

        // A drag from right to left across the grid moves forward one month; the reverse drag
        // moves back.
        Gestures.touch(flipper, flipper.getWidth() - 20, 200, 20, 200, 100);
        assertEquals((month + 1) % 12, shownMonth(flipper));
        Gestures.touch(flipper, 20, 200, flipper.getWidth() - 20, 200, 100);
        assertEquals(month, shownMonth(flipper));

        // Read again because the flipper now shows a different child.
        shown = (CustomCalendar) flipper.getCurrentView();
        float x = shown.getWidth() / 2f;
        float y = shown.getHeight() / 2f;
        Date date = shown.getDateAt(x, y);
        assertNotNull(date);
        // A tap on the last pixel column must not open a day screen.
        Gestures.touch(flipper, shown.getWidth() - 1, y, shown.getWidth() - 1, y, 50);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A tap on the centre cell opens DayDetailsActivity with that day's Julian number in the
        // date extra.
        Gestures.touch(flipper, x, y, x, y, 50);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(JulianDay.dateToJulian(date), next.getIntExtra("date", 0));
    }

    @Test
    public void buttonsOpenChartListMailAndMarket() throws Exception {
        storeHistory();
        CalendarActivity activity = start();
        View root = activity.getWindow().getDecorView();

        // Buttons are found by their visible label, so changing a label string breaks these
        // lookups.
        Buttons.find(root, "Chart").performClick();
        assertEquals(GraphActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Buttons.find(root, "Periods").performClick();
        assertEquals(MenstrualDatesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Buttons.find(root, "Mail").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Mail sends a mailto SENDTO intent whose URI carries the mail subject string.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().contains(activity.getString(R.string.mail_subject)));
        Buttons.find(root, "Review").performClick();
        assertEquals("market://details?id=jp.co.garvito.menstruation",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void companionButtonAsksToInstallUnlessToldNotTo() throws Exception {
        storeHistory();
        CalendarActivity activity = start();
        Button companion = Buttons.find(activity.getWindow().getDecorView(), "Companion");

        companion.performClick();
        ShadowLooper.idleMainLooper();
        FairlinInstallDialog dialog = (FairlinInstallDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertShowsWhole(dialog, R.id.confirm_fairlin_dialog_title);
        assertShowsWhole(dialog, R.id.confirm_fairlin_dialog_text);
        // The first press shows the install dialog; its back button closes it without starting
        // anything.
        dialog.findViewById(R.id.confirm_fairlin_dialog_back).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        companion.performClick();
        dialog = (FairlinInstallDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkboxDoNotShow)).setChecked(true);
        tapCentre(dialog, R.id.confirm_fairlin_dialog_ok);
        assertEquals("market://details?id=jp.co.garvito.fairlin",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("checkboxDoNotShow", false));

        // Once that preference is set, the button skips the dialog: no new dialog appears and the
        // store page opens directly.
        companion.performClick();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("market://details?id=jp.co.garvito.fairlin",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void installedCompanionIsLaunchedAndShowsTheIncentiveOnce() throws Exception {
        storeHistory();
        PackageInfo info = new PackageInfo();
        info.packageName = "jp.co.garvito.fairlin";
        // Registering the companion package makes the screen treat it as installed.
        shadowOf(app.getPackageManager()).installPackage(info);

        CalendarActivity activity = start();
        // When the companion is installed, starting the screen shows the incentive dialog.
        Dialog incentive = ShadowDialog.getLatestDialog();
        assertTrue(incentive instanceof FairlinInstallIncentiveDialog);
        assertEquals(activity.getString(R.string.label_incentive_fairlin_install),
                ((TextView) incentive.findViewById(R.id.incentive_fairlin_dialog_title)).getText());
        assertShowsWhole(incentive, R.id.incentive_fairlin_dialog_title);
        assertShowsWhole(incentive, R.id.incentive_fairlin_dialog_text);
        tapCentre(incentive, R.id.incentive_fairlin_dialog_ok);
        assertFalse(incentive.isShowing());
        // A second start shows no new dialog, so the incentive appears only once.
        start();
        assertEquals(incentive, ShadowDialog.getLatestDialog());

        // With the companion installed, the button launches it and finishes the calendar screen.
        Buttons.find(activity.getWindow().getDecorView(), "Companion").performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.garvito.fairlin", launch.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        storeHistory();
        CalendarActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer keeps the screen; the positive answer below finishes it once the
        // looper runs the click's work.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startStoresDaysSinceTheLatestPeriod() throws Exception {
        storeHistory();
        start();
        // The seeded period began two days before today, so the stored count is today minus its
        // begin, 2.
        assertEquals(2, app.getSharedPreferences("fairlin_mens", Context.MODE_PRIVATE)
                .getInt("key_mens", -1));
    }
}
