/*
 * Stores body weights in kilograms in the Weight table and returns them in kilograms or pounds
 * according to the unit field, with 0 standing for no value. Reads go through a three-slot cache
 * of per-month WeightRange arrays loaded from the database on a miss, while writes and removals
 * patch only a slot that already covers the date. The yearMonth and dateRange fields are shared
 * scratch objects refilled on every call. Data and unit changes notify observers, and backup and
 * restore share a layout of a count followed by an int date and a float weight per row.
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
 * 体重に関するデータを一元的に管理する。
 * <p>
 * オプションの指定に従って対応する単位系のもとで計算し整形した値を読み出す。単位系を切り替えると
 * オブザーバに向けて通知を発行する。
 * </p>
 */
public class WeightRepository extends Observable
{
    /**
     * Slots are indexed by a running month count modulo this size, so three consecutive months can
     * stay cached together.
     */
    private static int CACHE_SLOTS = 3;
    // 計算用のオブジェクトを持つ
    CalendarDate yearMonth = new CalendarDate();
    MonthRange dateRange = new MonthRange();
    /** 期間ごとの体重のキャッシュ */
    private WeightRange[] rangeCache = new WeightRange[CACHE_SLOTS];
    /** 体重の単位系 */
    private int unit = -1;
    /** データベースを参照する */
    private SQLiteDatabase database;
    /** 日付の存在/不存在を確認するステートメント */
    private SQLiteStatement countStatement;

    WeightRepository(SQLiteDatabase db)
    {
        database = db;
        // The count query is compiled once and reused by hasWeight for every existence check.
        countStatement = database.compileStatement(
                "SELECT COUNT(w_date) FROM Weight WHERE w_date=?");
    }

    /** {@code kg}からlbに換算する。小数点下１位に丸められる。 */
    public static float toPounds(float weight)
    {
        // Zero and the two float extremes pass through unchanged; any other value is divided by
        // the kilograms per pound and rounded to one decimal, so 60 kg gives 132.277..., which
        // times 10 rounds to 1323 and returns 132.3.
        return weight == 0.0
                || weight == Float.MAX_VALUE || weight == Float.MIN_VALUE
                ? weight
                : (Math.round(weight / 0.45359236f * 10) / 10f);
    }

    /**
     * 指定した期間の体重の計測データをデータベースから読みこむ。
     * 
     * @param begin キャッシュの始点となる計測日
     * @param end キャッシュの終点となる計測日
     * @return データベースから取り出した計測値をもつ
     */
    private WeightRange loadRange(int begin, int end)
    {
        // Days without a row stay at 0 in the new range.
        WeightRange cache = new WeightRange(begin, end);
        String[] conditions = { String.valueOf(begin), String.valueOf(end) };
        Cursor cursor = database.rawQuery(
                "SELECT w_date, w_weight FROM Weight WHERE ?<=w_date AND w_date<=?",
                conditions);
        try
        {
            while (cursor.moveToNext())
            {
                int date = cursor.getInt(0);
                float value = cursor.getFloat(1);
                cache.setWeight(date, value);
            }
        } finally
        {
            cursor.close();
        }
        return cache;
    }

    /**
     * 体重の計測データをデータベースに対して登録する。
     * <p>
     * 登録に際しオブザーバに更新を通知する。通知の引数にKeyとなる日付を持つ。
     * </p>
     * 
     * @param date 計測した日
     * @param value 値
     */
    private void storeWeight(int date, float value)
    {
        // キャッシュにあれば先に更新を行う。なくても作りに行かない。
        JulianDay.fillCalendarDate(date, yearMonth);
        // The cache is patched first, and only when the date's slot already covers it; a month not
        // cached is left to load from the database on its next read, which by then holds this
        // write.
        int cacheKey = (yearMonth.year * 12 + yearMonth.month - 1)
                % CACHE_SLOTS;
        WeightRange cache = rangeCache[cacheKey];
        if (cache != null)
        {
            // 期間内に収まる場合だけ更新する
            if (cache.begin <= date && date <= cache.end)
            {
                cache.setWeight(date, value);
            }
        }

        // hasWeight runs a count query instead of reading the cache, so the choice between update
        // and insert follows the table itself.
        ContentValues values = new ContentValues();
        values.put("w_date", date);
        values.put("w_weight", value);
        // データベースへ記録する
        if (hasWeight(date)) // 既に存在する場合はUPDATE文を発行する
        {
            String where = "w_date=?";
            String[] argument = { String.valueOf(date) };
            database.update("Weight", values, where, argument);
        } else
        // Keyが存在しない場合はINSERT文を発行する
        {
            database.insert("Weight", null, values);
        }
        // セット変更として、オブザーバに通知する
        setChanged();
        // Observers receive the changed day number as an Integer argument, unlike removal and unit
        // changes, which notify with no argument.
        notifyObservers(Integer.valueOf(date));
    }

