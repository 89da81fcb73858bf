package jp.co.garvito.menstruation;

/**
 * Holder of day state flags and a count.
 */
public class DayStateFlags {

    public boolean isPeriod;

    public boolean isPredicted;

    public boolean isOvulation;

    public boolean isMarked;

    public int count;

    /** Clears all flags. */
    public void reset() {
        // Chained assignment sets all four flags to false; count restarts at zero.
        this.isPeriod = this.isPredicted = this.isOvulation = this.isMarked = false;
        this.count = 0;
    }
}
