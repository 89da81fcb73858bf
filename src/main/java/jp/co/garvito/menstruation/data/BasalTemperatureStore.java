/*
 * Persists one basal temperature per Julian day in the BasalTemperature table, always in Celsius,
 * and notifies Observable observers after each write, delete, import or unit change.
 * getTemperature serves reads from a small cache of month-sized TemperatureRange arrays and loads
 * a month from the database when its slot holds something else. Writes and deletes change the
 * table and also patch the cached slot in place, so later reads need no reload. setUnit picks
 * Celsius or Fahrenheit for input conversion and display. writeTo and readFrom move the whole
 * table as a count followed by day/value pairs.
 */
package jp.co.garvito.menstruation.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;

/**
 * Holds records of basal temperature measurements.
 */
public class BasalTemperatureStore extends Observable {

	// No value for Temperature
	public static float NO_VALUE = 0.0f;
	/**
	 * The length of ranges and the slot modulus both come from this field.
	 */
	public static int cacheSize = 3;

	/**
	 * The unit to use to display temperatures: 0 is Celsius, 1 is Fahrenheit, -1 until set.
	 */
	private int unit = -1;
	
	/**
	 * A month goes to slot (year * 12 + month - 1) % cacheSize. With 3 slots, year * 12 is a
	 * multiple of 3, so only the month matters: January, April, July and October all share slot 0
	 * and evict each other.
	 */
	private TemperatureRange[] ranges = new TemperatureRange[cacheSize];
	
	private CalendarDate scratchDate = new CalendarDate();
	
	private MonthRange scratchSpan = new MonthRange();
	
	private SQLiteDatabase database;
	
	private SQLiteStatement countStatement;
	/**
	 * The sentinels NO_VALUE, Float.MAX_VALUE and Float.MIN_VALUE pass through unchanged.
	 * Otherwise the result is rounded to hundredths: 36.52 gives 97.736, which becomes 97.74.
	 */
	public static float celsiusToFahrenheit(float celsius) {
		if (celsius == NO_VALUE || celsius == Float.MAX_VALUE || celsius == Float.MIN_VALUE) {
			return celsius;
		}

		float fahrenheit = celsius * 9 / 5 + 32;
		// Make fahrenheit have only 2 digits to the right of the decimal point
		fahrenheit = Math.round(fahrenheit * 100) / 100.0f;
		return fahrenheit;
	}
	
	public BasalTemperatureStore(SQLiteDatabase database) {
		this.database = database;
		countStatement = database.compileStatement(
				"SELECT COUNT(bt_date) FROM BasalTemperature WHERE bt_date=?");
	}
	
