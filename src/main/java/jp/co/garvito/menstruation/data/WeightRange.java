/*
 * Holds one float per day for an inclusive range of day numbers, indexed by day minus begin; a
 * slot left at 0 means nothing was loaded for that day.
 */
package jp.co.garvito.menstruation.data;

/**
 * 一ヶ月以内の体重の範囲を抽象化する。
 */
final class WeightRange
{
    /** 開始日 */
    int begin;
    /** 終了日 */
    int end;
    /** 体重 */
    float[] weights;

    /**
     * 指定した期間に等しい大きさをもつ日付の配列を生成します。
     * 
     * @param begin 期間の始点となる日付
     * @param end 期間の終点となる日付
     */
    WeightRange(int begin, int end)
    {
        weights = new float[end - begin + 1];
        this.begin = begin;
        this.end = end;
    }

    final float getWeight(int date)
    {
        return weights[date - begin];
    }

    final float setWeight(int date, float value)
    {
        // Returns the value just stored.
        return weights[date - begin] = value;
    }
}
