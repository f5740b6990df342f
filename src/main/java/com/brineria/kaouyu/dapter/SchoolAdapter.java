/*
 * Sorts the schools in place by the upper-cased first letter from getFirstLetter, with non-letters
 * grouped under "#" at the end, then records each group's letter and starting position. These two
 * lists drive the rest of the class. getView shows the letter only on a group's first row, and the
 * SectionIndexer methods map between letters and rows. On each scroll the list asks
 * getPinnedHeaderState and configurePinnedHeader how to draw the pinned letter.
 */
package com.brineria.kaouyu.dapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.entity.School;
import com.brineria.kaouyu.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 学校列表：按首字母分组（组内保持原顺序），每组第一项带字母标题。
 * 供PinnedHeaderListView吸顶、SideBar按字母定位；同时作为列表的滚动监听
 */
public class SchoolAdapter extends SimpleBaseAdapter<School> implements SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
    /**
     * Parallel lists: sections.get(i) is a group's letter and sectionPositions.get(i) is the index
     * of its first school, in ascending order.
     */
    private final List<String> sections = new ArrayList<String>();
    private final List<Integer> sectionPositions = new ArrayList<Integer>();

    /**
     * schools会在原列表上按首字母排序，调用方按position取学校时与显示一致
     */
    public SchoolAdapter(Context context, List<School> schools) {
        super(context, schools);
        // Collections.sort is stable, so schools sharing a letter keep their original relative
        // order.
        Collections.sort(datas, new Comparator<School>() {
            @Override
            public int compare(School a, School b) {
                String la = letterOf(a);
                String lb = letterOf(b);
                // "#"排在字母后面
                if (la.equals(lb)) {
                    return 0;
                }
                if (la.equals("#")) {
                    return 1;
                }
                if (lb.equals("#")) {
                    return -1;
                }
                return la.compareTo(lb);
            }
        });
        // Example: sorted letters A, A, A, B, # give sections [A, B, #] and positions [0, 3, 4].
        for (int i = 0; i < datas.size(); i++) {
            String letter = letterOf(datas.get(i));
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    // 首字母大写，非字母归到"#"
    private static String letterOf(School school) {
        String first = school.getFirstLetter();
        // A missing or empty first letter, or one starting with a digit or symbol, maps to "#".
        if (first == null || first.length() == 0 || !Character.isLetter(first.charAt(0))) {
            return "#";
        }
        return first.substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_school_adapter, parent, false);
            viewholder = new Viewholder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        int section = getSectionForPosition(position);
        // With positions [0, 3, 4], row 3 is the first row of section 1, so the letter B shows,
        // while row 2 hides it. Hiding is needed because rows are reused.
        if (getPositionForSection(section) == position) {
            viewholder.letter_tv.setVisibility(View.VISIBLE);
            viewholder.letter_tv.setText(sections.get(section));
        } else {
            viewholder.letter_tv.setVisibility(View.GONE);
        }
        viewholder.name_tv.setText(datas.get(position).getSchoolName());
        return convertView;
    }

    class Viewholder {
        public TextView letter_tv;
        public TextView name_tv;

        public Viewholder(View view) {
            letter_tv = (TextView) view.findViewById(R.id.school_letter_tv);
            name_tv = (TextView) view.findViewById(R.id.school_name_tv);
        }
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    /**
     * 第section组第一项的位置；超出范围时返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sectionPositions.size()) {
            return -1;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Picks the last group that starts at or before position. With positions [0, 3, 4],
        // position 2 gives 0 and position 4 gives 2. With no groups it returns 0.
        int section = 0;
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) <= position) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        // This is -1 for the last group, since the next section index is out of range.
        int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        // 本组最后一项：标题被下一组顶上去
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header).setText(sections.get(getSectionForPosition(position)));
        // alpha arrives as 0–255, while View.setAlpha takes 0–1.
        header.setAlpha(alpha / 255f);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The adapter is the list's scroll listener, so the pinned header is repositioned on every
        // scroll.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
