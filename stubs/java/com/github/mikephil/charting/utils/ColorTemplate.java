// Stand-in for the charting library's ColorTemplate (a chart renderer stand-in): a soft colour
// palette for data sets (the values are this stand-in's own).
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    public static final int[] VORDIPLOM_COLORS = {
        0xFF81C784, 0xFFFFB74D, 0xFF64B5F6, 0xFFF08080, 0xFFBAA0D6
    };
}