    /**
     * 指定する日付の体重を判定する。
     * 
     * @param date 判定する日付
     * @return 体重を持つ場合はtrue、持たない場合はfalseを返す
     */
    private boolean hasWeight(int date)
    {
        String[] argument = { String.valueOf(date) };
        // longForQuery binds the date to the compiled count statement and returns its single count
        // value.
        return 0 < DatabaseUtils.longForQuery(countStatement, argument);
    }

    /**
     * 内部キャッシュか保存領域から指定する日付の体重を取得する。
     * 
     * @param date 指定の日付
     * @return 値が存在する場合その値、存在しない場合は0
     */
    public final float getStoredWeight(int date)
    {
        JulianDay.fillCalendarDate(date, this.yearMonth);
        int cacheKey = (yearMonth.year * 12 + yearMonth.month - 1)
                % CACHE_SLOTS;

        WeightRange cache = rangeCache[cacheKey];
        // A miss, whether an empty slot or a slot holding another month with the same key, loads
        // the date's whole month and replaces that slot.
        if (cache == null || !(cache.begin <= date && date <= cache.end))
        {
            JulianDay.fillMonthRange(date, dateRange);

            cache = loadRange(dateRange.start, dateRange.end);
            rangeCache[cacheKey] = cache;
        }

        // Returns kilograms as stored, or 0 when the day has no entry.
        return cache.getWeight(date);
    }

    /** 有効な体重の単位系を取得する */
    public final int getUnit()
    {
        return this.unit;
    }

    /**
     * 体重を記録する。
     * 
     * @param date 計測日時
     * @param value 設定されている単位系の値
     */
    public final void setWeight(int date, float value)
    {
        // 有効な単位系でkg単位のデータをセットする
        if (unit == 0)
        {
            // Under unit 0 the value is taken as kilograms and stored as given.
            storeWeight(date, value);
        } else
        {
            // Any other unit, including the initial -1, is treated as pounds and converted to
            // kilograms before storing, so 100 becomes 45.359236.
            storeWeight(date, 0.45359236f * value);
        }
    }

    /**
     * バックアップファイルから体重の計測データを復旧する。
     * <p>
     * 実データの範囲が変更されるため、体重計測リポジトリに登録されたオブザーバへ向けて通知が発行される。
     * </p>
     * 
     * @param stream バックアップファイルを読みこむストリーム
     */
    public final void restore(ObjectInputStream stream) throws IOException
    {
        // 記録を挿し換える準備をする
        SQLiteStatement insert = database.compileStatement(
                "INSERT INTO Weight VALUES (?, ?)");
        // Table replacement runs in one transaction, so a failed read rolls back to the old rows
        // and skips the cache reset below.
        database.beginTransaction();
        try
        {
            // テーブルの内容をクリアする
            database.execSQL("DELETE FROM Weight");
            // 先ずデータの数を読み込む
            int length = stream.readInt();
            // データを最後まで読み続ける
            for (int index = 0; index < length; ++index)
            {
                // 日付と体重を読み込む
                int date = stream.readInt();
                float value = stream.readFloat();
                // データベースに新規追加する
                insert.clearBindings();
                insert.bindLong(1, date);
                // SQLiteStatement binds real values only as doubles, so the float is widened here.
                insert.bindDouble(2, value);
                // 追加する
                insert.executeInsert();
            }
            // データの挿入終了
            database.setTransactionSuccessful();
        } finally
        {
            insert.close();
            // データベースのコミット
            database.endTransaction();
        }
        // キャッシュをクリアする
        for (int index = 0; index < rangeCache.length; ++index)
        {
            // Cached months hold the old weights, so every slot is dropped and reloads on its next
            // read.
            rangeCache[index] = null;
        }
        // オブザーバに通知する
        setChanged();
        notifyObservers();
    }

