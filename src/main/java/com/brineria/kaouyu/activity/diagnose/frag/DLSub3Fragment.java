/*
 * Lists five listening question categories in a grid, each with the same fixed percentage text,
 * and starts DiagnoseListenActivity when start_bt is tapped. It shares the frag_dl_sub1_report
 * layout, so the layout must define content_gv and start_bt.
 */
package com.brineria.kaouyu.activity.diagnose.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.diagnose.DiagnoseListenActivity;
import com.brineria.kaouyu.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 听力错题分析
 * 
 */
public class DLSub3Fragment extends BaseFragment {
	/**
	 * Set by xUtils view injection; it is null until that injection runs and initParams depends on
	 * it.
	 */
	@ViewInject(R.id.content_gv)
	GridView content_gv;

	public static Fragment newInstance() {
		return new DLSub3Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_dl_sub1_report;
	}

	@Override
	protected void initParams() {
		String[] text = { "观点意见", "因果关系", "比较对比", "观点支持", "文章线索" };
		ArrayList<HashMap<String, Object>> marrayList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text.length; i++) {
			HashMap<String, Object> _item = new HashMap<String, Object>();
			_item.put("itemtext1", text[i]);
			_item.put("itemtext2", "12%");
			marrayList.add(_item);
		}
		// The from-keys and to-ids arrays match by index, itemtext1 to R.id.t1 and itemtext2 to
		// R.id.t2, so adding a field means extending both.
		SimpleAdapter _adapter = new SimpleAdapter(getActivity(), marrayList,
				R.layout.diagnose_grid_item, new String[] {
						"itemtext1", "itemtext2" }, new int[] { R.id.t1,
						R.id.t2 });
		content_gv.setAdapter(_adapter);
	}

	/**
	 * The annotation wires only start_bt, and any other view falls through to the empty default.
	 */
	@OnClick({ R.id.start_bt })
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.start_bt:
			Intent intent = new Intent(getActivity(),DiagnoseListenActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The super call comes first, then a log line under tag "Words".
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("Words", "news onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Words", "news onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Words", "news onResume");
	}

}
