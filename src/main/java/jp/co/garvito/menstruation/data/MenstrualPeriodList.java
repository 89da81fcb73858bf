/*
 * Holds the periods of the MenstrualDates table in memory and mirrors each add, change and removal
 * to the database, using the begin day as the row key. Adds and updates reject a period whose
 * closed day range touches any other stored period by throwing OverlapException before the
 * database is written. load reads rows in descending begin order and every add or update re-sorts
 * with a descending comparator, which is what lets getLatest take index 0. Each successful change
 * notifies observers, and backup and restore share a layout of a count followed by begin and end
 * ints per period.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.Observable;

/**
 * 期間が重複していないことを管理している。
 */
public final class MenstrualPeriodList extends Observable
        implements Iterable<MenstrualPeriod>
{
    /** データベース */
    private SQLiteDatabase database;
    /** 経血期間の一覧 */
    private ArrayList periods;
    /** 期間の比較オブジェクト */
    private MenstrualPeriodComparator comparator;

    /**
     * The comparator sorts descending to match the DESC order load reads in, so the list keeps a
     * single order from construction on.
     */
    MenstrualPeriodList(SQLiteDatabase db)
    {
        database = db;

        periods = new ArrayList();
        // 比較オブジェクト(降順)
        comparator = new MenstrualPeriodComparator((byte) 0);
        // The table is queried right in the constructor, so the list is filled before any other
        // call.
        load(); // 一覧
    }

    /**
     * 既定の期間に対して、他の期間と重なりがあるかを調べる。
     * 
     * @param exclude 比較をする基準となる期間のリストのインデックス
     * @param begin 指定する始点
     * @param end 指定する終点
     * @return true:他の期間の中に重なるものがある false:他の期間と重なりはない
     */
    private boolean overlapsOther(int exclude, int begin, int end)
    {
        // Both ranges are closed, so [10,14] and [14,20] count as overlapping while [10,13] and
        // [14,20] do not. The exclude index skips the period being edited, so it is never compared
        // with its own old range.
        for (int index = 0; index < periods.size(); ++index)
        {
            if (index == exclude)
            {
                continue;
            }

            MenstrualPeriod other = (MenstrualPeriod) periods.get(index);
            if (end >= other.begin && other.end >= begin)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 経血期間一覧を読みこみperiodsに移す。
     */
    private void load()
    {
        Cursor cursor = database.rawQuery(
                "SELECT md_begin, md_end FROM MenstrualDates"
                        + " ORDER BY md_begin DESC",
                null);
        try
        {
            while (cursor.moveToNext())
            {
                int begin = cursor.getInt(0);
                int end = cursor.getInt(1);
                periods.add(new MenstrualPeriod(begin, end));
            }
        } finally
        {
            cursor.close();
        }
    }

    /**
     * 期間がずれたときに期間一覧を整列しなおす。
     */
    private void sortPeriods()
    {
        // A list of zero or one period is already in order, so the sort is skipped.
        if (periods.size() > 1)
        {
            Collections.sort(periods, comparator);
        }
    }

    public final int size()
    {
        return periods.size();
    }

    /** 指定位置の期間を取得する */
    public final MenstrualPeriod get(int index)
    {
        return (MenstrualPeriod) periods.get(index);
    }

    /** 既定の経血のリストを更新するためのメソッド */
    public final void updatePeriod(int index, int begin, int end)
            throws OverlapException
    {
        MenstrualPeriod period = (MenstrualPeriod) periods.get(index);
        // 値が既存のものと同じ場合
        if (period.begin == begin && period.end == end)
        {
            // 例外は出さずにそのままreturnする
            return;
        }
        // 期間の重複チェックを行う
        if (overlapsOther(index, begin, end))
        {
            throw new OverlapException();
        }
        // The key is the old begin, read before the in-memory period is changed below; the row is
        // located by that begin, so changing the object first would match no row.
        String key = Integer.toString(
                ((MenstrualPeriod) periods.get(index)).begin);
        // 登録更新する
        ContentValues values = new ContentValues();
        values.put("md_begin", begin);
        values.put("md_end", end);
        database.update("MenstrualDates", values, "md_begin=?",
                new String[] { key });
        // The stored object is changed in place, so any caller still holding it sees the new
        // range.
        period.begin = begin;
        period.end = end;
        // 期間を並べ替える
        sortPeriods();

        // オブザーバに通知する
        setChanged();
        notifyObservers();
    }

    /** 指定の位置にある期間を置き換える */
    public final void replacePeriod(int index, MenstrualPeriod newPeriod)
            throws OverlapException
    {
        // 同じ期間なら何もしない
        if (((MenstrualPeriod) periods.get(index)).equals(newPeriod))
        {
            return;
        }
        if (overlapsOther(index, newPeriod.begin, newPeriod.end))
        {
            throw new OverlapException();
        }
        // As in updatePeriod, the row is found by the begin of the period being replaced, read
        // before the list slot changes.
        String key = Integer.toString(
                ((MenstrualPeriod) periods.get(index)).begin);
        // 登録更新する
        ContentValues values = new ContentValues();
        values.put("md_begin", newPeriod.begin);
        values.put("md_end", newPeriod.end);
        database.update("MenstrualDates", values, "md_begin=?",
                new String[] { key });
        // The caller's object takes over the slot and the old instance is dropped from the list.
        periods.set(index, newPeriod);
        sortPeriods();

        // オブザーバに通知する
        setChanged();
        notifyObservers();
    }

    /**
     * バックアップファイルから経血期間一覧を復旧する。
     * <p>
     * 実データの範囲が変更されるため、経血期間一覧に登録されたオブザーバへ向けて通知が発行される。
     * </p>
     * 
     * @param stream バックアップファイルを読みこむストリーム
     */
    public final void restore(ObjectInputStream stream) throws IOException
    {
        // 記録を挿し換える準備をする
        SQLiteStatement insert = database.compileStatement(
                "INSERT INTO MenstrualDates VALUES (?, ?)");
        // The table is emptied and refilled in one transaction, and the in-memory list is replaced
        // only after every row was inserted, so a failing read leaves both the table and the list
        // unchanged.
        database.beginTransaction();
        try
        {
            // テーブルの内容をクリアする
            database.execSQL("DELETE FROM MenstrualDates");
            // 先ずデータの数を読み込む
            int length = stream.readInt();

            // The new list keeps the stream's order and is not re-sorted; a stream written by
            // backup already comes in descending begin order.
            ArrayList work = new ArrayList();
            // データを最後まで読み続ける
            for (int index = 0; index < length; ++index)
            {
                int begin = stream.readInt(); // 始点を読み込む
                int end = stream.readInt(); // 終点を読み込む
                // データベースに挿し換える
                insert.clearBindings();
                insert.bindLong(1, begin);
                insert.bindLong(2, end);
                insert.executeInsert();
                work.add(new MenstrualPeriod(begin, end));
            }
            // 配列を置き換える
            periods = work;
            // データベースのコミットの印を設定する
            database.setTransactionSuccessful();
        } finally
        {
            insert.close();
            // データベースに対するコミット
            database.endTransaction();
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
        // Rows are written newest first, the same order the in-memory list uses.
        Cursor cursor = database.rawQuery(
                "SELECT md_begin, md_end FROM MenstrualDates"
                        + " ORDER BY md_begin DESC",
                null);
        try
        {
            // データの長さを取得する
            stream.writeInt(cursor.getCount());
            // データを最後まで書き込む
            while (cursor.moveToNext())
            {
                int begin = cursor.getInt(0);
                int end = cursor.getInt(1);
                stream.writeInt(begin);
                stream.writeInt(end);
            }
        } finally
        {
            cursor.close();
        }
    }

    /** 既定の経血のリストに新規登録する */
    public final void addPeriod(MenstrualPeriod period)
            throws OverlapException
    {
        // A stored period is passed over only when it lies wholly before or wholly after the new
        // one; any other case, including a shared end day, throws before the database is written.
        for (Iterator it = periods.iterator(); it.hasNext();)
        {
            MenstrualPeriod mp = (MenstrualPeriod) it.next();
            // 全ての期間と重複状態を一つずつ調べる
            if (period.end < mp.begin || mp.end < period.begin)
            {
                continue;
            }
            throw new OverlapException();
        }
        // 項目が重複していない場合はデータベースに登録機能へ進む
        // データベースに新規追加する
        ContentValues values = new ContentValues();
        values.put("md_begin", period.begin);
        values.put("md_end", period.end);
        database.insert("MenstrualDates", null, values);
        // The new period is appended at the end and then moved to its descending place by the
        // sort.
        periods.add(period); // 期間配列に追加する
        sortPeriods();

        // オブザーバへ通知を発行
        setChanged();
        notifyObservers();
    }

    /**
     * 既定の経血一覧への最後の記録を取得する
     * 
     * @return MenstrualPeriodの最後の記録 記録データがなかった場合はNULL
     */
    public final MenstrualPeriod getLatest()
    {
        if (periods.size() == 0)
        {
            return null;
        }
        // Index 0 holds the greatest begin because of the descending order, so it is the most
        // recent period.
        return (MenstrualPeriod) periods.get(0);
    }

    /** 既定の経血のリストから指定された位置にあるデ―タを削除する。
     * @param index PeriodListのインデックス */
    public final void removePeriod(int index)
    {
        // An out-of-range index is ignored, with no database change and no notification.
        if (index < 0 || index >= periods.size())
        {
            return;
        }

        String key = Integer.toString(
                ((MenstrualPeriod) periods.get(index)).begin);
        // 登録削除する
        database.delete("MenstrualDates", "md_begin=?",
                new String[] { key });
        // Removing one element keeps the others in order, so no re-sort is needed here.
        periods.remove(index);

        setChanged(); // オブザーバに通知する
        notifyObservers();
    }

    @Override
    public final Iterator<MenstrualPeriod> iterator()
    {
        return periods.iterator();
    }
}
