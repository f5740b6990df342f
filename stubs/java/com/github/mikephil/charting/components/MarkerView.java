// Stand-in for the charting library's MarkerView (a chart renderer stand-in): a layout that
// inflates the given resource into itself; subclasses fill it in refreshContent.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** Called with the selected entry before the marker is shown. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal offset of the marker from the selected point; centred by default. */
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /** Vertical offset of the marker from the selected point; above the point by default. */
    public int getYOffset() {
        return -getHeight();
    }
}
