/*
 * Lets the user pick a school in two steps: first a grid of the letters A to Z, then the schools
 * for the tapped letter, fetched from a server. Tapping a school returns its id and name to the
 * caller as an OK result and finishes the screen. The if_szm flag records which step is on screen.
 * Both the cancel button and the back key use it to return from the school list to the letter
 * grid, and they close the screen only when the grid is already showing.
 */
package com.brineria.kaouyu.activity.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.School;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全部学校选择界面
 */
public class SchoolAllActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.gridview)
    private GridView gridView;
    @ViewInject(R.id.szm_ll)
    private LinearLayout szm_ll;
    /**
     * Step marker shared by initData, the cancel click and onBackPressed.
     */
    private Boolean if_szm = true;//true:字母列表 false:学校列表
    /**
     * Last fetched school list, replaced on each successful letter lookup.
     */
    private List<School> schoolList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<School> qinghuaList = new ArrayList<School>();
        School qinghua = new School();
        qinghua.setFirstLetter("Q");
        qinghua.setSchoolName("清华大学");
        qinghua.setSchoolId("1");
        qinghuaList.add(qinghua);
        List<School> beijingList = new ArrayList<School>();
        School beijing = new School();
        beijing.setFirstLetter("B");
        beijing.setSchoolName("北京大学");
        beijing.setSchoolId("2");
        beijingList.add(beijing);
        // Each letter goes into its own map under the key itemtext. SimpleAdapter binds that key
        // to the item_text view of each grid cell.
        char[] list = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
                'V', 'W', 'X', 'Y', 'Z'};
        ArrayList<HashMap<String, Object>> list_map = new ArrayList<HashMap<String, Object>>();//存放数据的ArrayList
        for (int i = 0; i < list.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemtext", list[i]);//为标签赋值
            list_map.add(map);
        }
        final SimpleAdapter adapter = new SimpleAdapter(this,
                list_map,//数组
                R.layout.school_grid_item,
                new String[]{"itemtext"},//标签
                new int[]{R.id.item_text}//赋值
        );
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's letter, stored as a char, becomes a one-character string such
                // as "Q" for the lookup.
                getSchoolList(list_map.get(position).get("itemtext").toString());
            }
        });
    }

    /**
     * Switches to the school step: hides the letter container, shows the list and clears if_szm. A
     * later back press then returns to the grid instead of closing the screen.
     */
    void initData(final List<School> schoolList) {
        szm_ll.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if_szm = false;
        listView.setAdapter(new MyItemAdaper(schoolList, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped position indexes the same list the adapter was built from, so the
                // returned id and name match the row shown.
                intent.putExtra("school_id", schoolList.get(position).getSchoolId());
                intent.putExtra("school_name", schoolList.get(position).getSchoolName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_all;
    }

    @Override
    protected void initParams() {

    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ll:
                // Same logic as onBackPressed. From the school list it only shows the letter grid
                // again. From the grid it closes the screen without setting a result.
                if (!if_szm) {
                    listView.setVisibility(View.GONE);
                    szm_ll.setVisibility(View.VISIBLE);
                    if_szm = true;
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 获取字母为letter的院校列表
     */
    void getSchoolList(String letter) {
        dialog = showWaitDialog("", true, null);
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getSchoolList");
        params.addBodyParameter("letter", letter);
        // r is a random integer from 0 to 999 and date is the current time in milliseconds. Both
        // are sent as fields and also passed to HttpUtils.MakeCode to build passwordCode, so all
        // three values must come from the same call.
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sample-host.example/baseData.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only closes the wait dialog and shows a toast, and the screen
                // stays on the letter grid.
                dialog.dismiss();
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                // The reply is a JSON object whose flag field is read as an Integer. A flag of -1
                // means an error, and the err text from the reply is shown in a toast.
                int flag = (Integer) JSON.parseObject(result.result).get("flag");
                if (flag == -1) {
                    dialog.dismiss();
                    ToastMaker.showShortToast(JSON.parseObject(result.result).get("err").toString());
                } else {
                    dialog.dismiss();
                    String data = JSON.parseObject(result.result).getString("data");
                    // If the data field is absent or empty, the call ends with no toast and no
                    // change of step. If data parses to no schools, an error toast is shown
                    // instead.
                    if (data != null && !data.equals("")) {
                        schoolList = JSON.parseArray(data, School.class);
                        if (schoolList != null && schoolList.size() > 0) {
                            initData(schoolList);
                        } else {
                            ToastMaker.showShortToast("获取学校错误");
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

    @Override
    public void onBackPressed() {
        if (!if_szm) {
            listView.setVisibility(View.GONE);
            szm_ll.setVisibility(View.VISIBLE);
            if_szm = true;
        } else {
            finish();
        }
    }

    class MyItemAdaper extends SimpleBaseAdapter {
        /**
         * The arguments are taken in the reverse of the superclass constructor's order, which puts
         * the context first.
         */
        public MyItemAdaper(List<School> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            class Viewholder {
                public TextView item_tv;
                public ImageView right_arrow;
                public LinearLayout item_ll;

                public Viewholder(View view) {
                    item_tv = (TextView) view.findViewById(R.id.item_tv);
                    item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
                    right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
                }
            }
            Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_simple_ll, parent, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            viewholder.item_tv.setText(((School) datas.get(position)).getSchoolName());
            // The arrow in the shared row layout is hidden on every school row.
            viewholder.right_arrow.setVisibility(View.GONE);
            return view;
        }
    }
}
