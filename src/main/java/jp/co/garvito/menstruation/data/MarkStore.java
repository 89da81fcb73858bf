/*
 * Stores any number of integer marks per Julian day in the Mark table, one row per (day, mark)
 * pair. getMarks reads through a three-slot month cache filled by loadRange. setMarks patches the
 * cached slot, replaces that day's rows and notifies observers with the day. writeTo and readFrom
 * move the whole table as a count followed by day/mark pairs, and readFrom empties the cache.
 */
package jp.co.garvito.menstruation.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class MarkStore extends Observable {

  private CalendarDate scratchDate = new CalendarDate();

  private MonthRange scratchSpan = new MonthRange();

  /**
   * The slot is (year * 12 + month - 1) % 3, and year * 12 is always a multiple of 3. So months
   * three apart, such as February and May, share a slot and evict each other.
   */
  private MarkRange[] ranges = new MarkRange[3];

  private SQLiteDatabase database;

  MarkStore(SQLiteDatabase database) {
    this.database = database;
  }
  
  /**
   * getMarks returns this shared zero-length array for unmarked days, so callers never receive
   * null.
   */
  private static final int[] NO_MARKS = {};
  
  private MarkRange loadRange(int start, int end) {
    MarkRange range = new MarkRange(start, end);
    String[] args = {String.valueOf(start), String.valueOf(end)};
    Cursor cursor = database.rawQuery(
        "SELECT mk_date, mk_mark FROM Mark WHERE ?<=mk_date AND mk_date<=?", args);
    try {
      // -1 means no row has been read yet. Rows are grouped while consecutive rows share a date,
      // and each change of date flushes the collected marks to the previous day.
      int lastJulianDay = -1;
      List<Integer> marks = new ArrayList<Integer>();
      while (cursor.moveToNext()) {
        int julianDay = cursor.getInt(0);
        int mark = cursor.getInt(1);
        if (lastJulianDay != -1) {
          if (lastJulianDay != julianDay) {
            range.setMarks(lastJulianDay, toIntArray(marks));
            marks.clear();
          } else {
            julianDay = lastJulianDay;
          }
        }
        marks.add(mark);
        lastJulianDay = julianDay;
      }
      // Flushes the final day. An empty result leaves every entry null.
      if (lastJulianDay != -1) {
        range.setMarks(lastJulianDay, toIntArray(marks));
      }
      return range;
    } finally {
      cursor.close();
    }
  }

  private static int[] toIntArray(List<Integer> marks) {
    int[] array = new int[marks.size()];
    for (int i = 0; i < marks.size(); ++i) {
      array[i] = marks.get(i);
    }
    return array;
  }

  public final void setMarks(int julianDay, int[] marks) {
    JulianDay.fillCalendarDate(julianDay, scratchDate);
    int slot = (scratchDate.year * 12 + scratchDate.month - 1) % 3;

    // Sort the marks
    if (marks != null) {
      // The caller's array is sorted in place, and the same array object is stored in the cache.
      // Later changes to it by the caller would therefore show up in getMarks.
      Arrays.sort(marks);
    }
    MarkRange range = ranges[slot];
    if (range != null && range.covers(julianDay)) {
      // Null and empty are both cached as null, so getMarks answers NO_MARKS either way.
      if (marks == null || marks.length == 0) {
        range.setMarks(julianDay, null);
      } else {
        range.setMarks(julianDay, marks);
      }
    }

    // Delete old marks
    String[] args = { String.valueOf(julianDay) };
    // All rows for the day are removed first, so the new set replaces the old one and an empty or
    // null set clears the day.
    database.delete("Mark", "mk_date=?", args);

    if (marks != null && marks.length != 0) {
      // One ContentValues is reused, since each put overwrites both keys before every insert. The
      // key (mk_date, mk_mark) allows each mark only once per day.
      ContentValues values = new ContentValues();
      for (int mark : marks) {
        values.put("mk_date", julianDay);
        values.put("mk_mark", mark);
        database.insert("Mark", null, values);
      }
    }

    setChanged();
    // Observers receive the changed day as an Integer. readFrom notifies with no argument.
    notifyObservers(Integer.valueOf(julianDay));
  }

  public final void readFrom(ObjectInputStream in) throws IOException {
    SQLiteStatement statement = database.compileStatement("INSERT INTO Mark VALUES (?, ?)");
    // The delete and all inserts share one transaction, so a stream failure rolls the table back.
    // The cache is dropped only after success.
    database.beginTransaction();
    try {
      database.execSQL("DELETE FROM Mark");
      int count = in.readInt();
      for (int i = 0; i < count; i++) {
        int julianDay = in.readInt();
        int mark = in.readInt();
        statement.clearBindings();
        statement.bindLong(1, julianDay);
        statement.bindLong(2, mark);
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

  public final void writeTo(ObjectOutputStream out) throws IOException {
    Cursor cursor = database.rawQuery("SELECT mk_date, mk_mark FROM Mark", null);
    try {
      out.writeInt(cursor.getCount());
      while (cursor.moveToNext()) {
        int julianDay = cursor.getInt(0);
        int mark = cursor.getInt(1);
        out.writeInt(julianDay);
        out.writeInt(mark);
      }
    } finally {
      cursor.close();
    }
  }

  public final int[] getMarks(int julianDay) {
    JulianDay.fillCalendarDate(julianDay, scratchDate);
    int slot = (scratchDate.year * 12 + scratchDate.month - 1) % 3;

    MarkRange range = ranges[slot];
    if (range == null || !range.covers(julianDay)) {
      JulianDay.fillMonthRange(julianDay, scratchSpan);
      range = loadRange(scratchSpan.start, scratchSpan.end);
      ranges[slot] = range;
    }
    int[] marks = range.getMarks(julianDay);
    // Days without marks get NO_MARKS instead of null.
    return marks != null ? marks : NO_MARKS;
  }

}
