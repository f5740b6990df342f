/*
 * Hosts a two-page ViewPager that switches between an ArtifactFragment page and a MyOrdersFragment
 * page, with two header text views acting as tabs. initParams builds the page list and attaches a
 * state-saving pager adapter. It then picks the starting page from the "come" intent extra and
 * styles the header to match. Afterwards, header taps and swipes lead to the same styling: the
 * chosen tab gets the selected color and background, and the other gets the plain ones. The cancel
 * control closes the screen.
 */
package com.brineria.kaouyu.activity.self.shop;

import android.content.Intent;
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
import com.brineria.kaouyu.activity.self.frag.ArtifactFragment;
import com.brineria.kaouyu.activity.self.frag.MyOrdersFragment;
import com.brineria.kaouyu.util.JListKit;

import java.util.List;

public class ArtifactActivity extends BaseActivity {

	@ViewInject(R.id.shenqi_tv)
	TextView shenqi_tv;
	@ViewInject(R.id.order_tv)
	TextView order_tv;
	@ViewInject(R.id.vp)
	ViewPager vp;
	@ViewInject(R.id.title_tab_ll)
	LinearLayout title_tab_ll;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	/**
	 * Page list shared with the adapter: index 0 is the artifact page and index 1 the orders page,
	 * the same numbers used by every tab switch below.
	 */
	private List<Fragment> fragmentList = JListKit.newArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shenqi_main;
	}

	@Override
	protected void initParams() {
		Fragment fragment = new ArtifactFragment();
		Fragment orderFragment = new MyOrdersFragment();
		fragmentList.add(fragment);
		fragmentList.add(orderFragment);

		// The adapter is attached before any setCurrentItem call below, because the pager cannot
		// move to a page until it has an adapter; getCount follows the list, which holds two
		// pages.
		vp.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			public int getCount() {
				return fragmentList.size();
			}
		});
		// 改变textview的颜色
		Intent intent = getIntent();

		// The page change listener is attached only at the end of this method, so the starting tab
		// colors have to be set here by hand rather than left to onPageSelected.
		if (intent != null) {
			String come = intent.getStringExtra("come");
			assert come != null;
			// Comparing against the literal first means a missing extra (null) does not throw and
			// falls to the else branch, page 0; only the exact string "1" opens the orders page.
			if ("1".equals(come)) {
				vp.setCurrentItem(1);
				order_tv.setTextColor(getResources().getColor(
						R.color.normal_tab_color));
				order_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				shenqi_tv
						.setTextColor(getResources().getColor(
								R.color.common_tv_color));
				shenqi_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			} else {
				vp.setCurrentItem(0);
				shenqi_tv.setTextColor(getResources().getColor(
						R.color.normal_tab_color));
				shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				order_tv
						.setTextColor(getResources().getColor(
								R.color.common_tv_color));
				order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			}
		} else {
			vp.setCurrentItem(0);
			shenqi_tv.setTextColor(getResources().getColor(
					R.color.normal_tab_color));
			shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			order_tv
					.setTextColor(getResources().getColor(
							R.color.common_tv_color));
			order_tv.setBackgroundResource(R.drawable.common_subtab_bg);

		}

		// From here on, swipes restyle the header; taps on the tabs call setCurrentItem, which
		// also fires this listener when the page actually changes, so both paths end in the same
		// colors.
		vp.setOnPageChangeListener(new DefineOnPageChangeListener());
	}

	/**
	 * Only onPageSelected does any work; positions other than 0 and 1 leave the header unchanged.
	 */
	public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				shenqi_tv.setTextColor(getResources().getColor(
						R.color.normal_tab_color));
				shenqi_tv
						.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				order_tv
						.setTextColor(getResources().getColor(
								R.color.common_tv_color));
				order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
				break;
			case 1:
				order_tv.setTextColor(getResources().getColor(
						R.color.normal_tab_color));
				order_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				shenqi_tv
						.setTextColor(getResources().getColor(
								R.color.common_tv_color));
				shenqi_tv.setBackgroundResource(R.drawable.common_subtab_bg);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * The tab cases repeat the styling of onPageSelected, so the header is still correct when the
	 * tapped tab is already the current page and no page change fires.
	 */
	@OnClick({ R.id.cancel_ll, R.id.shenqi_tv, R.id.order_tv })
	public void viewoOnClick(View v) {

		switch (v.getId()) {

		case R.id.shenqi_tv:
			vp.setCurrentItem(0);
			shenqi_tv.setTextColor(getResources().getColor(
					R.color.normal_tab_color));
			shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			order_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			break;
		case R.id.order_tv:
			vp.setCurrentItem(1);
			order_tv.setTextColor(getResources().getColor(
					R.color.normal_tab_color));
			order_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			shenqi_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			shenqi_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			break;
		case R.id.cancel_ll:
			finish();
			break;

		}
	}
	

}
