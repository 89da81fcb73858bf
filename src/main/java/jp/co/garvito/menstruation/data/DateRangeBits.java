package jp.co.garvito.menstruation.data;

import java.util.BitSet;

/**
 * 連続した期間に対して各日を表す整数値に対してビット集合で値を格納するデータ構造を抽象化します。
 */
final class DateRangeBits
{
    /** 始点となる日付 */
    int begin;
    /** 終点となる日付 */
    int end;
    /** 対応するビット集合 */
    BitSet bits;

    /**
     * 期間の始点と終点を指定して、オブジェクトを生成します。
     * 
     * @param begin 期間の始点となる日付
     * @param end 期間の終点となる日付
     */
    DateRangeBits(int begin, int end)
    {
        this.begin = begin;
        this.end = end;
        bits = new BitSet(end - begin + 1);
    }

    /**
     * 指定した日付の印を設定します。
     * 
     * @param julian 対象の日付
     * @param on 印の有無
     */
    final void setDay(int julian, boolean on)
    {
        bits.set(julian - begin, on);
    }

    final boolean isMarked(int julian)
    {
        return bits.get(julian - begin);
    }

    final boolean inRange(int julian)
    {
        return begin <= julian && julian <= end;
    }
}
