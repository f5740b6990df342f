/*
 * Downloads a JSON catalogue of short lesson videos, picks the list that matches the stored level,
 * shows it in a ListView, and opens a player screen when a row is tapped. onCreateView reads the
 * level and then starts the request. Its success callback parses either data.cet4list or
 * data.cet6list into WeiKeEntity objects and passes them to initData, which installs the adapter
 * and the click listener. A tap logs a StatService event and then starts FilmPlayOnActivity with
 * the row's url, title and time. A level other than "1" or "2" produces no list and no toast.
 */
package com.brineria.kaouyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.mokao.FilmPlayOnActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.WeiKeEntity;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

public class WeikeFragment extends BaseFragment {
    @ViewInject(R.id.listview)
    private ListView listView;
    private Boolean if_loaded = false;
    private List<WeiKeEntity> weiKeEntityList;
    private String level;
    /**
     * Holds 27 suffixes for the analytics event ids. The last entry, '*', is used for every row
     * whose computed index runs past 'Z'.
     */
    private char[] alphabet = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '*'};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The level has to be read before getWeiKeList runs, because both the response callback
        // and the later click listener read this field.
        level = SharedUtils.getLevel(getActivity());
        Log.e("WeikeFragment", "onCreateView");
        // The request is asynchronous, so the view is returned at once and the list is filled
        // later through initData.
        getWeiKeList();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weike_main;
    }

    @Override
    protected void initParams() {

    }

    /**
     * The response can arrive after the fragment has left its activity, so with no activity the
     * method does nothing. The list is captured by the click listener to map a tapped position
     * back to its entity.
     */
    public void initData(final List<WeiKeEntity> weiKeEntityList) {
        if (getActivity() == null) {
            return;
        }
        listView.setAdapter(new MyItemAdaper(weiKeEntityList, getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (level.equals("1")) {
                    // For level "1", position 0 gives "weikeA", and position 30 is clamped to 26,
                    // which gives "weike*". For level "2" the index is shifted by 8, so position 0
                    // gives "weikeI".
                    StatService.onEvent(getActivity(), "weike" + alphabet[Math.min(position, alphabet.length - 1)], weiKeEntityList.get(position).getTitle(), 1);
                } else if (level.equals("2")) {
                    StatService.onEvent(getActivity(), "weike" + alphabet[Math.min(position + 8, alphabet.length - 1)], weiKeEntityList.get(position).getTitle(), 1);
                }
                // The player screen receives three string extras, url, title and time, all taken
                // from the tapped entity.
                Intent intent = new Intent(getActivity(), FilmPlayOnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", weiKeEntityList.get(position).getUrl());
                bundle.putString("title", weiKeEntityList.get(position).getTitle());
                bundle.putString("time", weiKeEntityList.get(position).getTime());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void getWeiKeList() {
        RequestParams params = new RequestParams();
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://download.app-one.example/weike/weike.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty body is ignored without any toast.
                if (responseInfo.result != null && !responseInfo.result.equals("")) {
                    if (level.equals("1")) {
                        // The array is taken from data.cet4list, turned back into text and parsed
                        // again as a typed WeiKeEntity list. A missing "data" or list key throws
                        // here rather than reaching the toast.
                        List<WeiKeEntity> weiKeEntityList = JSONArray.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("cet4list").toString(), WeiKeEntity.class);
                        // An empty or null list shows a "no data" toast and leaves the ListView
                        // untouched.
                        if (weiKeEntityList != null && weiKeEntityList.size() > 0) {
                            initData(weiKeEntityList);
                        } else {
                            ToastMaker.showShortToast("未获取到数据");
                        }
                    } else if (level.equals("2")) {
                        List<WeiKeEntity> weiKeEntityList = JSONArray.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("cet6list").toString(), WeiKeEntity.class);
                        if (weiKeEntityList != null && weiKeEntityList.size() > 0) {
                            initData(weiKeEntityList);
                        } else {
                            ToastMaker.showShortToast("未获取到数据");
                        }
                    }
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Every failure shows the same timeout toast, whatever the cause, and no retry is
                // made.
                ToastMaker.showShortToast("请求超时，稍后再试");
            }
        });
    }

    /**
     * Relies on the datas list and the layoutInflater inherited from SimpleBaseAdapter, which
     * receive the entities and the context in the constructor.
     */
    class MyItemAdaper extends SimpleBaseAdapter {

        public MyItemAdaper(List<WeiKeEntity> weiKeEntities, Context context) {
            super(context, weiKeEntities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            // A new row is inflated only when there is no recycled view. The holder is stored in
            // the view's tag so that later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_weike_main, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            // The cast is needed because the base adapter stores entries untyped. A null entry
            // leaves a recycled row showing its previous content.
            WeiKeEntity weiKeEntity = (WeiKeEntity) datas.get(position);
            if (weiKeEntity != null) {
                viewholder.title.setText(weiKeEntity.getTitle());
                viewholder.source.setText(weiKeEntity.getSource());
                viewholder.time.setText(weiKeEntity.getTime());
                // RGB_565 decodes the logo at 2 bytes per pixel instead of the 4 bytes of
                // ARGB_8888, which halves bitmap memory but drops alpha.
                Picasso.with(getActivity()).load(weiKeEntity.getLogo()).config(Bitmap.Config.RGB_565).into(viewholder.image);
            }
            return convertView;
        }


        /**
         * Caches the four child views of one row so that each getView call only sets values.
         */
        class Viewholder {
            public TextView title;
            public TextView source;
            public TextView time;
            private ImageView image;

            public Viewholder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                source = (TextView) view.findViewById(R.id.source);
                time = (TextView) view.findViewById(R.id.time);
                image = (ImageView) view.findViewById(R.id.image);
            }

        }
    }

}
