/*
 * Lets the user pick a school from an indexed list and returns its id and name to the caller as
 * the activity result. onCreate reads School rows from the local database and, when there are
 * none, getSchoolList fetches them from the server, saves them and only then builds the list.
 * initData binds a SchoolAdapter to the pinned-header list, links the side bar and finishes with
 * RESULT_OK on an item click; the cancel layout finishes without setting a result.
 */
package com.brineria.kaouyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SchoolAdapter;
import com.brineria.kaouyu.entity.School;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.view.PinnedHeaderListView;
import com.brineria.kaouyu.view.SideBar;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

/**
 * 学校选择界面
 */
public class SchoolSelectActivity extends BaseActivity {
    /**
     * Rows shown in the list, from the database or from the last server reply.
     */
    private List<School> schoolList;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.school_plv)
    private PinnedHeaderListView school_plv;
    @ViewInject(R.id.sidebar)
    private SideBar sidebar;
    private SchoolAdapter schoolAdapter;
    private TextView dialogText;
    private WindowManager windowManager;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The local copy is used first, so the server is queried only while the School table is
        // empty.
        schoolList= LocalApplication.getInstance().dbHelper.search(School.class);
        if(schoolList!=null&&schoolList.size()>0){//直接读库
            initData(schoolList);
        }else {//网络获取存库
            getSchoolList();
        }
    }

    /**
     * schools is final because the click listener reads the tapped row from it by position.
     */
    void initData(final List<School> schools){
        schoolAdapter=new SchoolAdapter(this,schools);
        school_plv.setAdapter(schoolAdapter);
        //确保pinnedlistview头部view精确定位
        school_plv.setOnScrollListener(schoolAdapter);
        school_plv.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_school_listview_head, school_plv, false));
        school_plv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ToastMaker.showShortToast(schools.get(position).getSchoolId());
                Intent intent=new Intent();
                intent.putExtra("school_id", schools.get(position).getSchoolId());
                intent.putExtra("school_name", schools.get(position).getSchoolName());
                // The caller receives school_id and school_name as extras with RESULT_OK.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        sidebar.setListView(school_plv);
    }

    @Override
    protected int getLayoutId ()
    {
        return R.layout.activity_school_select;
    }

    @Override
    protected void initParams ()
    {

    }

    @Override
    public void onButtonClicked(Dialog dialog, int buttonId, Object tag) {
        super.onButtonClicked(dialog, buttonId, tag);
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除WindowManager绑定的dialogText
        if(dialogText!=null){
            windowManager.removeView(dialogText);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //移除WindowManager绑定的dialogText
        if(dialogText!=null){
            windowManager.removeView(dialogText);
        }
    }

    //获取学校列表
    void getSchoolList (){
            // dialog comes from BaseActivity; the failure path, the error path and the success
            // path each dismiss it.
            dialog =showWaitDialog("", true, null);
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getSchoolList");
        // Same signing as the sign-in request: a random r from 0 to 999 and a millisecond date
        // feed passwordCode.
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", x+"");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.exam-app.example/baseData.php", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        dialog.dismiss();
                        ToastMaker.showShortToast("请求超时，稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // A flag of -1 means an error whose err text is shown; any other flag is
                        // treated as success and its data string parsed as a School array.
                        if((Integer) JSON.parseObject(responseInfo.result).get("flag")==-1){//-1:错误
                            dialog.dismiss();
                            ToastMaker.showLongToast(JSON.parseObject(responseInfo.result).get("err").toString());
                        }else{
                            String data = JSON.parseObject(responseInfo.result).getString("data");
                            if (data != null && !data.equals("")) {
                                schoolList = JSON.parseArray(data, School.class);
                                // Rows are shown only after saveAll reports success, so the next
                                // start can read them from the database; missing or empty data
                                // leaves the list unbuilt.
                                if (schoolList!=null&&schoolList.size()>0){
                                    Boolean if_save=LocalApplication.getInstance().dbHelper.saveAll(schoolList);
                                    if(if_save){
                                        initData(schoolList);
                                    }else {
                                        ToastMaker.showShortToast("获取学校错误");
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }
}
