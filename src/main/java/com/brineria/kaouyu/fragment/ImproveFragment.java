/*
 * Hosts two child pages, words and listening, in a ViewPager and keeps the tab header in step with
 * the visible page. initParams builds both child fragments and serves them from fragmentList
 * through a FragmentStatePagerAdapter on the child fragment manager. Tapping a tab title moves the
 * pager and restyles the header, and swiping reaches the same styling through
 * DefineOnPageChangeListener. The composition-correction title starts
 * CompositionCorrectionActivity instead.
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

public class ImproveFragment  extends BaseFragment{
	private  final static  String KEY_CONTENT="Fragment:Content";
	private Bundle bundle;
	@ViewInject(R.id.improve_vp)
	ViewPager improve_vp;
	@ViewInject(R.id.words_tv)//上半部分标题
	TextView words_tv;
	@ViewInject(R.id.listen_tv)
	TextView listen_tv;
	@ViewInject(R.id.composition_correction)//下半部分 作文批改
	TextView composition_correction;
	@ViewInject(R.id.improve_title_tab_ll)
	LinearLayout improve_title_tab_ll;
	private ImproveWordsFragment improveWordsFragment;
	private ImproveListenFragment improveListenFragment;
	/**
	 * Page order is the order of adding in initParams: index 0 is words and index 1 is listening,
	 * and both tab handlers rely on it.
	 */
	private List<Fragment> fragmentList = JListKit.newArrayList();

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
		return R.layout.fragment_improve_main;
	}

	@Override
	protected void initParams() {
		improveWordsFragment =new ImproveWordsFragment();
		improveListenFragment =new ImproveListenFragment();
       fragmentList.add(improveWordsFragment);
		fragmentList.add(improveListenFragment);
		// The child fragment manager is used because the pages are nested inside this fragment;
		// getItem returns the instances held in fragmentList rather than new ones.
		improve_vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		improve_vp.setCurrentItem(0);
		// 重写的实现onPageChangeListener来监听
		improve_vp.setOnPageChangeListener(new DefineOnPageChangeListener());
	}

	@OnClick({R.id.words_tv ,R.id.listen_tv,R.id.composition_correction})
	public void viewoOnClick(View v) {
		// Styling is set here directly because ViewPager fires onPageSelected only when the page
		// actually changes, so a tap on the visible tab would otherwise skip it.
		switch (v.getId()) {
			case R.id.words_tv:
			    improve_vp.setCurrentItem(0);
				// The header background and the two title colors together mark the active tab: the
				// active title gets common_title_bg_color and the other gets
				// common_title_tv_color.
				improve_title_tab_ll.setBackgroundResource(R.drawable.com_title_words_press);
				words_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
				listen_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
				break;
			case R.id.listen_tv:
				improve_vp.setCurrentItem(1);
				improve_title_tab_ll.setBackgroundResource(R.drawable.com_title_listen_press);
				listen_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
				words_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
				break;
			case R.id.composition_correction:
				Intent intent = new Intent(getActivity(), CompositionCorrectionActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
	/**
	 * Keeps the header in step when the user swipes; only onPageSelected acts.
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
			// Positions other than 0 and 1 leave the header unchanged; the adapter only serves two
			// pages.
			switch (arg0) {
				case 0:
					improve_title_tab_ll.setBackgroundResource(R.drawable.com_title_words_press);
					words_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
					listen_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
					break;
				case 1:
					improve_title_tab_ll.setBackgroundResource(R.drawable.com_title_listen_press);
					listen_tv.setTextColor(getResources().getColor(R.color.common_title_bg_color));
					words_tv.setTextColor(getResources().getColor(R.color.common_title_tv_color));
					break;
			}
		}
	}
}
