/*
 * Holds one float per Julian day over an inclusive span, indexed by day minus start. Unset entries
 * stay 0.0, which is BasalTemperatureStore.NO_VALUE.
 */
package jp.co.garvito.menstruation.data;

final class TemperatureRange {

	int start;
	int end;
	float[] values;

	TemperatureRange(int start, int end) {
		this.start = start;
		this.end = end;
		// Inclusive bounds need end - start + 1 entries; a day outside the span indexes out of
		// bounds.
		this.values = new float[this.end - this.start + 1];
	}

	final float getValue(int julianDay) {
		return values[julianDay - start];
	}

	final void setValue(int julianDay, float temperature) {
		values[julianDay - start] = temperature;
	}
}
