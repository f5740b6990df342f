// Stand-in for the charting library's PieDataSet (a chart renderer stand-in): keeps the slice
// entries and the space between slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float space) {
        this.sliceSpace = space;
    }
}
