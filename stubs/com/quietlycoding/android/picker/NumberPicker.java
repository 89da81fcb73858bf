/*
 * Stand-in for the outside number picker library: hands its work on to Android's own
 * android.widget.NumberPicker. getCurrent() returns the current value.
 */
package com.quietlycoding.android.picker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, int max) {
        setMinValue(min);
        setMaxValue(max);
    }

    public void setCurrent(int value) {
        setValue(value);
    }

    public int getCurrent() {
        return getValue();
    }
}
