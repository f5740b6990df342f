/*
 * Builds a two-page screen: a ViewPager shows an artifact fragment at index 0 and an orders
 * fragment at index 1, with two tab labels above it. initParams creates both fragments, attaches
 * the pager adapter, picks the start page from the "come" extra and then installs the page-change
 * listener. The start-up choice, label taps and swipes all apply one highlight pattern: the active
 * label gets the selected color and background, and the other label gets the plain ones. The
 * cancel row closes the screen.
 */
package com.brineria.kaouyu.activity.self;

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

/**
 * Description	: 神器
 */
public class ArtifactActivity extends BaseActivity{
	@ViewInject(R.id.shenqi_tv)
	TextView shenqi_tv;
	@ViewInject(R.id.order_tv)
	TextView order_tv;
	@ViewInject(R.id.title_tab_ll)
	LinearLayout title_tab_ll;
	@ViewInject(R.id.vp)
	ViewPager vp;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	private ArtifactFragment artifactFragment;
	private MyOrdersFragment myOrdersFragment;
	/**
	 * The order of this list fixes the page indices (0 artifact, 1 orders) that the tab clicks and
	 * onPageSelected hard-code.
	 */
	private List<Fragment> fragmentList=JListKit.newArrayList();
	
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
		artifactFragment=new ArtifactFragment();
		myOrdersFragment=new MyOrdersFragment();
		
		fragmentList.add(artifactFragment);
		fragmentList.add(myOrdersFragment);
		
		// The adapter hands back the instances already built in fragmentList rather than creating
		// new fragments for each position, and it reports as many pages as the list holds.
		vp.setAdapter(new FragmentStatePagerAdapter(ArtifactActivity.this.getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		});

		Intent intent=getIntent();
		if(intent!=null){
			// Only the exact string "1" opens the orders page. Calling equals on the literal means
			// a missing extra (null) or any other value falls through to page 0 without a null
			// check.
			if("1".equals(intent.getStringExtra("come"))){
				vp.setCurrentItem(1);
				order_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
				order_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				shenqi_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
				shenqi_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			}else{
				vp.setCurrentItem(0);
				shenqi_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
				shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				order_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
				order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			}
		}else{
			vp.setCurrentItem(0);
			shenqi_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
			shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			order_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
			order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
		}

		// The listener is attached only after the start page has been chosen. setCurrentItem above
		// cannot reach onPageSelected, which is why the start-up highlight is applied by hand in
		// both branches.
		vp.setOnPageChangeListener(new DefineOnPageChangeListener());
	}

	@OnClick({R.id.shenqi_tv,R.id.order_tv,R.id.cancel_ll})
	public void viewoOnClick(View v) {
		int vid = v.getId();
		// A tap moves the pager and recolors the labels. When the page actually changes,
		// onPageSelected then applies the same colors again, so these branches and the switch
		// below must stay in step.
		if(vid==R.id.shenqi_tv){
			vp.setCurrentItem(0);
			shenqi_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
			shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			order_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
			order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
		}else if(vid==R.id.order_tv){
			vp.setCurrentItem(1);
			order_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
			order_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			shenqi_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
			shenqi_tv.setBackgroundResource(R.drawable.common_subtab_bg);
		}else if(vid==R.id.cancel_ll){
			finish();
		}
	}

	public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int posistion) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int posistion) {
			// Any position other than 0 or 1 leaves the labels untouched; with the two fragments
			// in fragmentList, none occurs.
			switch (posistion) {
			case 0:
				shenqi_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
				shenqi_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				order_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
				order_tv.setBackgroundResource(R.drawable.common_subtab_bg);
				break;
			case 1:
				order_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
				order_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
				shenqi_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
				shenqi_tv.setBackgroundResource(R.drawable.common_subtab_bg);
				break;
			}
		}
	}

}
