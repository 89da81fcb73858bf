package jp.co.garvito.menstruation;

/**
 * Holder of day state flags and a count.
 */
public class DayStateFlags {

    public boolean predictedPeriod;

    public boolean predictedOvulation;

    public boolean predictedFertile;

    public boolean isMarked;

    public int count;

    /** Clears all flags. */
    public void reset() {
        // Chained assignment sets all four flags to false; count restarts at zero.
        this.predictedPeriod = this.predictedOvulation = this.predictedFertile = this.isMarked = false;
        this.count = 0;
    }
}
