/*
 * Shows the diagnosis screen: a two-page ViewPager (words page at index 0, listen page at index 1)
 * under a header tab strip, plus a tab that opens CompositionCorrectionActivity. initParams fills
 * fragmentList and hands it to a FragmentStatePagerAdapter built on the child fragment manager, so
 * both pages are nested inside this fragment. Tab taps and swipe selections both restyle the
 * header background and the two tab text colors, which keeps the strip in step with the page on
 * screen.
 */
package com.brineria.kaouyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.improve.CompositionCorrectionActivity;
import com.brineria.kaouyu.util.JListKit;

import java.util.List;

public class DiagnoseFragment extends BaseFragment {
    @ViewInject(R.id.diagnose_title_tab_ll)
    LinearLayout diagnose_title_tab_ll;
    @ViewInject(R.id.listen_tv)
    TextView listen_tv;
    @ViewInject(R.id.words_tv)
    TextView words_tv;
    @ViewInject(R.id.composition_correction)
    TextView composition_correction;// 作文批改

    private static final String KEY_CONTENT = "Fragment:Content";
    // 内容容器
    private List<Fragment> fragmentList = JListKit.newArrayList();
    @ViewInject(R.id.diagnose_vp)
    ViewPager diagnose_vp;
    private Bundle bundle;
    // 发音与阅读
    private DiagnoseWordsFragment diagnoseWordsFragment;
    // 听力
    private DiagnoseListenFragment diagnoseListenFragment;
    // 阅读
    private DiagnoseReadFragment diagnoseReadFragment;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e("test", "news onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("test", "news onResume");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Diagnose", "news onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diagnose_main;
    }


    @Override
    protected void initParams() {

        diagnoseWordsFragment = new DiagnoseWordsFragment();
        diagnoseListenFragment = new DiagnoseListenFragment();
        // The order of these two adds fixes the page indexes: words at 0, listen at 1.
        fragmentList.add(diagnoseWordsFragment);
        fragmentList.add(diagnoseListenFragment);

        // The adapter returns the prebuilt instances from fragmentList rather than creating pages
        // on demand, and getCount follows the list size, which is 2 here.
        diagnose_vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

        });

        diagnose_vp.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so selecting the first page above does
        // not run onPageSelected.
        diagnose_vp.setOnPageChangeListener(new DefineOnPageChangeListener());

    }

    /**
     * Tab taps move the pager and also restyle the header directly. ViewPager only reports
     * onPageSelected when the page actually changes, so the direct restyle still applies when the
     * tapped tab's page is already showing.
     */
    @OnClick({R.id.words_tv, R.id.listen_tv, R.id.composition_correction})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.words_tv:
                diagnose_vp.setCurrentItem(0);
                diagnose_title_tab_ll.setBackgroundResource(R.drawable.com_title_words_press);
                words_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                listen_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                break;
            case R.id.listen_tv:
                diagnose_vp.setCurrentItem(1);
                diagnose_title_tab_ll.setBackgroundResource(R.drawable.com_title_listen_press);
                listen_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                words_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                break;
            // The composition tab does not switch pages; it starts a separate activity and leaves
            // the pager and header as they are.
            case R.id.composition_correction:// 作文批改
                Intent intent = new Intent(getActivity(), CompositionCorrectionActivity.class);
                startActivity(intent);
                break;
        }
    }


    // 切换标题图片的滑动监听事件
    public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll progress and scroll state are ignored; only the final page selection changes the
         * header.
         */
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        /**
         * Runs for swipes as well as for setCurrentItem calls from the tab clicks. It applies the
         * same styles as viewoOnClick for page 0 or 1; any other index leaves the header
         * unchanged.
         */
        @Override
        public void onPageSelected(int i) {
            switch (i) {
                case 0:
                    diagnose_title_tab_ll.setBackgroundResource(R.drawable.com_title_words_press);
                    words_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                    listen_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                    break;
                case 1:
                    diagnose_title_tab_ll.setBackgroundResource(R.drawable.com_title_listen_press);
                    listen_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
                    words_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }


}
