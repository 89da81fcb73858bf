/*
 * Creates and holds one instance each of six data stores built on one SQLiteDatabase, with
 * Statistics also reading its options from SharedPreferences. The constructor runs every init
 * helper, so all six fields are set once it returns. Each helper checks its field, takes a
 * class-level lock, checks again and only then constructs the store.
 */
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
    private BasalTemperatureStore temperatures;
    private MarkStore marks;

    private MenstrualPeriodList initMenstrualDates(SQLiteDatabase db)
    {
        if (null == menstrualDates)
        {
            // This helper locks on Statistics.class, the same monitor that initStatistics takes.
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

    /**
     * MenstrualPeriodList and Statistics query the database in their constructors, and
     * WeightRepository compiles a statement, so that database work happens during this
     * constructor.
     */
    public RepositoryProvider(SQLiteDatabase database,
            SharedPreferences preferences)
    {
        initStatistics(database, preferences);
        initMenstrualDates(database);
        initMemos(database);
        initWeights(database);
        initTemperatures(database);
        initMarks(database);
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

    private BasalTemperatureStore initTemperatures(SQLiteDatabase db)
    {
        if (null == temperatures)
        {
            synchronized (BasalTemperatureStore.class)
            {
                if (null == temperatures)
                {
                    temperatures = new BasalTemperatureStore(db);
                }
            }
        }
        return temperatures;
    }

    private MarkStore initMarks(SQLiteDatabase db)
    {
        if (null == marks)
        {
            synchronized (MarkStore.class)
            {
                if (null == marks)
                {
                    marks = new MarkStore(db);
                }
            }
        }
        return marks;
    }

    /**
     * The getters create nothing themselves; they return the fields set during construction.
     */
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

    public final BasalTemperatureStore getTemperatures()
    {
        return temperatures;
    }

    public final MarkStore getMarks()
    {
        return marks;
    }
}
