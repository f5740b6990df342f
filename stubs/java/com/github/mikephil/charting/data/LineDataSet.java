// Stand-in for the charting library's LineDataSet (a chart renderer stand-in): keeps the line
// style settings with the entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int circleColor = 0xFF4A90E2;
    private int fillColor = 0xFF4A90E2;
    private boolean drawCircleHole = true;
    private float[] dash;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * This stub only stores the three numbers, while the library builds a dash path effect from
     * them for drawing the line.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dash = new float[] {lineLength, spaceLength, phase};
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }
}
