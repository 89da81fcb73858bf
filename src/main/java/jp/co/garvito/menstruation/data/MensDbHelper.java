/*
 * Creates and upgrades the SQLite file "mens.db" at schema version 2. It defines six tables; each
 * dated table keys rows by an INTEGER Julian day. Mark uses a composite key so one day can hold
 * many marks. onUpgrade turns integer-scaled temperatures and weights from version 1 into REAL
 * values.
 */
package jp.co.garvito.menstruation.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class MensDbHelper extends SQLiteOpenHelper {

	public MensDbHelper(Context context) {
		// SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
		// lower than 2.
		super(context, "mens.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Statistics (s_cycle REAL NOT NULL, "
				+ "s_variance REAL NOT NULL, s_period REAL NOT NULL);");
		db.execSQL("CREATE TABLE MenstrualDates (md_begin INTEGER NOT NULL, "
				+ "md_end INTEGER NOT NULL, PRIMARY KEY (md_begin DESC));");
		db.execSQL("CREATE TABLE BasalTemperature (bt_date INTEGER NOT NULL, "
				+ "bt_temp REAL NOT NULL, PRIMARY KEY (bt_date DESC));");
		db.execSQL("CREATE TABLE Weight (w_date INTEGER NOT NULL, "
				+ "w_weight REAL NOT NULL, PRIMARY KEY (w_date DESC));");
		db.execSQL("CREATE TABLE Memo (m_date INTEGER NOT NULL, "
				+ "m_text TEXT NOT NULL, PRIMARY KEY (m_date DESC));");
		// The key (mk_date, mk_mark) lets a day carry several distinct marks but not the same mark
		// twice. The index serves the per-date lookups MarkStore makes.
		db.execSQL("CREATE TABLE Mark (mk_date INTEGER NOT NULL, "
				+ "mk_mark INTEGER NOT NULL, PRIMARY KEY (mk_date, mk_mark));");
		db.execSQL("CREATE INDEX idx_Mark_mk_date ON Mark (mk_date DESC)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled; any other pair of versions leaves the schema
		// untouched.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE BasalTemperature RENAME TO BasalTemperatureOLD");
			db.execSQL("CREATE TABLE BasalTemperature (bt_date INTEGER NOT NULL, "
					+ "bt_temp REAL NOT NULL, PRIMARY KEY (bt_date DESC));");
			SQLiteStatement insertBt = db
					.compileStatement("INSERT INTO BasalTemperature (bt_date, bt_temp) VALUES (?, ?)");
			// SELECT * relies on the date being column 0 and the value column 1. An old
			// temperature of 3652 becomes 3652 / 100.0 = 36.52.
			Cursor cursorBt = db.rawQuery("SELECT * FROM BasalTemperatureOLD", null);
			while (cursorBt.moveToNext()) {
				int date = cursorBt.getInt(0);
				int oldTemp = cursorBt.getInt(1);
				insertBt.bindLong(1, date);
				insertBt.bindDouble(2, oldTemp / 100.0);
				insertBt.executeInsert();
			}
			cursorBt.close();
			insertBt.close();
			db.execSQL("DROP TABLE BasalTemperatureOLD");

			db.execSQL("ALTER TABLE Weight RENAME TO WeightOLD");
			db.execSQL("CREATE TABLE Weight (w_date INTEGER NOT NULL, "
					+ "w_weight REAL NOT NULL, PRIMARY KEY (w_date DESC));");
			SQLiteStatement insertW = db.compileStatement("INSERT INTO Weight (w_date, w_weight) VALUES (?, ?)");
			// Old weights were stored in thousandths, so 52300 becomes 52300 / 1000.0 = 52.3.
			Cursor cursorW = db.rawQuery("SELECT * FROM WeightOLD", null);
			while (cursorW.moveToNext()) {
				int date = cursorW.getInt(0);
				int oldBt = cursorW.getInt(1);
				insertW.bindLong(1, date);
				insertW.bindDouble(2, oldBt / 1000.0);
				insertW.executeInsert();
			}
			cursorW.close();
			insertW.close();

			db.execSQL("DROP TABLE WeightOLD");
		}
	}
}
