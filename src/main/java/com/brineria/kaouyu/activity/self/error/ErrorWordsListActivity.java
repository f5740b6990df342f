/*
 * Shows a list of schools and hands the tapped one back to the calling screen. onCreate first
 * reads schools cached in the local database. Only when none are cached does getSchoolList post a
 * request, parse the reply's data array, save it to the database and then call initData. initData
 * builds the pinned-header list, its sidebar and a floating overlay text view added through the
 * WindowManager. That overlay is shared state with onStop and onDestroy, which remove it when it
 * is non-null. A tap returns school_id and school_name with RESULT_OK and finishes.
 */
package com.brineria.kaouyu.activity.self.error;

import android.app.Activity;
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

public class ErrorWordsListActivity extends BaseActivity {
    @ViewInject(R.id.school_plv)
    private PinnedHeaderListView school_plv;
    @ViewInject(R.id.sidebar)
    private SideBar sidebar;
    /**
     * Non-null from the moment initData attaches it until onStop removes it; both teardown methods
     * test it before calling removeView.
     */
    private TextView dialogText;
    private WindowManager windowManager;
    private SchoolAdapter schoolAdapter;
    /**
     * Holds schools from the database cache or, when the cache is empty, from the server reply.
     */
    private List<School> schoolList;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_select;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty cache skips the network entirely; a null or empty result falls through to
        // the request.
        schoolList= LocalApplication.getInstance().dbHelper.search(School.class);
        if (schoolList!=null&&schoolList.size()>0)
        {
            initData(schoolList);
        }else {
            getSchoolList();
        }
    }
    /**
     * Each call adds another overlay to the window while only one reference is kept for removal,
     * so this runs once per screen: from onCreate, or from the reply.
     */
    void  initData(final List<School> schools)
    {
        //初始化remind
        dialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.school_listview_remind,null);
        dialogText.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Not touchable and not focusable, so touches and key focus pass through the overlay to
        // the list beneath it; the translucent format lets it draw with transparency.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(dialogText, lp);
        //初始化sidebar
        schoolAdapter=new SchoolAdapter(this,schools);
        school_plv.setAdapter(schoolAdapter);
        // The adapter also listens for scrolling, so it is told each time the list it backs
        // scrolls.
        school_plv.setOnScrollListener(schoolAdapter);
        school_plv.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_school_listview_head,school_plv,false));
        school_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes schools directly, since it is the same list the adapter was
                // built from.
                ToastMaker.showShortToast(schools.get(position).getSchoolId());
                Intent intent=new Intent() ;
                intent.putExtra("school_id",schools.get(position).getSchoolId());
                intent.putExtra("school_name",schools.get(position).getSchoolName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        sidebar.setListView(school_plv);
    }
    @Override
    public void onButtonClicked(Dialog dialog, int position, Object tag) {
        super.onButtonClicked(dialog, position, tag);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay only if onStop has not already done so; a screen that never reached
        // initData also has null here.
        if(dialogText!=null){
        windowManager.removeView(dialogText);}
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (dialogText != null) {
            windowManager.removeView(dialogText);
            // already detached, so onDestroy must not remove it again
            dialogText = null;
        }
    }
    void getSchoolList()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getSchoolList");
        // r is a random value from 0 to 999. It and the millisecond timestamp in date are both
        // sent and also fed to HttpUtils.MakeCode for passwordCode.
        int x=(int)(Math.random()*1000);
        params.addBodyParameter("r",x+"");
        Long time=System.currentTimeMillis();
        params.addBodyParameter("date", time+"");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x,time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/baseData.php",params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A flag of -1 marks a failed reply whose err text is shown; any other flag is
                // treated as success.
                if ((int) JSON.parseObject(responseInfo.result).get("flag") == -1) {
                    ToastMaker.showLongToast(JSON.parseObject(responseInfo.result).get("err").toString());
                } else {
                    String data=JSON.parseObject(responseInfo.result).getString("data");
                    ToastMaker.showLongToast(data);
                    // A null or empty data string leaves the screen without a list and shows
                    // nothing more.
                    if (data!= null && !data.equals(""))
                    {
                        schoolList=JSON.parseArray(data,School.class);
                        if(schoolList!=null&&schoolList.size()>0) {
                           // Schools are stored before display, so the next visit finds them in
                           // the cache at onCreate.
                           Boolean if_save= LocalApplication.getInstance().dbHelper.saveAll(schoolList);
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
