package com.brineria.kaouyu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;

import java.time.Duration;

/** Pages of the choice-question screens (translation, writing): find a page, tap an option, tap a card cell. */
public final class ChoicePages {
    private ChoicePages() {
    }

    /** The pager's page for position i (its number leads the direction text). */
    public static View page(ViewPager pager, int i) {
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            if (((TextView) page.findViewById(R.id.direction)).getText().toString().startsWith((i + 1) + ". ")) {
                return page;
            }
        }
        throw new AssertionError("no page " + i);
    }

    /** Taps the page's right option, or a wrong one, and lets the screen move on. */
    public static void choose(View page, boolean right) throws Exception {
        ListView options = page.findViewById(R.id.listview);
        for (int k = 0; k < options.getAdapter().getCount(); k++) {
            Object option = options.getAdapter().getItem(k);
            Object keys = option.getClass().getMethod("getKeys").invoke(option);
            if (keys.equals(option.getClass().getMethod("getOption_id").invoke(option)) == right) {
                options.getChildAt(k).findViewById(R.id.ll).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    /** Taps the last cell of the answer card (the list inside answer_ll). */
    public static void tapLastCell(View answerCard) {
        ViewGroup cards = answerCard.findViewById(R.id.listview);
        GridView cells = cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.gridview);
        cells.performItemClick(cells.getChildAt(cells.getChildCount() - 1), cells.getChildCount() - 1, 0);
    }
}