	/**
	 * The bounds are inclusive. A day with no row keeps the array's default 0.0, which equals
	 * NO_VALUE.
	 */
	private TemperatureRange loadRange(int start, int end) {
		String[] args = { String.valueOf(start), String.valueOf(end) };

		TemperatureRange range = new TemperatureRange(start, end);
		Cursor cursor = database.rawQuery("SELECT bt_date, bt_temp FROM BasalTemperature "
				+ "WHERE ?<=bt_date AND bt_date<=?", args);
		try {
			while (cursor.moveToNext()) {
				int julianDay = cursor.getInt(0);
				float temperature = cursor.getFloat(1);
				range.setValue(julianDay, temperature);
			}
			return range;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Expects Celsius. The cached slot is updated in place when it holds the day's month, so
	 * getTemperature reflects the write without a reload. Observers are notified with no argument.
	 */
	private void saveTemperature(int julianDay, float temperature) {
		JulianDay.fillCalendarDate(julianDay, scratchDate);
		// For March 2009: 2009 * 12 + 3 - 1 = 24110, and 24110 % 3 = 2.
		int slot = (scratchDate.year * 12 + scratchDate.month - 1) % cacheSize;
		TemperatureRange range = ranges[slot];
		if (range != null && range.start <= julianDay && julianDay <= range.end) {
			range.setValue(julianDay, temperature);
		}

		ContentValues values = new ContentValues();
		values.put("bt_date", julianDay);
		values.put("bt_temp", temperature);

		// bt_date is the primary key, so an existing day must be updated. A plain insert would
		// clash with the existing row.
		if (hasRecord(julianDay)) {
			String[] args = { String.valueOf(julianDay) };
			database.update("BasalTemperature", values, "bt_date=?", args);
		} else {
			database.insert("BasalTemperature", null, values);
		}
		setChanged();
		notifyObservers();
	}

	private boolean hasRecord(int julianDay) {
		String[] args = { String.valueOf(julianDay) };
		// countStatement is compiled once in the constructor and rebound on each call.
		long count = DatabaseUtils.longForQuery(countStatement, args);
		return 0 < count;
	}
	
	public final float getTemperature(int julianDay) {
		JulianDay.fillCalendarDate(julianDay, scratchDate);
		int slot = (scratchDate.year * 12 + scratchDate.month - 1) % cacheSize;

		float temperature;
		TemperatureRange range = ranges[slot];
		// On a miss the whole month is reloaded and replaces the slot's previous month.
		// fillMonthRange sets end to start plus the month's day count.
		if (range == null || !(range.start <= julianDay && julianDay <= range.end)) {
			JulianDay.fillMonthRange(julianDay, scratchSpan);
			range = loadRange(scratchSpan.start, scratchSpan.end);
			ranges[slot] = range;
		}
		// A day with no stored temperature yields 0.0, which is NO_VALUE.
		temperature = range.getValue(julianDay);

		return temperature;
	}

	public final int getUnit() {
		return unit;
	}

	/**
	 * Any unit other than 0, including the unset -1, is taken as Fahrenheit. For example, 98.6 is
	 * stored as (98.6 - 32) * 5 / 9 = 37.0.
	 */
	public final void setTemperature(int julianDay, float temperature) {
		if (unit == 0) {
			// Input is in Celsius and is stored as is
			saveTemperature(julianDay, temperature);
		} else {
			// Input is in Fahrenheit, convert to Celsius before storing
			saveTemperature(julianDay, (temperature - 32) * 5 / 9.0f);
		}
	}

	/**
	 * The delete and every insert run in one transaction. If reading the stream throws, the
	 * transaction is never marked successful, so endTransaction rolls back and the old rows stay.
	 * The cache is cleared and observers are notified only after a successful import.
	 */
	public final void readFrom(ObjectInputStream in) throws IOException {
		SQLiteStatement statement = database
				.compileStatement("INSERT INTO BasalTemperature VALUES (?, ?)");
		database.beginTransaction();
		try {
			database.execSQL("DELETE FROM BasalTemperature");
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int julianDay = in.readInt();
				float temperature = in.readFloat();
				statement.clearBindings();
				statement.bindLong(1, julianDay);
				statement.bindDouble(2, temperature);
				statement.executeInsert();
			}
			database.setTransactionSuccessful();
		} finally {
			statement.close();
			database.endTransaction();
		}
		for (int i = 0; i < ranges.length; i++) {
			ranges[i] = null;
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * The output format is exactly what readFrom consumes: an int count, then an int day and a
	 * float temperature for each row.
	 */
	public final void writeTo(ObjectOutputStream out) throws IOException {
		Cursor cursor = database.rawQuery("SELECT bt_date, bt_temp FROM BasalTemperature", null);
		try {
			out.writeInt(cursor.getCount());
			while (cursor.moveToNext()) {
				int julianDay = cursor.getInt(0);
				float temperature = cursor.getFloat(1);
				out.writeInt(julianDay);
				out.writeFloat(temperature);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * In Fahrenheit mode the conversion both rounds and lets NO_VALUE through. In the other branch
	 * NO_VALUE returns early and any other value is rounded to hundredths: 36.516 gives 36.52.
	 */
	public final float getDisplayTemperature(int julianDay) {
	  // Want to return rounded value
          float temperature = getTemperature(julianDay);
	  if (unit == 1) {
	    return celsiusToFahrenheit(temperature);
	  }
	  else {
	    if (temperature == NO_VALUE) {
	      return NO_VALUE;
	    }
	    // Round to 2 digits after decimal point
	    float roundedTemperature = Math.round(temperature * 100) / 100.f;    
	    return roundedTemperature;
	  }
	}
	
	/**
	 * Returns null for a day with no value. Unit 0 formats as "36.52°C"; any other unit is
	 * labelled °F.
	 */
	public final String formatTemperature(int julianDay) {
		float temperature = getDisplayTemperature(julianDay);
		if (temperature == NO_VALUE) {
			return null;
		}
		if (unit == 0) {
			return String.format("%4.2f\u00b0C", temperature);
		} else {
			return String.format("%5.2f\u00b0F", temperature);
		}
	}
	
	/**
	 * A day with no row is a no-op and notifies nobody. Otherwise the cached entry, if its slot
	 * holds the day's month, is reset to NO_VALUE.
	 */
	public final void deleteTemperature(int julianDay) {
		if (!hasRecord(julianDay)) {
			return;
		}

		String[] args = { String.valueOf(julianDay) };
		database.delete("BasalTemperature", "bt_date=?", args);

		JulianDay.fillCalendarDate(julianDay, scratchDate);
		int slot = (scratchDate.year * 12 + scratchDate.month - 1) % cacheSize;
		TemperatureRange range = ranges[slot];
		if (range != null && range.start <= julianDay && julianDay <= range.end) {
			range.setValue(julianDay, NO_VALUE);
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * Observers are notified only when the unit actually changes.
	 */
	public final void setUnit(int unit) {
		if (this.unit != unit) {
			this.unit = unit;
			setChanged();
			notifyObservers();
		}
	}
}
