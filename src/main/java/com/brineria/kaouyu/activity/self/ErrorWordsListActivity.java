/*
 * Lets the user pick a school from a pinned-header list and returns the choice to the caller.
 * onCreate first reads School rows cached in the local database. If the cache is empty, it posts a
 * signed request to the school-list service, caches the parsed reply, and only then builds the
 * list. initData also adds an invisible, non-touchable TextView overlay to the window, which
 * onStop or onDestroy removes. Tapping a row finishes the screen with RESULT_OK plus the school's
 * id and name.
 */
package com.brineria.kaouyu.activity.self;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SchoolAdapter;
import com.brineria.kaouyu.entity.School;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.view.PinnedHeaderListView;
import com.brineria.kaouyu.view.SideBar;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

/**
 * Description	:  学校选择列表页面
 */
public class ErrorWordsListActivity extends BaseActivity{
	//侧边滑动条
	@ViewInject(R.id.sidebar)
	private SideBar	sidebar	;
	//有吸顶效果的listview
	@ViewInject(R.id.school_plv)
	private PinnedHeaderListView school_plv;

	private SchoolAdapter schoolAdapter ;

	//传入Adapter的数据
	private List<School> schoolList;

	private TextView dialogText;
	private WindowManager windowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//缓存中的学校数据
		schoolList= LocalApplication.getInstance().dbHelper.search(School.class);

		// A null result and an empty cache both lead to a network fetch; a non-empty cache is used
		// as is and never refreshed here.
		if(schoolList!=null && schoolList.size()>0){
			initData(schoolList);
		}else{
			getSchoolList();
		}
	}

	void initData(List<School> schools){
		// The overlay is inflated without a parent and starts invisible; nothing in this class
		// makes it visible.
		dialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.school_listview_remind, null);
		dialogText.setVisibility(View.INVISIBLE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// TYPE_APPLICATION with the not-focusable and not-touchable flags lets the overlay float
		// above the activity without taking key focus or touches, and the translucent pixel format
		// keeps what is behind it visible.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		// Each call adds one overlay, but dialogText keeps only the latest one and only that one
		// is ever removed, so initData must run at most once per screen.
		windowManager.addView(dialogText, lp);

		schoolAdapter=new SchoolAdapter(this,schools);
		school_plv.setAdapter(schoolAdapter);
		// The adapter doubles as the list's scroll listener.
		school_plv.setOnScrollListener(schoolAdapter);//ListView滑动
		school_plv.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_school_listview_head, school_plv, false));//吸顶

		school_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				// The click position indexes straight into schools, the same list the adapter was
				// built from.
				ToastMaker.showShortToast(schools.get(position).getSchoolId());
				Intent intent=new Intent();
				intent.putExtra("school_id", schools.get(position).getSchoolId());
				intent.putExtra("school_name",schools.get(position).getSchoolName());
				// The caller receives "school_id" and "school_name" as extras of the result
				// Intent.
				setResult(RESULT_OK,intent);
				finish();
			}
		});

		sidebar.setListView(school_plv);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_select;
	}

	@Override
	protected void initParams() {
	}

	@Override
	public void onButtonClicked(Dialog dialog, int result_id, Object args) {
		super.onButtonClicked(dialog, result_id, args);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onStop sets dialogText to null after removing it, so this removal only runs if the
		// overlay is still attached.
		if (dialogText != null) {
			windowManager.removeView(dialogText);
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Once removed here, the overlay is not added back when the screen returns to the
		// foreground.
		if (dialogText != null) {
			windowManager.removeView(dialogText);
			//已移除，避免onDestroy中重复移除
			dialogText = null;
		}
	}

	void getSchoolList(){
		/*******************准备参数*******************/
		RequestParams params=new RequestParams();
		params.addBodyParameter("func","getSchoolList");

		// r lies in 0 to 999 and date is in milliseconds. Both are sent as they are, alongside the
		// code that HttpUtils.MakeCode derives from these same two values.
		int r=( int)(Math.random()*1000);
		params.addBodyParameter("r", r+"");

		Long date=System.currentTimeMillis();
		params.addBodyParameter("date", date+"");

		String passwordCode= HttpUtils.MakeCode(r, date);
		params.addBodyParameter("passwordCode", passwordCode);

		/*******************发送*******************/
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/baseData.php", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastMaker.showLongToast(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A flag of -1 means the server reported an error, which is shown from "err". Any
				// other flag, or a missing one, is handled as success.
				if(JSON.parseObject(responseInfo.result).get("flag")==Integer.valueOf(-1)){
					ToastMaker.showLongToast(JSON.parseObject(responseInfo.result).get("err").toString());
				}else{
					String data=JSON.parseObject(responseInfo.result).getString("data");
					ToastMaker.showLongToast(data);
					// A null or empty data field ends the request with no list shown and no retry.
					if(data!=null&&!data.equals("")){
						schoolList=JSON.parseArray(data,School.class);
						if(schoolList!=null && schoolList.size()>0){
							//存储到缓存中
							Boolean if_save=LocalApplication.getInstance().dbHelper.saveAll(schoolList);
							if(if_save){
								// A reply after the screen has finished adds no overlay, as none would be removed.
								if(!isFinishing()) initData(schoolList);
							}else {
								ToastMaker.showShortToast("获取学校错误");
							}
						}
					}
				}

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

		});
	}
}
