// Stand-in for the charting library's YAxis (a chart renderer stand-in): keeps the y axis
// settings; nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends ComponentBase {

    private boolean enabled = true;
    private boolean inverted;
    private float xOffset;
    private Float axisMinValue;
    private ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    public void setXOffset(float offset) {
        this.xOffset = offset;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
