/*
 * Keeps date-keyed text memos in the Memo table and answers whether a day has a memo from a
 * three-slot cache of per-month bit sets, loading a whole month from the database on a miss. Saves
 * and deletes go straight to the database, then set or clear the bit of the cached month that
 * covers the date. restore wipes the table and drops every cached month. Each of these changes
 * notifies observers afterwards. The yearMonth and dateRange fields are scratch objects shared by
 * every method and overwritten on each lookup, and backup and restore share one stream layout: a
 * count, then an int date and a UTF string per memo.
 */
package jp.co.garvito.menstruation.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;

public class MemoRepository extends Observable
{
    /** データベースを参照する */
    private SQLiteDatabase database;
    /** メモ一覧のキャッシュ */
    private DateRangeBits[] monthCache = new DateRangeBits[3];
    /**
     * Scratch holder that JulianDay.fillCalendarDate fills with a date's year and month, used here
     * only to compute the cache slot.
     */
    private CalendarDate yearMonth = new CalendarDate();
    /** 月間の範囲 */
    private MonthRange dateRange = new MonthRange();

    MemoRepository(SQLiteDatabase db)
    {
        database = db;
    }

    /**
     * 指定された期間のメモ一覧を読みこんでキャッシュに格納する。
     * 
     * @param begin 対象範囲の始点
     * @param end 対象範囲の終点
     * @return 対象範囲と格納するキャッシュオブジェクト
     */
    private DateRangeBits loadRange(int begin, int end)
    {
        // Every day in the new range starts unmarked, and only dates returned by the query get
        // their bit set, so a day without a row reads as false; both ends are inclusive, as in the
        // SQL.
        DateRangeBits cache = new DateRangeBits(begin, end);
        String[] condition = { String.valueOf(begin), String.valueOf(end) };
        Cursor cursor = database.rawQuery(
                "SELECT m_date FROM Memo WHERE ?<=m_date AND m_date<=?",
                condition);
        try
        {
            while (cursor.moveToNext())
            {
                int date = cursor.getInt(0);
                cache.setDay(date, true);
            }
        } finally
        {
            cursor.close();
        }
        return cache;
    }

    public final void saveMemo(int date, String value)
    {
        ContentValues values = new ContentValues();
        values.put("m_date", date);
        values.put("m_text", value);

        // hasMemo consults the cache and on a miss loads the date's month into its slot, so the
        // cache check further down normally finds that month already present.
        if (hasMemo(date)) // 既にKeyが存在する場合はUpdate文を発行する
        {
            String where = "m_date=?";
            String[] args = { String.valueOf(date) };
            database.update("Memo", values, where, args);
        } else
        {
            database.insert("Memo", null, values);
        }

        // The slot key is a running month count modulo the cache size: a year of 2024 and month 3
        // give 24290, and 24290 % 3 is 2. Consecutive months land in different slots, so any three
        // adjacent months can be cached at the same time.
        JulianDay.fillCalendarDate(date, yearMonth);
        // キャッシュの内容を更新する
        int cacheKey = (yearMonth.year * 12 + yearMonth.month - 1)
                % monthCache.length;
        DateRangeBits cache = monthCache[cacheKey];
        if (cache != null)
        {
            // A slot may hold a different month that shares the same key, so the bit is set only
            // when the date falls inside the cached range.
            if (cache.inRange(date))
            {
                cache.setDay(date, true); // メモありの印を設定する
            }
        }

        // オブザーバに通知する
        setChanged();
        notifyObservers();
    }

