/*
 * Lists mock exam papers for the stored level and re-requests the list on every resume with a
 * signed POST. A non-empty reply is parsed into MokaoPaperMain items, kept in mokaoPaperMains, and
 * shown through MyItemAdaper. When the user taps a row with isExit 0, its index is saved in pos
 * and a dialog offers to start the exam or download the paper. A row with isExit 1 opens the
 * report instead. The dialog callbacks read pos and mokaoPaperMains after the tap, so they act on
 * the last tapped row of the latest list.
 */
package com.brineria.kaouyu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.brineria.kaouyu.activity.mokao.MokaoReportActivity;
import com.brineria.kaouyu.activity.mokao.MokaoStartActivity;
import com.brineria.kaouyu.activity.self.DownloadActivity;
import com.brineria.kaouyu.activity.self.shop.ArtifactActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.MokaoPaperMain;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

public class MoKaoFragment extends BaseFragment {
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.ztk_tv)
    private TextView ztk_tv;
    /**
     * Kept so that a dialog that is still showing is dismissed before ShowTips builds a new one.
     */
    private BaseDialog baseDialog;
    /**
     * Index of the last tapped row, set before ShowTips and read later by both dialog buttons.
     */
    private int pos;

    private String unionid;
    /**
     * Replaced on each initData; the item listener and the dialog callbacks read this field, not
     * the list passed to the adapter.
     */
    private List<MokaoPaperMain> mokaoPaperMains;
    private String level;

    private final String Tag = "MoKaoFragment";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mokao_layout;
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The level is re-read on each resume, so a change to the stored level takes effect the
        // next time the list is shown.
        level = SharedUtils.getLevel(getActivity().getApplicationContext());
        getList();
    }

    private void initData(List<MokaoPaperMain> mokaoPaperMainList) {
        // The reply can arrive after the fragment has left its activity; then getActivity is null,
        // and the method returns before it touches any views.
        if (getActivity() == null) {
            return;
        }
        mokaoPaperMains = mokaoPaperMainList;
        // A new adapter is set for each reply instead of updating the old one.
        listView.setAdapter(new MyItemAdaper(mokaoPaperMainList, getActivity().getApplicationContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                // isExit values other than 0 or 1 do nothing on tap.
                if (mokaoPaperMains.get(position).getIsExit() == 0) {
                    ShowTips();
                } else if (mokaoPaperMains.get(position).getIsExit() == 1) {
                    Intent intent = new Intent(getActivity(), MokaoReportActivity.class);
                    intent.putExtra("paper_name", mokaoPaperMains.get(position).getPaper_name());
                    intent.putExtra("paperid", mokaoPaperMains.get(position).getPaperid());
                    // The duration is compared as a string: exactly "125" gives tl_time "25", and
                    // any other value, such as "130", gives "30".
                    if (mokaoPaperMains.get(position).getExam_duration().equals("125")) {
                        intent.putExtra("tl_time", "25");
                    } else {
                        intent.putExtra("tl_time", "30");
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @OnClick({R.id.ztk_tv, R.id.title_right_tv})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.ztk_tv:
                // The "come" extra is passed as the fixed string "0".
                Intent intent = new Intent(getActivity(), ArtifactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("come", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Relies on SimpleBaseAdapter for layoutInflater and datas; each item in datas is cast to
     * MokaoPaperMain.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        public MyItemAdaper(List<MokaoPaperMain> mokaoPaperMainList, Context context) {
            super(context, mokaoPaperMainList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            // Rows are recycled. A new row is inflated only when none is given, and its Viewholder
            // is stored in the tag so that later calls can skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_mokao_layout, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.item_tv.setText(((MokaoPaperMain) datas.get(position)).getPaper_name());
            // The second label follows the same isExit rule as the item click: 0 for start and 1
            // for view result.
            if (((MokaoPaperMain) datas.get(position)).getIsExit() == 0) {
                viewholder.item_tv2.setText("开始模考");
            } else if (((MokaoPaperMain) datas.get(position)).getIsExit() == 1) {
                viewholder.item_tv2.setText("查看结果");
            }
            return convertView;
        }

        class Viewholder {
            public TextView item_tv, item_tv2;

            public Viewholder(View view) {
                item_tv = (TextView) view.findViewById(R.id.item_tv);
                item_tv2 = (TextView) view.findViewById(R.id.item_tv2);
            }
        }
    }


    private void ShowTips() {
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
        // The first button starts the exam and the second goes to download; the title and the
        // third button text are null.
        baseDialog = BaseDialog.getDialog(getActivity(), null, "是否已经准备好了纸质试卷和答题卡！", null, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent1 = new Intent(getActivity(), MokaoStartActivity.class);
                Bundle bundle1 = new Bundle();
                // The whole paper is serialized with fastjson and passed as a string under "data"
                // for MokaoStartActivity.
                String data = JSON.toJSONString(mokaoPaperMains.get(pos));
                bundle1.putString("data", data);
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        }, "去下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


                MokaoPaperMain mokaoPaperMain =   mokaoPaperMains.get(pos);
                if (mokaoPaperMain != null ){
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    intent.putExtra("product_name", mokaoPaperMain.getPaper_name());
                    if (mokaoPaperMain.getEpaper_path() != null ){
                        // The paper's epaper_path is appended to a fixed download base; a null
                        // path shows an error toast and starts nothing.
                        intent.putExtra("epaper_path", "http://download.exam.example/examination" + mokaoPaperMain.getEpaper_path());
                        startActivity(intent);
                    }else {
                        ToastMaker.showShortToast("下载地址错误");
                    }
                }else {
                    ToastMaker.showShortToast("未找到试卷！");
                }
            }
        }, true, true);
        baseDialog.show();
    }

    /*********************************************方法***********************************************/
    void getList() {
        // The user id is re-read on every call, unlike IncreaseFragment, which reads it once.
        unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getList");
        requestParams.addBodyParameter("level", level);
        requestParams.addBodyParameter("fr", "1");

        // r is in 0..999 and is sent with date; passwordCode is computed from these same two
        // values.
        int r = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        requestParams.addBodyParameter("date", date + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam.example/examination.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("MoKaoFragment", JSON.parseObject(arg0.result).toString());
                // A missing flag or a flag of 0 counts as success; any other value shows the
                // reply's err text.
                if (JSON.parseObject(arg0.result).get("flag") == null || (int) JSON.parseObject(arg0.result).get("flag") == 0) {
                    // An empty data string and an empty parsed list both show the same no-records
                    // toast and leave the list view unchanged.
                    if (!JSON.parseObject(arg0.result).get("data").toString().equals("")) {
                        List<MokaoPaperMain> mokaoPaperMainList = JSON.parseArray(JSON.parseObject(arg0.result).get("data").toString(), MokaoPaperMain.class);
                        if (mokaoPaperMainList.size() > 0) {
                            initData(mokaoPaperMainList);
                        } else {
                            ToastMaker.showShortToast("没有记录!");
                        }
                    } else {
                        ToastMaker.showShortToast("没有记录!");
                    }
                } else {
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean arg2) {
                // Only delegates to super; progress is not shown.
                super.onLoading(total, current, arg2);
            }
        });
    }


}
