package jp.co.garvito.menstruation.data;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

/**
 * データベースの操作を抽象化して一元的に管理します。
 */
public final class RepositoryProvider
{
    private Statistics statistics;
    private MenstrualPeriodList menstrualDates;
    private MemoRepository memos;
    private WeightRepository weights;
    private BasalTemperatureStore notes;
    private MarkStore temperatures;

    private MenstrualPeriodList initMenstrualDates(SQLiteDatabase db)
    {
        if (null == menstrualDates)
        {
            synchronized (Statistics.class)
            {
                if (null == menstrualDates)
                {
                    menstrualDates = new MenstrualPeriodList(db);
                }
            }
        }
        return menstrualDates;
    }

    private Statistics initStatistics(SQLiteDatabase db,
            SharedPreferences preferences)
    {
        if (null == statistics)
        {
            synchronized (Statistics.class)
            {
                if (null == statistics)
                {
                    statistics = new Statistics(db, preferences);
                }
            }
        }
        return statistics;
    }

    private MemoRepository initMemos(SQLiteDatabase db)
    {
        if (null == memos)
        {
            synchronized (MemoRepository.class)
            {
                if (null == memos)
                {
                    memos = new MemoRepository(db);
                }
            }
        }
        return memos;
    }

    public RepositoryProvider(SQLiteDatabase database,
            SharedPreferences preferences)
    {
        initStatistics(database, preferences);
        initMenstrualDates(database);
        initMemos(database);
        initWeights(database);
        initNotes(database);
        initTemperatures(database);
    }

    private WeightRepository initWeights(SQLiteDatabase db)
    {
        if (null == weights)
        {
            synchronized (WeightRepository.class)
            {
                if (null == weights)
                {
                    weights = new WeightRepository(db);
                }
            }
        }
        return weights;
    }

    private BasalTemperatureStore initNotes(SQLiteDatabase db)
    {
        if (null == notes)
        {
            synchronized (BasalTemperatureStore.class)
            {
                if (null == notes)
                {
                    notes = new BasalTemperatureStore(db);
                }
            }
        }
        return notes;
    }

    private MarkStore initTemperatures(SQLiteDatabase db)
    {
        if (null == temperatures)
        {
            synchronized (MarkStore.class)
            {
                if (null == temperatures)
                {
                    temperatures = new MarkStore(db);
                }
            }
        }
        return temperatures;
    }

    public final Statistics getStatistics()
    {
        return statistics;
    }

    public final MenstrualPeriodList getMenstrualDates()
    {
        return menstrualDates;
    }

    public final MemoRepository getMemos()
    {
        return memos;
    }

    public final WeightRepository getWeights()
    {
        return weights;
    }

    public final BasalTemperatureStore getNotes()
    {
        return notes;
    }

    public final MarkStore getTemperatures()
    {
        return temperatures;
    }
}
