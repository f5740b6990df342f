/*
 * Shows two fragment pages in a ViewPager with a tab label above each: a guest composition page at
 * index 0 under ct_tv and a composition sample page at index 1 under fw_tv. Tab styling follows
 * the page from three places: initial setup, tab clicks and page swipes. Each place gives one tab
 * the highlighted color and background and the other the plain pair, so exactly one tab looks
 * selected. The cancel row closes the screen.
 */
package com.brineria.kaouyu.activity.improve;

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
import com.brineria.kaouyu.activity.improve.frag.CompositionSampleFragment;
import com.brineria.kaouyu.activity.improve.frag.GuestCompositionFragment;
import com.brineria.kaouyu.util.JListKit;

import java.util.List;

public class CompositionCorrectionActivity extends BaseActivity {

    @ViewInject(R.id.vp)
    ViewPager vp;

    @ViewInject(R.id.ct_tv)
    TextView ct_tv;

    @ViewInject(R.id.fw_tv)
    TextView fw_tv;

    @ViewInject(R.id.title_tab_ll)
    LinearLayout title_tab_ll;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    private CompositionSampleFragment compositionSampleFragment;
    private GuestCompositionFragment guestCompositionFragment;

    /**
     * Insertion order sets the page indexes, since the adapter serves page i from element i. The 0
     * and 1 used by the tab handlers depend on guest being added before sample.
     */
    private List<Fragment> fragmentList = JListKit.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_composition_correction;
    }

    @Override
    protected void initParams() {

        guestCompositionFragment = new GuestCompositionFragment();
        compositionSampleFragment = new CompositionSampleFragment();

        fragmentList.add(guestCompositionFragment);
        fragmentList.add(compositionSampleFragment);

        // The adapter hands out the stored fragment instances rather than building new ones, and
        // its page count is the list size, two here.
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // Page 0 is already current and the listener is attached only afterwards, so no selection
        // callback fires here. The first tab's highlight is therefore applied by hand below.
        vp.setCurrentItem(0);
        ct_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
        ct_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
        fw_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
        fw_tv.setBackgroundResource(R.drawable.common_subtab_bg);
        // Attached last, so from here on every swipe restyles the tabs through onPageSelected.
        vp.setOnPageChangeListener(new DefineOnPageChangeListener());
    }

    /**
     * One handler for both tabs and the cancel row. A tab click moves the pager and restyles
     * immediately. When the page actually changes, onPageSelected then applies the same styling
     * again, which leaves the result unchanged.
     */
    @OnClick({R.id.ct_tv, R.id.fw_tv, R.id.cancel_ll})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.ct_tv:
                vp.setCurrentItem(0);
                ct_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
                ct_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
                fw_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                fw_tv.setBackgroundResource(R.drawable.common_subtab_bg);
                break;
            case R.id.fw_tv:
                vp.setCurrentItem(1);
                fw_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
                fw_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
                ct_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                ct_tv.setBackgroundResource(R.drawable.common_subtab_bg);
                break;
            case R.id.cancel_ll:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only page selection is acted on; scroll offsets and scroll state changes are ignored.
     */
    public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // This adapter has only two pages, so only positions 0 and 1 can arrive; the default
            // branch does nothing.
            switch (arg0) {
                case 0:
                    ct_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
                    ct_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
                    fw_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                    fw_tv.setBackgroundResource(R.drawable.common_subtab_bg);
                    break;
                case 1:
                    fw_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
                    fw_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
                    ct_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
                    ct_tv.setBackgroundResource(R.drawable.common_subtab_bg);

                    break;
                default:
                    break;
            }
        }
    }

}
