// Stand-in for the charting library's Legend (a chart renderer stand-in): keeps the legend
// settings; nothing is drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT,
        BELOW_CHART_RIGHT,
        BELOW_CHART_CENTER
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;

    /**
     * This stub only stores the settings and nothing reads them, whereas the library's legend uses
     * them when the chart is drawn.
     */
    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public void setFormToTextSpace(float space) {
        this.formToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }
}
