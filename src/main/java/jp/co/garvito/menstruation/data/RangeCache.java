/*
 * One lazily filled BitSet per day from start to end inclusive, indexed by day minus start.
 */
package jp.co.garvito.menstruation.data;

import java.util.BitSet;

final class RangeCache {
    BitSet[] dayBits;
    int start;
    int end;

    RangeCache(int start, int end) {
        this.dayBits = new BitSet[end - start + 1];
        this.start = start;
        this.end = end;
    }
}