    /**
     * バックアップファイルからメモを復旧する。
     * <p>
     * 実データの範囲が変更されるため、メモ一覧リポジトリに登録されたオブザーバに向けて通知が発行される。
     * </p>
     * 
     * @param stream バックアップファイルを読みこむストリーム
     */
    public final void restore(ObjectInputStream stream) throws IOException
    {
        // 記録を挿し換える準備をする
        SQLiteStatement insert = database.compileStatement(
                "INSERT INTO Memo VALUES (?, ?)");
        // Deleting and reinserting inside one transaction means a failure part way, such as a
        // short stream, leaves the table as it was, because setTransactionSuccessful is reached
        // only after every row is inserted.
        database.beginTransaction();
        try
        {
            // テーブルの内容をクリアする
            database.execSQL("DELETE FROM Memo");

            // 先ずデータの数を読み込む
            int length = stream.readInt();
            // データを最後まで読み続ける
            for (int index = 0; index < length; ++index)
            {
                // データベースに入れる準備をする
                int date = stream.readInt();
                String memo = stream.readUTF();
                insert.clearBindings();
                insert.bindLong(1, date);
                insert.bindString(2, memo);
                insert.executeInsert(); // データを入れる
            }
            database.setTransactionSuccessful();
        } finally
        {
            // The statement is closed and the transaction ended even on failure; endTransaction
            // rolls back unless the transaction was marked successful.
            insert.close();
            database.endTransaction();
        }
        // キャッシュをクリアする
        for (int index = 0; index < monthCache.length; ++index)
        {
            // Cached bit sets describe the old table, so every slot is dropped and months reload
            // on the next hasMemo call.
            monthCache[index] = null;
        }
        // オブザーバに通知する
        setChanged();
        notifyObservers();
    }

    /**
     * 現在の状態をバックアップする。
     * 
     * @param stream 記録を保存するストリーム
     */
    public final void backup(ObjectOutputStream stream) throws IOException
    {
        // The count comes from the same cursor as the rows, so restore reads exactly as many date
        // and text pairs as are written here.
        Cursor cursor = database.rawQuery(
                "SELECT m_date, m_text FROM Memo",
                null);
        try
        {
            // データの長さを取得する
            stream.writeInt(cursor.getCount());
            // データを最後まで書き込む
            while (cursor.moveToNext())
            {
                int date = cursor.getInt(0);
                String memo = cursor.getString(1);
                stream.writeInt(date);
                stream.writeUTF(memo);
            }
        } finally
        {
            cursor.close();
        }
    }

    public final boolean hasMemo(int date)
    {
        // キャッシュを参照する
        JulianDay.fillCalendarDate(date, yearMonth);
        // 対象日付のキャッシュのKeyを作る
        int cacheKey = (yearMonth.year * 12 + yearMonth.month - 1)
                % monthCache.length;
        DateRangeBits cache = monthCache[cacheKey];
        // The slot may be empty or belong to another month with the same key, and both cases fall
        // through to a reload.
        if (cache != null && cache.inRange(date)) // 対象日付がキャッシュの範囲内の場合
        {
            // キャッシュから対象日付の印の有り無しを呼び出す
            return cache.isMarked(date);
        }

        // キャッシュの範囲外の場合、新しくキャッシュを読みこみ対象日付の印の有り無きを呼び出す
        JulianDay.fillMonthRange(date, dateRange);
        // The newly loaded month replaces whatever occupied the slot.
        cache = loadRange(dateRange.start, dateRange.end);
        monthCache[cacheKey] = cache;
        return cache.isMarked(date);
    }

    public final String getMemo(int date)
    {
        // メモがあるかを判断する
        if (hasMemo(date))
        {
            // The cache is checked first so a day with no memo costs no text query; only the first
            // matching row is returned.
            String[] condition = { String.valueOf(date) };
            Cursor cursor = database.rawQuery(
                    "SELECT m_text FROM Memo WHERE m_date=?",
                    condition);
            try
            {
                if (cursor.moveToNext()) // 次の行へ移動する
                {
                    return cursor.getString(0);
                }
            } finally
            {
                cursor.close();
            }
        }
        // メモがない時
        return null;
    }

    /**
     * When the date has no memo, nothing is deleted and no observer is notified.
     */
    public final void deleteMemo(int date)
    {
        // キーが存在すれば削除する
        if (hasMemo(date))
        {
            // 登録削除する
            String where = "m_date=?";
            String[] args = { String.valueOf(date) };
            database.delete("Memo", where, args);

            JulianDay.fillCalendarDate(date, yearMonth);
            // キャッシュの内容を更新する
            int cacheKey = (yearMonth.year * 12 + yearMonth.month - 1)
                    % monthCache.length;
            DateRangeBits cache = monthCache[cacheKey];
            if (cache != null)
            {
                if (cache.inRange(date))
                {
                    // Clearing the bit keeps the cached month in step with the deleted row, so
                    // hasMemo answers false without a reload.
                    cache.setDay(date, false);
                }
            }

            // オブザーバに通知する
            setChanged();
            notifyObservers();
        }
    }
}
