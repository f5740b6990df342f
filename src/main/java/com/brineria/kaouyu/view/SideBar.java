/*
 * Draws a vertical A to Z strip and, while it is touched, scrolls an attached ListView to the
 * group for the letter under the finger. The view's height is split into 26 equal bands, and the
 * same band arithmetic is used both to draw the letters and to map a touch position to a letter.
 * The field choose holds the touched band, which draws in the highlight colour until the finger
 * lifts. setListView must be called first, and scrolling happens only when that list's adapter
 * implements SectionIndexer.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 右侧A~Z索引条：按住或划过某个字母时，列表跳到该字母分组的第一项。
 * 列表的适配器须实现SectionIndexer，分组名为字母
 */
public class SideBar extends View {
    /**
     * Band order on screen; its length, 26, sets the band height.
     */
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted band, or -1 when nothing is pressed.
     */
    private int choose = -1;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 520 px gives 20 px bands.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3a8ee6") : Color.parseColor("#666666"));
            // Shifts the baseline so that each letter's glyph is vertically centred in its band.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch to a band: with height 520 and y = 130, 130 / 520 * 26 = 6.5, which
        // truncates to 6, the letter G.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scrolls only when the band changes, so a MOVE inside the same band does not jump
                // the list again.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    scrollToLetter(LETTERS[index]);
                    invalidate();
                }
                // Consuming DOWN is what keeps MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing choose on lift or cancel removes the highlight on the next draw.
                choose = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // 跳到该字母分组；没有这个字母时不动
    private void scrollToLetter(char letter) {
        if (listView == null || !(listView.getAdapter() instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Compares each section's string form case-insensitively, so sections such as "a" also
            // match; the first match wins.
            if (String.valueOf(letter).equalsIgnoreCase(String.valueOf(sections[i]))) {
                listView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
