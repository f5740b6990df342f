/*
 * Lazily loads and lists composition sample essays. The first time the fragment is both prepared
 * and visible, it posts a signed getExampleList request and parses the "data" array into
 * ConpostionModelItem objects. The list is bound to the ListView through an adapter that shows a
 * 1-based row number and the forecast name. Tapping a row opens CompositionModelDetailActivity,
 * passing the item's id and name as extras.
 */
package com.brineria.kaouyu.activity.improve.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.improve.CompositionModelDetailActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ConpostionModelItem;
import com.brineria.kaouyu.fragment.LazyFragment;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

public class CompositionSampleFragment extends LazyFragment {

    @ViewInject(R.id.listview)
    private ListView listView;

    private String level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Loads only when both inherited flags are true; clearing isPrepared afterwards stops
        // later visibility changes from repeating the request.
        if (!isPrepared || !isVisible) {
            return;
        }

        initParams();
        isPrepared = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_composition_sample;
    }

    @Override
    protected void initParams() {
        // Reads the stored level before the request is sent.
        level = SharedUtils.getLevel(getActivity());

        getExampleList();

    }


    /**
     * get数据
     */
    private void getExampleList() {
        // The inherited dialog is dismissed in both the failure and success callbacks, so it
        // closes whatever the outcome.
        dialog = showWaitDialog("加载中...", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getExampleList");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        requestParams.addBodyParameter("unionid", unionid);
        // r is 0 to 999 and, together with the timestamp, feeds HttpUtils.MakeCode to produce
        // passwordCode.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.learning.example/guess.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastMaker.showShortToast(arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();

                Log.e("---getOrder----", JSON.parseObject(arg0.result).toString());
                // A flag of 0 is treated as success; any other flag shows the server's err text.
                if (JSON.parseObject(arg0.result).get("flag") == Integer.valueOf(0)) {
                    if ((JSON.parseObject(arg0.result).get("data") != null)) {

                        // Data that is missing, an empty string or "[]" produces neither a list
                        // nor a toast.
                        if ((!JSON.parseObject(arg0.result).get("data").toString().equals("")) && (!JSON.parseObject(arg0.result).get("data").toString().equals("[]"))) {
                            final List<ConpostionModelItem> conpostionModelItems = JSON.parseArray(JSON.parseObject(arg0.result).get("data").toString(),
                                    ConpostionModelItem.class);
                            // Only an empty parsed list shows the "没有数据哦" toast.
                            if (conpostionModelItems != null && conpostionModelItems.size() > 0)
                                initData(conpostionModelItems);
                            else
                                ToastMaker.showShortToast("没有数据哦");
                        }
                    }

                } else {
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                }
            }
        });
    }

    /**
     * The same list backs both the adapter and the click handler, so a clicked position indexes
     * the item shown in that row.
     */
    private void initData(final List<ConpostionModelItem> conpostionModelItems) {
        /**
         * fid：范文对应的id
         * topic_name：标题
         */
        listView.setAdapter(new MyItemAdaper(conpostionModelItems,getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CompositionModelDetailActivity.class);

                Bundle bundle = new Bundle();
                // The item's id is sent as "fid" and its forecast name as "topic_name".
                bundle.putString("fid", conpostionModelItems.get(position).getId());
                bundle.putString("topic_name", conpostionModelItems.get(position).getForecast_name());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Relies on the base adapter's datas list and layoutInflater, and casts each entry back to
     * ConpostionModelItem.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        public MyItemAdaper(List<ConpostionModelItem> items, Context context) {
            super(context, items);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row's holder from its tag, so each row layout is inflated and
            // looked up only once.
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.composition_model_list_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // The fid view shows the row number, not the item id; position 0 displays "1".
            viewholder.fid.setText((position + 1) + "");
            viewholder.forecast_name.setText(((ConpostionModelItem) datas.get(position)).getForecast_name());
            return convertView;
        }

        /**
         * Caches the two TextViews of a row so that rebinding skips findViewById.
         */
        class Viewholder {
            public TextView fid, forecast_name;

            public Viewholder(View view) {
                fid = (TextView) view.findViewById(R.id.fid);
                forecast_name = (TextView) view.findViewById(R.id.forecast_name);
            }
        }

    }
}
