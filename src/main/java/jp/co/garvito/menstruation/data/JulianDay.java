package jp.co.garvito.menstruation.data;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts between calendar dates and the int day numbers used as keys in every table.
 */
public final class JulianDay {

	/**
	 * Gets today's Julian day as an int.
	 * 
	 * @return the Julian day corresponding to today's date.
	 */
	public static int todayJulian() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, hence the +1. The default time zone decides which
                // day "today" is.
                return toJulian(year, month + 1, day);
	}

	/**
	 * Converts a given year/month/day to a Julian day as an int value.
	 * 
	 * @param year
	 *            int year value (e.g. 2009)
	 * @param month
	 *            int month value where 1=January, ..., 12=December
	 * @param day
	 *            int day of month from 1 to 31
	 * @return the Julian day as int
	 */
	public static int toJulian(int year, int month, int day) {
		// January and February count as months 11 and 12 of the previous year, so the leap day
		// falls at the end of the counted year. For example, 2000-01-01 gives 730134 + 4 - 19 +
		// 336 + 1 - 678912 = 51544.
		if (month <= 2) {
			month += 10;
			year -= 1;
		} else {
			month -= 2;
		}
		return floor(365.25 * year) + floor(year / 400.0) - floor(year / 100.0)
				+ floor(30.59 * month) + day - 678912;
	}

	/**
	 * Utility method to convert a java.util.Date instance to a Julian day. This
	 * simply delegates to another convenience method.
	 * 
	 * @param date
	 *            the date to convert to a Julian day.
	 * @return the Julian day as an int.
	 */
	public static int dateToJulian(Date date) {

                
                // Date.getYear() counts from 1900, and getMonth() is zero-based.
                int year = date.getYear() + 1900;
                int month = date.getMonth() + 1;
                int day = date.getDate();
                return toJulian(year, month, day);
                        
	}

	/**
	 * Converts a given julian day number to a type java.util.Date.
	 * 
	 * @param julianDay
	 *            int julian day number
	 * @return the Date, or null if the day number is not positive
	 */
	public static Date julianToDate(int julianDay) {
		int q;
		int s;
		int t;
		int u;
		int v;
		int x;
		int y;
		int z;
		int leap;
		if (julianDay > 0) {
			q = julianDay;
			// u is 14 or 15 for January or February, which are taken back into the next calendar
			// year. For example, 51544 gives s = 99, v = 36159, u = 14, t = 428, which is
			// 2000-01-01.
			s = floor((q - 15078.2) / 365.25);
			v = floor(s * 365.25);
			u = floor((q - 14956.1 - v) / 30.6001);
			t = floor(u * 30.6001);
			leap = (u == 14 || u == 15) ? 1 : 0;
			x = s + (1900 + leap);
			y = u + (-1 - 12 * leap);
			z = q - 14956 - v - t;
			// The Date constructor takes year - 1900 and a zero-based month.
			return new Date(x - 1900, y - 1, z);
		} else {
			// Non-positive day numbers are not supported.
			return null;
		}
	}

	/**
	 * Utility method to fill a MonthRange with the begin Julian day and end
	 * Julian day values given an input date as Julian day again. The start is
	 * the given month's first day and the end is the start plus the number of
	 * days in that month.
	 * 
	 * @param julianDay
	 *            the given day
	 * @param range
	 *            the month range to fill.
	 * @return boolean true if the given range could be populated.
	 */
	public static boolean fillMonthRange(int julianDay, MonthRange range) {
		int q;
		int s;
		int u;
		int v;
		int x;
		int y;
		int leap;

		// end is start plus the number of days in the month, which is the first day of the next
		// month. January therefore spans 32 days. For a non-positive day, false is returned and
		// range is left untouched.
		if (julianDay > 0) {

			q = julianDay;
			s = floor((q - 15078.2) / 365.25);
			v = floor(s * 365.25);
			u = floor((q - 14956.1 - v) / 30.6001);
			leap = (u == 14 || u == 15) ? 1 : 0;
			x = s + (1900 + leap);
			y = u + (-1 - 12 * leap);

			final int[] lastDays = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

			int endDay = lastDays[y];
			// Gregorian leap years: 2000 and 2024 qualify, 1900 does not.
			boolean isLeap = (x % 4 == 0 && x % 100 != 0) || (x % 400 == 0);
			if (y == 2 && isLeap) {
				endDay++;
			}

			range.start = toJulian(x, y, 1);
			range.end = range.start + endDay;
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Utility method to fill in fields of a CalendarDate instance for the given
	 * julian day.
	 * 
	 * @param julianDay
	 *            the julian day to convert
	 * @param date
	 *            the calendar date instance to fill
	 * @return true if the given date instance could be populated.
	 */
	public static boolean fillCalendarDate(int julianDay, CalendarDate date) {
		int q;
		int s;
		int t;
		int u;
		int v;
		int x;
		int y;
		int z;
		int leap;

		// For a non-positive day, false is returned and date keeps its previous fields.
		if (julianDay > 0) {

			q = julianDay;
			s = floor((q - 15078.2) / 365.25);
			v = floor(s * 365.25);
			u = floor((q - 14956.1 - v) / 30.6001);
			t = floor(u * 30.6001);
			leap = (u == 14 || u == 15) ? 1 : 0;
			x = s + (1900 + leap);
			y = u + (-1 - 12 * leap);
			z = q - 14956 - v - t;

			date.year = x;
			date.month = y;
			date.day = z;

			return true;

		} else {
			return false;
		}
	}

	/**
	 * Private method to return the floor result of a given double.
	 * 
	 * @param x
	 *            the double to process.
	 * @return int the floor result.
	 */
	private static int floor(double x) {
		// This is floor, not truncation, so negative inputs round down: -0.5 gives -1, where (int)
		// would give 0.
		return (int) Math.floor(x);
	}

}
