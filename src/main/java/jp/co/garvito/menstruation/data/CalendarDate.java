package jp.co.garvito.menstruation.data;

/**
 * A representation of a calendar date. This can be filled by {@link
 * JulianDay#fillCalendarDate(int, CalendarDate)}.
 */
public final class CalendarDate {

    // The year representation in an int such as 2008.
    public int year;

    // The month representation with January=1, February=2, and so on.
    public int month;

    // The day of month, up to 31 values possible.
    public int day;
}
