/*
 * Formats chart values as whole numbers with grouping; for example, 1234.6 becomes "1,235" in an
 * English locale.
 */
package com.brineria.kaouyu.view;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * 图表数值格式：取整显示（词数）
 */
public class MyValueFormatter implements ValueFormatter {
    private DecimalFormat mFormat = new DecimalFormat("###,###,##0");

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
