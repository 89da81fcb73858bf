/*
 * Holds the mark arrays for an inclusive span of Julian days, usually one month, indexed by day
 * minus start. A day with no marks holds null. MarkStore builds it in loadRange and reads it
 * through covers and getMarks.
 */
package jp.co.garvito.menstruation.data;

final class MarkRange {

	int start;
	int end;
	int[][] marks;

	MarkRange(int start, int end) {
		this.start = start;
		this.end = end;
		// Inclusive bounds give end - start + 1 entries. Callers check covers first, because a day
		// outside the span would index out of bounds.
		this.marks = new int[this.end - this.start + 1][];
	}

	final void setMarks(int julianDay, int[] marks) {
		this.marks[julianDay - start] = marks;
	}

	final boolean covers(int julianDay) {
		return start <= julianDay && julianDay <= end;
	}

	final int[] getMarks(int julianDay) {
		int[] marks = this.marks[julianDay - start];
		return marks;
	}
}
