/*
 * A chart marker that shows the highlighted entry's value in the layout's tvContent view.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 折线图上选中点的提示框：显示该点的数值
 */
public class MyMarkerView extends MarkerView {
    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // 12.0 shows as "12" while 12.5 stays "12.5"; values beyond the int range fail the test
        // and print as floats.
        float val = e.getVal();
        // 整数不带小数点
        if (val == (int) val) {
            tvContent.setText(String.valueOf((int) val));
        } else {
            tvContent.setText(String.valueOf(val));
        }
    }
}
