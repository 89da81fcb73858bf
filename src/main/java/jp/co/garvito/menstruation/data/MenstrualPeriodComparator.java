/*
 * Orders periods by begin day, ascending with the no-argument constructor and descending with the
 * byte constructor, whatever byte is passed.
 */
package jp.co.garvito.menstruation.data;

import java.util.Comparator;

/**
 * 期間を始点で比較する。
 */
public final class MenstrualPeriodComparator implements Comparator
{
    /** 比較の順番 true:昇順/false:降順 */
    private boolean ascending;

    public MenstrualPeriodComparator()
    {
        ascending = true;
    }

    /**
     * もし既定の引数を指定したら降順となる
     * 
     * @param dumy ダミー引数
     */
    public MenstrualPeriodComparator(byte dumy)
    {
        ascending = false;
    }

    @Override
    public final int compare(Object op1, Object op2)
    {
        MenstrualPeriod period1 = (MenstrualPeriod) op1;
        MenstrualPeriod period2 = (MenstrualPeriod) op2;
        // The sign of the begin difference gives the order: for begins 10 and 40, ascending
        // returns -30 and descending returns 30.
        return ascending
                ? period1.getBegin() - period2.getBegin()
                : period2.getBegin() - period1.getBegin();
    }
}
