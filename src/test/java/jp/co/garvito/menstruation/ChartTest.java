/*
 * Drives the chart screen through Robolectric. setUp stores a recent period, cycle statistics, two
 * weights, two temperatures and a mark, then builds the graph activity from the intent that the
 * calendar's BBT handler starts. Each test renders the graph view onto a bitmap with draw() and
 * reads the drawn strings back with texts(). It compares those strings with the day-of-month
 * labels that dayNumber() produces. The tests cover axis labels, column order, unit preferences,
 * drag and fling scrolling, and whether each of the four stores invalidates the view when it
 * changes.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import jp.co.garvito.menstruation.data.CalendarDate;
import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.widget.GraphView;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private MenstruationApp app;
    private int today;
    private GraphActivity activity;
    private GraphView graph;

    @Before
    public void setUp() throws Exception {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        today = JulianDay.todayJulian();
        // The period ends yesterday and lasts five days, which gives the five period-day circles
        // and the cycle-day label that the first test counts.
        app.getMenstruationList().addPeriod(new MenstrualPeriod(today - 5, today - 1));
        app.getCycleStats().saveStatistics(28, 0, 5);
        // Weights and temperatures are set two days apart, so each series has two points inside
        // the visible two weeks.
        app.getWeightRepository().setWeight(today - 2, 52.0f);
        app.getWeightRepository().setWeight(today, 53.5f);
        app.getTemperatureStore().setTemperature(today - 2, 36.4f);
        app.getTemperatureStore().setTemperature(today, 36.9f);
        app.getMarkStore().setMarks(today, new int[] {700});

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        calendar.onClickBBT(null);
        // Robolectric records the started intent instead of launching it, and the graph activity
        // is then built from that intent, so any extras the calendar adds reach it.
        Intent chart = shadowOf(calendar).getNextStartedActivity();
        activity = Robolectric.buildActivity(GraphActivity.class, chart).setup().get();
        // Runs pending main-thread work so the graph is laid out; draw() sizes its bitmap from the
        // view's width and height, which createBitmap needs to be non-zero.
        ShadowLooper.idleMainLooper();
        graph = activity.findViewById(R.id.graphView1);
    }

    /**
     * Renders the graph once onto a fresh ARGB bitmap and returns the canvas shadow, which records
     * the text, circle and line calls of that pass.
     */
    private ShadowLegacyCanvas draw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(),
                Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        return Shadow.extract(canvas);
    }

    /**
     * Collects the drawn strings in drawing order, trimmed so that padded labels compare equal to
     * plain numbers.
     */
    private static List<String> texts(ShadowLegacyCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text.trim());
        }
        return texts;
    }

    /**
     * Converts a Julian day to its day of the month as text, the form in which the chart's column
     * labels are matched; a day falling on the 7th gives "7".
     */
    private static String dayNumber(int julianDay) {
        CalendarDate date = new CalendarDate();
        JulianDay.fillCalendarDate(julianDay, date);
        return String.valueOf(date.day);
    }

    @Test
    public void drawsTwoWeeksWithBothSeriesAxesMarkersAndMarks() {
        ShadowLegacyCanvas canvas = draw();
        List<String> texts = texts(canvas);
        // Weight axis from 50 to 56 kg, temperature axis in half degrees up to 38.
        assertTrue(texts.toString(), texts.contains("50.0") && texts.contains("56.0"));
        assertTrue(texts.toString(), texts.contains("36.50") && texts.contains("38.00"));
        // The columns run from 13 days ago to today, in order.
        int at = -1;
        for (int day = today - 13; day <= today; day++) {
            int next = texts.subList(at + 1, texts.size()).indexOf(dayNumber(day));
            assertTrue(texts.toString(), next >= 0);
            at += next + 1;
        }
        // Two points on each series, and five period days (with their cycle-day numbers).
        int circles = canvas.getCirclePaintHistoryCount();
        // A lower bound keeps the check from depending on any other circles the chart draws.
        assertTrue("circles " + circles, circles >= 4 + 5);
        assertTrue(texts.contains("5"));
        // The description is the shadow's text log of the canvas calls, so the drawable for the
        // mark set today must appear in it.
        assertTrue(canvas.getDescription().contains("drawable/mark7 "));
        assertTrue(canvas.getLinePaintHistoryCount() > 0);
    }

    @Test
    public void axisLabelsFollowTheUnits() {
        // commit() writes synchronously, so the draw that follows sees the pound and Fahrenheit
        // settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("weight_unit_pref", "1").putString("temperature_unit_pref", "1").commit();
        List<String> texts = texts(draw());
        // 52.0 kg is 114.6 lb and 53.5 kg 117.9 lb, so the axis runs 113 to 119; the Fahrenheit
        // axis reaches 100 degrees.
        assertTrue(texts.toString(), texts.contains("113.0") && texts.contains("119.0"));
        assertTrue(texts.toString(), texts.contains("96.00") && texts.contains("100.00"));
        // The Celsius label is gone, so the temperature axis was rebuilt for the new unit.
        assertFalse(texts.contains("38.00"));
    }

    @Test
    public void dragsAndFlingMoveTheDaysAndStoreChangesRedraw() {
        float y = graph.getHeight() / 2f;
        // The 2000 ms duration keeps the drag slow, so it scrolls by the finger's distance rather
        // than being read as a quick swipe.
        Gestures.touch(graph, 40, y, 200, y, 2000);
        List<String> texts = texts(draw());
        // A drag of 160 px to the right brings earlier days in.
        String startDay = dayNumber(today - 13);
        // An index above 1 means the first day's label is no longer among the first two texts
        // drawn, so the columns have shifted right.
        assertTrue(texts.toString(), texts.indexOf(startDay) > 1);
        // Dragging back by as much brings the first day back to the left edge.
        Gestures.touch(graph, 200, y, 40, y, 2000);
        texts = texts(draw());
        assertTrue(texts.toString(), texts.subList(0, 2).contains(startDay));
        // A quick 10 px swipe to the left flings on by many days.
        Gestures.touch(graph, 100, y, 90, y, 10);
        // Advances the looper clock so the fling's scrolling can run to its end before the next
        // draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        texts = texts(draw());
        assertFalse(texts.toString(), texts.subList(0, 2).contains(startDay));

        View view = graph;
        // Each store change below is checked on its own, and the flag is cleared first so that one
        // change cannot satisfy the next assertion.
        shadowOf(view).clearWasInvalidated();
        app.getTemperatureStore().setTemperature(today - 1, 36.6f);
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        app.getWeightRepository().setWeight(today - 1, 52.8f);
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        app.getCycleStats().saveStatistics(30, 0, 5);
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        app.getMarkStore().setMarks(today - 1, new int[] {100});
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
