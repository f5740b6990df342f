// Stand-in for the charting library's chart component base (a chart renderer stand-in): keeps the
// text size shared by the legend and the axes.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private float textSize = 10f;

    public void setTextSize(float size) {
        this.textSize = size;
    }
}
