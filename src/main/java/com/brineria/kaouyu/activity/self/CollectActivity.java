/*
 * Shows a two-page swipeable screen, words on page 0 and listening on page 1, with a two-tab title
 * bar kept in step with the visible page. initParams builds both fragments into a list that backs
 * the pager adapter, so the order of that list sets each page's index. Both the tab click handler
 * and the page-change listener rely on that order when they switch the title background and swap
 * the two tab text colours. The cancel area closes the screen.
 */
package com.brineria.kaouyu.activity.self;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.self.frag.PlanListensFragment;
import com.brineria.kaouyu.activity.self.frag.PlanWordsFragment;
import com.brineria.kaouyu.util.JListKit;

import java.util.List;

/**
 * 收藏
 */

public class CollectActivity extends BaseActivity{

    @ViewInject(R.id.title_tab_ll)
    LinearLayout title_tab_ll;
    @ViewInject(R.id.vp)
    ViewPager vp;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.words_tv)
    TextView words_tv;
    @ViewInject(R.id.listen_tv)
    TextView listen_tv;
    private PlanWordsFragment errorWordsFragment;
    private PlanListensFragment errorListensFragment;
    /**
     * Backs the pager adapter; index 0 is the words fragment and index 1 the listening fragment,
     * matching the tab handlers below.
     */
    private List<Fragment> fragmentList = JListKit.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // The layout is shared with the plan screen, so it must contain every view injected above.
        return R.layout.activity_plan_main;
    }

    @Override
    protected void initParams() {
        // The fragments are created once here and the adapter hands out these same instances
        // rather than new ones.
        errorWordsFragment = new PlanWordsFragment();
        errorListensFragment = new PlanListensFragment();
        fragmentList.add(errorWordsFragment);
        fragmentList.add(errorListensFragment);

        // getCount reads the list size, so both fragments must be added before the adapter is set.
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // Page 0 is selected before the listener is attached, so onPageSelected does not run for
        // the first page and no tab styling is applied here.
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new DefineOnPageChangeListener());// vp
                                                                     // 滑动事件监听
    }

    /**
     * A tab click switches the page and styles the tabs directly; when the page actually changes,
     * onPageSelected applies the same styling again. The cancel area ends the activity.
     */
    @OnClick({R.id.words_tv, R.id.listen_tv, R.id.cancel_ll})
    public void viewoOnClick(View v) {

        switch (v.getId()) {
            case R.id.words_tv:
                vp.setCurrentItem(0);
                title_tab_ll.setBackgroundResource(R.drawable.com_title_words_press);
                words_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                listen_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                break;
            case R.id.listen_tv:
                vp.setCurrentItem(1);
                title_tab_ll.setBackgroundResource(R.drawable.com_title_listen_press);
                listen_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                words_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                break;
            case R.id.cancel_ll:
                finish();
                break;
        }
    }

    /**
     * Keeps the title tabs in step when the user swipes instead of tapping a tab.
     */
    public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist; any other position leaves the tab styling unchanged.
            switch (position) {
                case 0:
                    title_tab_ll.setBackgroundResource(R.drawable.com_title_words_press);
                    words_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                    listen_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                    break;
                case 1:
                    title_tab_ll.setBackgroundResource(R.drawable.com_title_listen_press);
                    listen_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                    words_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                    break;
                default:
                    break;
            }
        }

    }

}
