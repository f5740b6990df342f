/*
 * Shows the improvement plan as two swipeable pages, words first and listening second, under a
 * two-tab header. initParams builds both fragments into fragmentList and serves them through a
 * pager adapter. Tab clicks move the pager, and swipes reach onPageSelected; both paths apply the
 * same background and text colors so the header always matches the visible page.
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

public class ImprovePlanActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.title_tab_ll)
    LinearLayout title_tab_ll;
    @ViewInject(R.id.vp)
    ViewPager vp;
    @ViewInject(R.id.words_tv)
    TextView words_tv;
    @ViewInject(R.id.listen_tv)
    TextView listen_tv;

    /**
     * List order fixes the page indices: 0 is words and 1 is listening, which the tab clicks and
     * onPageSelected both rely on.
     */
    private List<Fragment> fragmentList = JListKit.newArrayList();

    private PlanWordsFragment planWordsFragment;
    private PlanListensFragment planListensFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_main;
    }

    /**
     * Builds the pages here rather than in onCreate; the pager hands out these same instances.
     */
    @Override
    protected void initParams() {

        planWordsFragment=new PlanWordsFragment();
        planListensFragment=new PlanListensFragment();

        fragmentList.add(planWordsFragment);
        fragmentList.add(planListensFragment);

        // getItem returns the prebuilt fragments instead of creating new ones, and getCount
        // follows the list size.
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

        // The listener is attached after this call, so the starting tab look comes from the layout
        // rather than from onPageSelected.
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new DefineOnPageChangeListener());
    }

    /**
     * One handler serves both tabs and the back area; each tab sets its page and styles the header
     * directly.
     */
    @OnClick({R.id.cancel_ll,R.id.words_tv,R.id.listen_tv})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.words_tv:
                // Styling is also applied here, so the header updates even when the tapped page is
                // already showing.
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

    public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener{


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Mirrors the click styling so a swipe gives the same header look; positions other
            // than 0 and 1 are ignored.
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
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
