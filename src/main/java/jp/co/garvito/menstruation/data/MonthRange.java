/*
 * Scratch holder that JulianDay.fillMonthRange fills with a month's first Julian day and that day
 * plus the month's length.
 */
package jp.co.garvito.menstruation.data;

final class MonthRange {

	int start;

	int end;

}
