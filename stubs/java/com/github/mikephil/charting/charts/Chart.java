// Stand-in for the charting library's chart base view (a chart renderer stand-in): keeps the
// data, the description and the legend; draws nothing of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final Legend legend = new Legend();
    private T data;
    private String description = "";

    protected Chart(Context context) {
        super(context);
    }

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }
}
