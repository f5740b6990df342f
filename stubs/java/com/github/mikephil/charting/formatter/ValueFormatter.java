// Stand-in for the charting library's ValueFormatter (a chart renderer stand-in): turns a value
// into its label text, for data values and axis labels.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
