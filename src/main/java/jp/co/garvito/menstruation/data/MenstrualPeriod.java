/*
 * Holds one period as an inclusive pair of day numbers, compared by value in equals; the
 * package-private fields let MenstrualPeriodList change a period in place.
 */
package jp.co.garvito.menstruation.data;

import java.util.Date;

/**
 * 月経期間を表します。
 */
public final class MenstrualPeriod
{
    int begin;
    int end;

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof MenstrualPeriod)
        {
            MenstrualPeriod other = (MenstrualPeriod) obj;
            return begin == other.begin && end == other.end;
        }
        return false;
    }

    public MenstrualPeriod(int begin, int end)
    {
        this.begin = begin;
        this.end = end;
    }

    public final int getBegin()
    {
        return begin;
    }

    public final Date getBeginDate()
    {
        return JulianDay.julianToDate(begin);
    }

    public final int getEnd()
    {
        return end;
    }

    /**
     * 期間の長さを取得する
     * 
     * @return 期間の長さ 開始と終了が同じ日付のときは 1 を返す
     */
    public final int getLength()
    {
        // Both ends count, so begin 100 and end 104 give a length of 5.
        return end - begin + 1;
    }
}
