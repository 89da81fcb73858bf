/*
 * Keeps the mean cycle length, its standard deviation and the mean period length, stores them in
 * the Statistics table and serves either them or the manual values from preferences, depending on
 * the auto-calculation flag. recalculate derives the numbers from a MenstrualPeriodList whose
 * entries are in descending begin order, then saveStatistics writes them and refreshes the cached
 * fields. Observers are notified after a save only while auto-calculation is on, and after every
 * setSettings call.
 */
package jp.co.garvito.menstruation.data;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Observable;

/**
 * 経血期間の一覧をもとにした各種統計を保持するクラスです。
 */
public class Statistics
        extends Observable

{
    /** 生理周期の標準偏差 */
    private double cycleVariance;
    /** 生理周期の平均値 */
    private double cycleMean;
    /** 経血期間の平均日数 */
    private double periodLength;
    /** 新規データを登録済かの印 */
    private boolean hasStoredStats;
    /** データベースを参照する */
    private SQLiteDatabase database;

    /**
     * In manual mode the configured cycle is returned as a double, regardless of the stored mean.
     */
    public double getCycleLength()
    {
        return autoCalc ? cycleMean : manualCycle;
    }

    /** 自動計算の設定を行うか */
    private boolean autoCalc;
    /** オプションで設定した生理周期 */
    private int manualCycle;
    /** オプションで設定した経血期間の日数 */
    private int manualPeriod;

    Statistics(SQLiteDatabase db, SharedPreferences preferences)
    {
        database = db;
        Cursor cursor = database.rawQuery(
                "SELECT s_cycle, s_variance, s_period FROM Statistics", null);
        try
        {
            // Only the first row is read; on an empty table all values are zero and hasStoredStats
            // stays false, so the first saveStatistics inserts a row.
            if (cursor.moveToNext())
            {
                cycleMean = cursor.getDouble(0);
                cycleVariance = cursor.getDouble(1);
                periodLength = cursor.getDouble(2);
                hasStoredStats = true; // 保存済であることを記録する
            } else
            {
                cycleMean = cycleVariance = periodLength = 0;
                hasStoredStats = false;
            }
        } finally
        {
            cursor.close();
        }
        // 環境設定から生理周期の取得を既定値にデ-タをセットする
        autoCalc = PreferenceUtils.isAutoCalc(preferences);
        manualCycle = PreferenceUtils.getManualCycle(preferences);
        manualPeriod = PreferenceUtils.getManualPeriod(preferences);
    }

    /**
     * 各種統計をデータベースへ保存する。
     * <p>
     * データベースからのレコード読みこみ結果をキャッシュするため、Statisticsオブジェクトにも値を格納する。
     * </p>
     * 
     * @param cycleLength
     * @param cycleVariance
     * @param periodLength
     */
    public final void saveStatistics(
            double cycleLength,
            double cycleVariance,
            double periodLength)
    {
        ContentValues values = new ContentValues();
        // １行目のデータに生理周期と周期の標準偏差、経血期間の値を格納する
        values.put("s_cycle", cycleLength);
        values.put("s_variance", cycleVariance);
        values.put("s_period", periodLength);

        // The first save inserts a row, and later saves update with no where clause, which
        // rewrites every row of the table.
        if (!hasStoredStats)
        {
            database.insert("Statistics", null, values);
        } else
        {
            database.update("Statistics", values, null, null);
        }
        hasStoredStats = true; // 統計を保存したことを記録する
        // キャッシュをデータベースの新しい値と一致させる
        this.cycleMean = cycleLength;
        this.cycleVariance = cycleVariance;
        this.periodLength = periodLength;
        // In manual mode the getters report the configured values, so a newly saved mean changes
        // nothing they return and no notice is sent.
        if (autoCalc)
        {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 全ての期間の情報を元に、平均値の最新の情報を生成する。
     * <p>
     * 生成された統計値はデータベースに保存され、オブザーバに向けて通知が発行される。
     * </p>
     */
    public final void recalculate(MenstrualPeriodList periods)
    {
        // 平均の周期と経血期間の平均値を計算する
        int size = periods.size();
        double cycleLength, cycleVariance, periodLength;
        if (0 == size)
        {
            // 空のベクタを指定する場合は、最新の統計値をそのまま使う
            cycleLength = this.cycleMean;
            periodLength = this.periodLength;
            cycleVariance = 0;
        } else if (1 == size)
        {
            // 要素が一つの場合は、周期を計算できないため、周期長は更新しない
            MenstrualPeriod period = periods.get(0);
            cycleLength = this.cycleMean; // 周期長はそのまま指定された値を使う
            periodLength = period.getLength();
            cycleVariance = 0;
        } else
        {
            // 事前に平均値を計算する
            int index, begin, prevBegin;
            MenstrualPeriod period;

            // 初期データとして一番最初のデータを使う
            period = periods.get(0);
            prevBegin = period.getBegin();
            double total = 0;
            periodLength = period.getLength();

            // 二つ目以降のデータを巡回する
            for (index = 1; index < size; ++index)
            {
                period = periods.get(index);
                begin = period.getBegin(); // 期間の始日を取得する
                periodLength += period.getLength(); // 期間の長さを取得する
                // Periods run newest first, so the previous begin minus the next one is a positive
                // gap; begins 100, 70 and 44 give gaps 30 and 26, a total of 56.
                total += prevBegin - begin;
                prevBegin = begin;
            }
            // 平均値を更新する
            cycleLength = total / (size - 1);
            periodLength /= size;

            // 一度周期の平均を計算し終わったところで、標準偏差を求める
            int previousBegin = periods.get(0).getBegin();
            cycleVariance = 0;
            for (index = 1; index < size; ++index)
            {
                begin = periods.get(index).getBegin();
                // Each gap's deviation from the mean is squared; the example gives 2 and -2,
                // squares summing to 8, and sqrt(8 / 2) = 2 is stored as the deviation.
                double variance = previousBegin - begin - cycleLength;
                cycleVariance += variance * variance;
                previousBegin = begin;
            }
            // 偏差の二乗平均の平方根を求める
            cycleVariance = Math.sqrt(cycleVariance / (size - 1));
        }
        // データベースに更新を保存する
        saveStatistics(cycleLength, cycleVariance, periodLength);
    }

    /**
     * 環境設定の変更を通知し統計の情報を更新する。
     * 
     * @param autoCalc 自動計算の設定を行うか指定する
     * @param manualCycle 手動で設定した生理周期の値
     * @param manualPeriod 手動で設定した経血期間の日数
     */
    public final void setSettings(boolean autoCalc, int manualCycle,
            int manualPeriod)
    {
        // The flag and manual values take effect at once and observers are always notified, since
        // the getters switch on these fields.
        this.autoCalc = autoCalc;
        this.manualCycle = manualCycle;
        this.manualPeriod = manualPeriod;
        setChanged();
        notifyObservers();
    }

    public final double getCycleVariance()
    {
        // Manual mode has no measured spread, so the deviation reads as zero.
        return autoCalc ? cycleVariance : 0.0;
    }

    public final double getPeriodLength()
    {
        return autoCalc ? periodLength : manualPeriod;
    }

    public final boolean hasStatistics()
    {
        // True once a row was found at construction or any save has run.
        return hasStoredStats;
    }
}