    /**
     * 体重記録をバックアップする。
     * 
     * @param stream 記録を保存するストリーム
     */
    public final void backup(ObjectOutputStream stream) throws IOException
    {
        Cursor cursor = database.rawQuery(
                "SELECT w_date, w_weight FROM Weight",
                null);
        try
        {
            // The count comes first so restore knows how many date and weight pairs to read.
            stream.writeInt(cursor.getCount());
            while (cursor.moveToNext())
            {
                int date = cursor.getInt(0);
                float value = cursor.getFloat(1);
                stream.writeInt(date);
                stream.writeFloat(value);
            }
        } finally
        {
            cursor.close();
        }
    }

    /**
     * 指定した日付の体重を設定されている単位系で取得する。
     * 
     * @param date 日付
     * @return 指定されている単位系に変換した体重
     */
    public final float getWeight(int date)
    {
        float weight, result = 0;
        weight = getStoredWeight(date);
        // In kilograms the value is rounded to one decimal, 60.04 becoming 60.0, while 0 stays 0
        // to mean no entry; any other unit converts through toPounds.
        if (unit == 0)
        {
            // 小数点位１位で丸める。数値が無いとき(0のとき)はそのまま返す。
            result = weight != 0.0f
                    ? Math.round(weight * 10) / 10f
                    : 0.0f;
        } else
        {
            result = toPounds(weight);
        }
        return result;
    }

    /**
     * 指定した日付の体重を読み出して、&quot;xx.xkg&quot;のような整形済の文字列を返す。
     * <p>
     * 体重が読み出せない場合にはnullを返す。
     * </p>
     * 
     * @param date 日付
     * @return 数字.数字kgまたは数字.数字lb形式の文字列
     */
    public final String getWeightLabel(int date)
    {
        float weight = getWeight(date);
        // A weight of 0 means no entry and gives null; otherwise one decimal plus the unit suffix,
        // such as 60.0kg.
        return weight == 0 ? null
                : String.format("%3.1f%s", weight, unit == 0 ? "kg" : "lb");
    }

    /**
     * 指定した日付の体重を削除する。
     * 
     * @param date 削除する体重の日付
     */
    public final void removeWeight(int date)
    {
        // When no row exists for the date, nothing is deleted and no notice is sent.
        if (hasWeight(date))
        {
            String where = "w_date=?";
            String[] args = { String.valueOf(date) };
            database.delete("Weight", where, args);

            // キャッシュの内容を更新する
            JulianDay.fillCalendarDate(date, yearMonth);
            int cacheKey = (yearMonth.year * 12 + yearMonth.month - 1) % CACHE_SLOTS;
            WeightRange cache = rangeCache[cacheKey];
            if (cache != null)
            {
                if (cache.begin <= date && date <= cache.end)
                {
                    // Writing 0 into a covering slot marks the day empty, the same value a fresh
                    // load would give.
                    cache.setWeight(date, 0);
                }
            }

            setChanged();
            notifyObservers();
        }
    }

    /**
     * 体重の単位系を設定する。
     * <p>
     * もし以前の値と異なるものならば、オブザーバに向けて変更通知を発行する。
     * </p>
     * 
     * @param unit	体重の単位系
     */
    public final void setUnit(int unit)
    {
        // Setting the current unit again is ignored, so observers hear only of actual changes.
        if (this.unit != unit)
        {
            this.unit = unit;
            setChanged();
            notifyObservers();
        }
    }
}
