/*
 * Tests the app's core rules against the application object Robolectric builds for each test,
 * filling its period list and stores through their public methods. They cover day-number
 * arithmetic across leap days and year ends, month ranges, cycle statistics, the resolver's
 * per-day flags, the period list's overlap refusal, unit conversion in the weight and temperature
 * stores, and the upgrade of a version-1 database. setUp takes the list once, so periods a test
 * adds are the ones that recalculate and resolveDay read later in that test. Expected numbers are
 * worked by hand from the inputs.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.data.CalendarDate;
import jp.co.garvito.menstruation.data.DayFlags;
import jp.co.garvito.menstruation.data.DayStateResolver;
import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MensDbHelper;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.OverlapException;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.data.WeightRepository;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Application instance built by the runner; its getters hand out the list, statistics and
     * stores used below.
     */
    private MenstruationApp app;
    private MenstrualPeriodList periods;

    @Before
    public void setUp() {
        app = (MenstruationApp) RuntimeEnvironment.getApplication();
        periods = app.getMenstruationList();
    }

    /**
     * Turns a day number back into year-month-day text without zero padding, e.g. 2024-2-29, so
     * round trips can be compared as strings.
     */
    private static String date(int julianDay) {
        CalendarDate date = new CalendarDate();
        JulianDay.fillCalendarDate(julianDay, date);
        return date.year + "-" + date.month + "-" + date.day;
    }

    @Test
    public void julianDaysCrossLeapDaysAndYearEnds() {
        // Pins the origin: 2000-01-01 must be day 51544, so any change to the formula shifts every
        // stored date.
        assertEquals(51544, JulianDay.toJulian(2000, 1, 1));
        // Leap-year rules by difference: 2024 is divisible by 4, so Feb 28 to Mar 1 spans 2 days;
        // 2023 spans 1; 2100 is a century not divisible by 400, so 1; 2000 is divisible by 400, so
        // 2.
        assertEquals(2, JulianDay.toJulian(2024, 3, 1) - JulianDay.toJulian(2024, 2, 28));
        assertEquals(1, JulianDay.toJulian(2023, 3, 1) - JulianDay.toJulian(2023, 2, 28));
        assertEquals(1, JulianDay.toJulian(2100, 3, 1) - JulianDay.toJulian(2100, 2, 28));
        assertEquals(2, JulianDay.toJulian(2000, 3, 1) - JulianDay.toJulian(2000, 2, 28));
        assertEquals(1, JulianDay.toJulian(2026, 1, 1) - JulianDay.toJulian(2025, 12, 31));
        // Converting to a day number and back must give the same date, on the leap day and on both
        // sides of the year end.
        assertEquals("2024-2-29", date(JulianDay.toJulian(2024, 2, 29)));
        assertEquals("2026-1-1", date(JulianDay.toJulian(2026, 1, 1)));
        assertEquals("2025-12-31", date(JulianDay.toJulian(2025, 12, 31)));
        // Round trip through java.util.Date, whose getMonth counts from zero, so February reads as
        // 1.
        Date leapDay = JulianDay.julianToDate(JulianDay.toJulian(2024, 2, 29));
        assertEquals(JulianDay.toJulian(2024, 2, 29), JulianDay.dateToJulian(leapDay));
        assertEquals(1, leapDay.getMonth());
        assertEquals(29, leapDay.getDate());
        // Day 0 yields null rather than a Date.
        assertNull(JulianDay.julianToDate(0));
    }

    @Test
    public void monthRangesRunToTheFirstOfTheNextMonth() throws Exception {
        // MonthRange is built and read through reflection, with setAccessible on its constructor
        // and on its start and end fields, whatever access they have.
        Class<?> type = Class.forName("jp.co.garvito.menstruation.data.MonthRange");
        java.lang.reflect.Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object range = make.newInstance();
        java.lang.reflect.Field start = type.getDeclaredField("start");
        java.lang.reflect.Field end = type.getDeclaredField("end");
        start.setAccessible(true);
        end.setAccessible(true);
        java.lang.reflect.Method fill = JulianDay.class.getMethod("fillMonthRange", int.class, type);

        // A mid-month day gives a start on the 1st and an exclusive end on the 1st of the next
        // month: February 2024 runs from Feb 1 up to Mar 1, 29 days.
        fill.invoke(null, JulianDay.toJulian(2024, 2, 17), range);
        assertEquals(JulianDay.toJulian(2024, 2, 1), start.getInt(range));
        assertEquals(JulianDay.toJulian(2024, 3, 1), end.getInt(range));
        fill.invoke(null, JulianDay.toJulian(2023, 2, 28), range);
        assertEquals(JulianDay.toJulian(2023, 3, 1), end.getInt(range));
        // December rolls the end into January of the next year.
        fill.invoke(null, JulianDay.toJulian(2025, 12, 31), range);
        assertEquals(JulianDay.toJulian(2025, 12, 1), start.getInt(range));
        assertEquals(JulianDay.toJulian(2026, 1, 1), end.getInt(range));
        // Day 0 is refused with false.
        assertFalse((Boolean) fill.invoke(null, 0, range));
    }

    @Test
    public void statisticsFromNoneOneOrSeveralPeriods() throws Exception {
        // Saved values act as the fallback: with no periods, recalculate keeps cycle 30 and period
        // 4, while the variance reads 0.0 rather than the saved 2.0.
        Statistics stats = app.getCycleStats();
        stats.saveStatistics(30, 2.0, 4);
        stats.recalculate(periods);
        assertEquals(30.0, stats.getCycleLength(), 0.0);
        assertEquals(0.0, stats.getCycleVariance(), 0.0);
        assertEquals(4.0, stats.getPeriodLength(), 0.0);

        // Days 1000 to 1005 count both ends, so the length is 6; with no second begin there is no
        // gap, so the cycle stays 30.
        periods.addPeriod(new MenstrualPeriod(1000, 1005));
        stats.recalculate(periods);
        assertEquals(30.0, stats.getCycleLength(), 0.0);
        assertEquals(6.0, stats.getPeriodLength(), 0.0);

        // Begins 1000, 1026 and 1056 give gaps of 26 and 30, mean 28, each 2 from the mean, and
        // the variance asserted is 2.0; lengths 6, 4 and 5 average 5.
        periods.addPeriod(new MenstrualPeriod(1026, 1029));
        periods.addPeriod(new MenstrualPeriod(1056, 1060));
        stats.recalculate(periods);
        assertEquals(28.0, stats.getCycleLength(), 0.0);
        assertEquals(2.0, stats.getCycleVariance(), 1e-9);
        assertEquals(5.0, stats.getPeriodLength(), 0.0);
    }

    @Test
    public void resolverPredictsPeriodOvulationAndFertileDays() throws Exception {
        final int b = JulianDay.toJulian(2026, 3, 2);
        DayStateResolver resolver = new DayStateResolver();
        DayFlags flags = new DayFlags();
        // With no periods the resolver has nothing to mark and returns false.
        assertFalse(resolver.resolveDay(flags, b + 2, 28, 5, periods));

        periods.addPeriod(new MenstrualPeriod(b - 30, b - 26));
        periods.addPeriod(new MenstrualPeriod(b, b + 4));
        // Drops what the resolver held from the earlier call, so the newly added periods are read.
        resolver.clearCache();
        // Day b+2 is the third day of the recorded period b..b+4, so the period flag is set, there
        // is no prediction, and count is 3.
        assertTrue(resolver.resolveDay(flags, b + 2, 28, 5, periods));
        assertTrue(flags.period);
        assertFalse(flags.predictedPeriod);
        assertEquals(3, flags.count);

        StringBuilder predicted = new StringBuilder();
        StringBuilder strong = new StringBuilder();
        StringBuilder light = new StringBuilder();
        // Walks from b-40 to b+36 and collects the offsets where each flag is set; one flags
        // object is reused, so each call must overwrite every flag.
        for (int day = b - 40; day <= b + 36; day++) {
            resolver.resolveDay(flags, day, 28, 5, periods);
            predicted.append(flags.predictedPeriod ? day - b + " " : "");
            strong.append(flags.predictedOvulation || flags.ovulation ? day - b + " " : "");
            light.append(flags.predictedFertile || flags.fertile ? day - b + " " : "");
        }
        // With cycle 28 and length 5, the next period is predicted from b+28 to b+32.
        assertEquals("28 29 30 31 32 ", predicted.toString());
        // Recorded fertile days lie 18 to 11 days before each begin, ovulation 16 to 12.
        assertEquals("-16 -15 -14 -13 -12 12 13 14 15 16 ", strong.toString());
        // Predicted days mirror the recorded ones around the predicted begin b+28: ovulation from
        // 28-16=12 to 28-12=16, fertile from 28-18=10 to 28-11=17. The days of the period at b-30
        // fall before b-40, outside the walk.
        assertEquals("-18 -17 -16 -15 -14 -13 -12 -11 10 11 12 13 14 15 16 17 ", light.toString());
        // Day b-40 lies in no period, so count drops to 0.
        resolver.resolveDay(flags, b - 40, 28, 5, periods);
        assertEquals(0, flags.count);
    }

    @Test
    public void periodListRefusesOverlaps() throws Exception {
        // 1005..1006 starts the day after 1000..1004 ends, so adjacent periods are accepted.
        periods.addPeriod(new MenstrualPeriod(1000, 1004));
        periods.addPeriod(new MenstrualPeriod(1030, 1034));
        periods.addPeriod(new MenstrualPeriod(1005, 1006));
        // Latest means the greatest begin, not the last one added.
        assertEquals(1030, periods.getLatest().getBegin());
        try {
            // Sharing the single day 1034 with 1030..1034 counts as an overlap.
            periods.addPeriod(new MenstrualPeriod(1034, 1036));
            fail();
        } catch (OverlapException expected) {
        }
        try {
            // Index 0 is the newest period, 1030..1034, as the final update shows; moving it to
            // 1004..1010 would cover day 1004 and all of 1005..1006.
            periods.updatePeriod(0, 1004, 1010);
            fail();
        } catch (OverlapException expected) {
        }
        try {
            // Index 2 is the oldest, 1000..1004. 990..1000 overlaps nothing else and is stored,
            // while 995..1005 would cover day 1005 of 1005..1006 and is refused.
            periods.replacePeriod(2, new MenstrualPeriod(990, 1000));
            assertEquals(new MenstrualPeriod(990, 1000), periods.get(2));
            periods.replacePeriod(2, new MenstrualPeriod(995, 1005));
            fail();
        } catch (OverlapException expected) {
        }
        // An update is not checked against the period it replaces: 1028..1036 covers the old
        // 1030..1034 yet succeeds.
        periods.updatePeriod(0, 1028, 1036);
        assertEquals(new MenstrualPeriod(1028, 1036), periods.getLatest());
        // Refused calls left the count at three.
        assertEquals(3, periods.size());
    }

    @Test
    public void unitsConvertOnTheWayInAndOut() {
        // Conversions round to one decimal, hence the exact comparisons: 52.5 kg gives 115.7 lb,
        // and 36.5 C gives 36.5*1.8+32 = 97.7 F.
        assertEquals(115.7f, WeightRepository.toPounds(52.5f), 0.0f);
        assertEquals(0.0f, WeightRepository.toPounds(0.0f), 0.0f);
        assertEquals(97.7f, BasalTemperatureStore.celsiusToFahrenheit(36.5f), 0.0f);
        // NO_VALUE must come out as itself, so a missing reading stays missing after conversion.
        assertEquals(BasalTemperatureStore.NO_VALUE,
                BasalTemperatureStore.celsiusToFahrenheit(BasalTemperatureStore.NO_VALUE), 0.0f);

        int day = JulianDay.toJulian(2026, 5, 4);
        BasalTemperatureStore temperatures = app.getTemperatureStore();
        // Unit 1 makes input and display Fahrenheit while storage stays Celsius: 98.6 F is kept as
        // 37.0 C and shown again as 98.6.
        temperatures.setUnit(1);
        temperatures.setTemperature(day, 98.6f);
        assertEquals(37.0f, temperatures.getTemperature(day), 0.001f);
        assertEquals(98.6f, temperatures.getDisplayTemperature(day), 0.001f);
        WeightRepository weights = app.getWeightRepository();
        weights.setUnit(1);
        // 110 lb is stored as about 49.9 kg, yet reading back gives exactly 110.0, so the way back
        // is rounded too.
        weights.setWeight(day, 110.0f);
        assertEquals(49.9f, weights.getStoredWeight(day), 0.01f);
        assertEquals(110.0f, weights.getWeight(day), 0.0f);
        // Unit 0 labels the same stored value in kilograms.
        weights.setUnit(0);
        assertEquals("49.9kg", weights.getWeightLabel(day));
    }

    @Test
    public void temperatureSavesAndDeletesWhileItsCacheSlotHoldsAnotherMonth() {
        // Reading January first loads it into the store before April is written.
        int january = JulianDay.toJulian(2026, 1, 10);
        int april = JulianDay.toJulian(2026, 4, 10);
        BasalTemperatureStore temperatures = app.getTemperatureStore();
        temperatures.getTemperature(january);
        temperatures.setTemperature(april, 36.6f);
        assertEquals(36.6f, temperatures.getTemperature(april), 0.001f);
        // January is read again before the delete, so the slot named in the test holds January;
        // the delete of April must still take effect, and the next read must give NO_VALUE.
        temperatures.getTemperature(january);
        temperatures.deleteTemperature(april);
        assertEquals(BasalTemperatureStore.NO_VALUE, temperatures.getTemperature(april), 0.0f);
    }

    @Test
    public void versionOneDatabaseOpensWithConvertedValues() {
        // Rewrites mens.db by hand into the version-1 shape, with integer columns, before the
        // helper opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("mens.db"), null);
        old.execSQL("DROP TABLE BasalTemperature");
        old.execSQL("DROP TABLE Weight");
        // Version-1 values are whole numbers: temperature in hundredths of a degree and weight in
        // thousandths, as the converted values below show.
        old.execSQL("CREATE TABLE BasalTemperature (bt_date INTEGER NOT NULL, bt_temp INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE Weight (w_date INTEGER NOT NULL, w_weight INTEGER NOT NULL)");
        old.execSQL("INSERT INTO BasalTemperature VALUES (1000, 3652)");
        old.execSQL("INSERT INTO Weight VALUES (1000, 52300)");
        // Marking the file as version 1 makes the helper upgrade it on the next open.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new MensDbHelper(app).getWritableDatabase();
        // The upgrade ends at version 2, reading 3652 back as 36.52 and 52300 as 52.3.
        assertEquals(2, db.getVersion());
        Cursor cursor = db.rawQuery("SELECT bt_temp FROM BasalTemperature WHERE bt_date = 1000", null);
        assertTrue(cursor.moveToNext());
        assertEquals(36.52, cursor.getDouble(0), 1e-9);
        cursor.close();
        cursor = db.rawQuery("SELECT w_weight FROM Weight WHERE w_date = 1000", null);
        assertTrue(cursor.moveToNext());
        assertEquals(52.3, cursor.getDouble(0), 1e-9);
        cursor.close();
        db.close();
    }
}
