/*
 * Shows the tips screen before the vocabulary diagnosis test; the start button opens
 * DiagnoseWordsActivity and the cancel row closes this screen.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

/**
 * 开始测试页面
 */
public class DiagnoseStartTipsActivity extends BaseActivity{
	
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	@ViewInject(R.id.start_bt)
	private Button start_bt;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_diagnose_start_tips;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initParams() {

	}
	
	@OnClick({ R.id.cancel_ll, R.id.start_bt })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.start_bt:
			// This screen is not finished here, so backing out of the test returns to these tips.
			Intent intent = new Intent(DiagnoseStartTipsActivity.this,
					DiagnoseWordsActivity.class);
			startActivity(intent);
			break;
		}
	}
}
