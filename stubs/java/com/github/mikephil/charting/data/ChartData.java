// Stand-in for the charting library's chart data base (a chart renderer stand-in): keeps the
// x values, the data sets and the value label settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final List<T> dataSets;
    private Typeface valueTypeface;
    private ValueFormatter valueFormatter;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<T>();
        if (item != null) {
            list.add(item);
        }
        return list;
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
