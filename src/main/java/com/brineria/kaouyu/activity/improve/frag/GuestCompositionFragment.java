/*
 * Shows a ranked list of forecast essay topics, lets the user vote for up to three of them, and
 * shows how many correction uses the user has left for the writing service. The load runs as a
 * chain: lazyLoad or onResume calls checkUserBizProd, which sets hasworknum and the buy and write
 * views and then calls getGuessList, which fills userForecastList_ and the writing result and then
 * hands the topics to initData. The fragment and its inner ListEditorAdapter share status,
 * hasworknum and userForecastList_, and getView reads all three on every bind. The ct_bt button
 * enters selection mode, qd_bt gathers the checked topic ids for submitGuess, and a successful
 * vote reloads the list, which then switches to voted mode.
 */
package com.brineria.kaouyu.activity.improve.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.brineria.kaouyu.activity.improve.CompositionModelDetailActivity;
import com.brineria.kaouyu.activity.improve.CompositionSubmitActivity;
import com.brineria.kaouyu.activity.self.shop.ArtifactActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.CompositionGuest;
import com.brineria.kaouyu.entity.CompositionUserWork;
import com.brineria.kaouyu.entity.UserForecast;
import com.brineria.kaouyu.fragment.LazyFragment;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuestCompositionFragment extends LazyFragment {

    private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

    @ViewInject(R.id.qd_bt)
    private Button qd_bt;
    @ViewInject(R.id.ct_bt)
    private Button ct_bt;
    @ViewInject(R.id.xiezuo)
    private TextView xiezuo;

    @ViewInject(R.id.result)
    private TextView result;
    @ViewInject(R.id.hasnum)
    private TextView hasnum;

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.tips)
    private TextView tips;

    @ViewInject(R.id.buy)
    private TextView buy;
    private ListEditorAdapter mAdapter;
    /**
     * The same list is handed to the adapter in initData, so index i here matches key i in the
     * adapter's selection map when qd_bt collects ids.
     */
    private List<CompositionGuest> compositionGuests;
    /**
     * Assigned only when a response carries a non-empty userForecast, so it keeps its last value
     * if a later response has none.
     */
    private List<UserForecast> userForecastList_;//已投票

    private List<CompositionUserWork> compositionUserWorks_;//写作记录

    /**
     * getView reads this: 0 hides the checkboxes, 1 shows them for voting, 2 hides them and marks
     * the topics already voted for; ct_bt sets 1 and initData sets 2.
     */
    private int status = 0; // 0-未点操作，1-可操作，2-已操作
    /**
     * Sized 3 to match the adapter's limit of three checked rows; filled in list order with unused
     * slots left null.
     */
    private String[] topicIds = new String[3];//选择话题id
    /**
     * Either 1 or 0; checkUserBizProd sets it, any writing record forces it back to 0, and 0 hides
     * each row's write link.
     */
    private int hasworknum = 0;//剩余次数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the view is ready and the page is visible; clearing isPrepared
        // afterwards makes later calls return here until it is set again.
        if (!isPrepared || !isVisible) {
            return;
        }
        initParams();
        isPrepared = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_composition_guest;
    }

    @Override
    protected void initParams() {
        // Starts the load chain; the topic list is fetched only from inside this request's success
        // callback.
        checkUserBizProd();//检测用户是否有写作服务，是否值过写作次数

    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored flag of "1" means a composition was submitted elsewhere, so the counts and list
        // are reloaded; resetting it to "0" stops the next resume from reloading again.
        if (SharedUtils.getIfSubmitComposition(getActivity()).equals("1")) {//更改了作文，需要更新列表数据
            checkUserBizProd();
            SharedUtils.putIfSubmitComposition(getActivity(), "0");
        }

    }

    /**
     * 初始化列表数据
     */
    private void initData(List<CompositionGuest> compositionGuests) {
        // A new adapter is built on every load, so any earlier checkbox selection is dropped along
        // with the old selection map.
        scrollView.scrollTo(0, 0);
        this.compositionGuests = compositionGuests;

        mAdapter = new ListEditorAdapter(getActivity());
        mAdapter.setData(compositionGuests);
        listView.setAdapter(mAdapter);
        AppUtils.setListViewHeightBasedOnChildren2(listView);


        // status stays as it was (for example 1 after ct_bt) unless votes exist; with votes both
        // buttons hide and rows switch to showing the vote marker.
        if (userForecastList_ != null && userForecastList_.size() > 0) {
            ct_bt.setVisibility(View.GONE);
            qd_bt.setVisibility(View.GONE);
            status = 2;
            mAdapter.notifyDataSetChanged();
        }

    }


    @OnClick({R.id.ct_bt, R.id.qd_bt, R.id.buy, R.id.xiezuo})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.ct_bt:
                //更换按钮
                if (mAdapter == null) break;
                status = 1;
                mAdapter.notifyDataSetChanged();
                ct_bt.setVisibility(View.GONE);
                qd_bt.setVisibility(View.VISIBLE);

                break;
            case R.id.qd_bt://确定
                if (mAdapter == null) break;
                // The adapter stops a fourth box from being checked, so this normally holds.
                // Example: rows 0, 2 and 5 checked give [id0, id2, id5]; only row 4 checked gives
                // [id4, null, null].
                if (mAdapter.getSelectedNum() <= 3) {
                    topicIds = new String[3];
                    int k = 0;
                    for (int i = 0; i < compositionGuests.size(); i++) {
                        if (mAdapter.getIsSelected().get(i)) {
                            topicIds[k] = compositionGuests.get(i).getId();
                            k++;
                        }
                    }
                    // An empty first slot means no row was checked, because ids fill from slot 0
                    // upward.
                    if (topicIds[0] != null && !topicIds[0].equals("")) {
                        submitGuess(topicIds);//提交所选
                    } else {
                        ToastMaker.showLongToast("请选择一个话题");
                    }
                }
                break;
            case R.id.buy://开通写作
                Intent intent2 = new Intent(getActivity(), ArtifactActivity.class);
                Bundle bundle2 = new Bundle();
                // The shop screen receives come = "0" as an extra.
                bundle2.putString("come", "0");
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 写作预测投票列表
     */
    private void getGuessList() {
        // The wait dialog is dismissed in both callbacks, so it stays open only while the request
        // is in flight.
        dialog = showWaitDialog("加载中...", true, null);
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "getGuessList");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        // Math.random() is in [0, 1), so r ranges from 0 to 999; r and the current millisecond
        // time go into passwordCode through HttpUtils.MakeCode.
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quiz.example/guess.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                dialog.dismiss();
                ToastMaker.showShortToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("---getGuessList----", JSON.parseObject(arg0.result).toString());
                dialog.dismiss();
                // A flag of -1 carries an error text in err; any other flag falls through to read
                // the data object.
                if (JSON.parseObject(arg0.result).get("flag") == (Integer) (-1)) {
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                } else if (JSON.parseObject(arg0.result).get("data") != null && !JSON.parseObject(arg0.result).get("data").toString().equals("")) {//话题列表
                    // data holds three arrays: forecastList (topics), userForecast (this user's
                    // votes) and userWork (writing records). If the topic list is empty, only a
                    // toast is shown and the current list stays on screen.
                    List<CompositionGuest> compositionGuestList = JSON.parseArray(JSON.parseObject(JSON.parseObject(arg0.result).get("data").toString()).get("forecastList").toString(), CompositionGuest.class);
                    if (compositionGuestList != null && compositionGuestList.size() > 0) {
                        List<UserForecast> userForecastList = JSON.parseArray(JSON.parseObject(JSON.parseObject(arg0.result).get("data").toString()).get("userForecast").toString(), UserForecast.class);//获取已投票
                        // Hiding tips once votes exist matches initData, which then hides the vote
                        // buttons.
                        if (userForecastList != null && userForecastList.size() > 0) {
                            userForecastList_ = userForecastList;
                            tips.setVisibility(View.GONE);
                        }
                        List<CompositionUserWork> compositionUserWorks = JSON.parseArray(JSON.parseObject(JSON.parseObject(arg0.result).get("data").toString()).get("userWork").toString(), CompositionUserWork.class);
                        //写作记录
                        if (compositionUserWorks != null && compositionUserWorks.size() > 0) {
                            // Only the first record is read: status "1" shows red uncorrected
                            // text, "2" shows corrected text, and any other value leaves result
                            // unchanged.
                            if (compositionUserWorks.get(0).getStatus().equals("1")) {
                                result.setText("未批改，3个工作日内回复");
                                result.setTextColor(getResources().getColor(R.color.red));
                            } else if (compositionUserWorks.get(0).getStatus().equals("2")) {
                                result.setText("已批改，请查看邮箱");
                                result.setTextColor(getResources().getColor(R.color.normal_tab_color));
                            }
                            xiezuo.setVisibility(View.GONE);
                            // Any writing record sets the remaining count to 0, overriding the 1
                            // that checkUserBizProd may have just set.
                            hasnum.setText("剩余批改次数：0次");
                            hasworknum = 0;
                        }

                        // Called last because getView reads hasworknum and userForecastList_,
                        // which the steps above have just updated.
                        initData(compositionGuestList);
                    } else {
                        ToastMaker.showShortToast("没有数据哦");
                    }
                }
            }
        });
    }


    /**
     * 投票
     */
    private void submitGuess(String data[]) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "submitGuess");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("data", JSON.toJSONString(data));//【id，id】
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.quiz.example/guess.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastMaker.showShortToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("---getGuessList----", JSON.parseObject(arg0.result).toString());
                if (JSON.parseObject(arg0.result).get("flag") != (Integer) (0)) {
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                } else {
                    getGuessList();

                }
            }
        });
    }


    /**
     * 是否开通写作 以及次数
     */
    private void checkUserBizProd() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "checkUserBizProd");
        String unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("prodid", "2");
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.prod.example/bizProd.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastMaker.showShortToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // A flag of 1 means one correction remains; any other value shows the buy entry
                // and sets the count to 0.
                if (JSON.parseObject(arg0.result).get("flag") == (Integer) (1)) {//有次数
                    buy.setVisibility(View.GONE);
                    xiezuo.setVisibility(View.VISIBLE);
                    hasworknum = 1;
                    hasnum.setText("剩余批改次数：1次");
                    getGuessList();

                } else {
                    buy.setVisibility(View.VISIBLE);
                    xiezuo.setVisibility(View.GONE);
                    hasnum.setText("剩余批改次数：0次");
                    hasworknum = 0;
                    getGuessList();
                }
            }
        });
    }

    /**
     * 列表数据展示适配器
     */
    public class ListEditorAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        private List<CompositionGuest> compositionGuests;
        /**
         * Keys run 0 to size-1, each set false by init; getSelectedNum and the qd_bt loop index it
         * by position and assume every key is present.
         */
        private HashMap<Integer, Boolean> isSelected;

        public ListEditorAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        /**
         * Replacing the list always rebuilds the selection map, so no old checks carry over.
         */
        public void setData(List<CompositionGuest> compositionGuestlist) {
            compositionGuests = compositionGuestlist;
            init();
        }

        private void init() {
            isSelected = new HashMap<Integer, Boolean>();
            if (compositionGuests != null) {
                for (int i = 0; i < compositionGuests.size(); i++) {

                    isSelected.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return compositionGuests != null ? compositionGuests.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("zhang", "position = " + position);
            final ViewHolder holderRef;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.composition_topic_list, null);
                holderRef = new ViewHolder(convertView);

                // setup tag to recycle
                holderRef.checkBox.setTag(position);

                convertView.setTag(holderRef);
            } else {
                holderRef = (ViewHolder) convertView.getTag();
                holderRef.checkBox.setTag(position);
            }

            // initialize data in UI
            holderRef.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // use tag to retrieve the position
                    int mPosition = (Integer) holderRef.checkBox.getTag();
                    isSelected.put(mPosition, isChecked);
                    // Re-binding every row lets the three-selection lock at the end of getView
                    // update across the whole list.
                    notifyDataSetChanged();
                }
            });

            // Ranks 1 to 3 get red counts.
            if (position < 3) {
                holderRef.focus.setTextColor(getResources().getColor(R.color.red));
            }


            if (status == 0) {//未点
                holderRef.checkBox.setVisibility(View.GONE);
            } else if (status == 2) {//已点
                holderRef.checkBox.setVisibility(View.GONE);
                holderRef.point_iv.setVisibility(View.INVISIBLE);
                // Shows the marker when this topic's id matches the fid of any stored vote; status
                // 2 is set only when that list is non-empty.
                for (int i = 0; i < userForecastList_.size(); i++) {
                    if (compositionGuests.get(position).getId().equals(userForecastList_.get(i).getFid())) {
                        holderRef.point_iv.setVisibility(View.VISIBLE);
                    }
                }

            } else { //1
                holderRef.checkBox.setVisibility(View.VISIBLE);
            }

            if (hasworknum == 0) {
                holderRef.xiezuo.setVisibility(View.GONE);
            }
            // Rank is shown one-based, so position 0 reads "1".
            holderRef.pm.setText((position + 1) + "");
            // Unboxes the stored flag; init puts a key for every position, so a value is present.
            holderRef.checkBox.setChecked(isSelected.get(position));
            holderRef.topic.setText(compositionGuests.get(position).getForecast_name());
            holderRef.focus.setText(compositionGuests.get(position).getUnumber() + "人");

            // Both row links open a screen with the topic's id as fid and its name as topic_name:
            // fanwen opens the model detail and xiezuo opens the submit screen.
            holderRef.fanwen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CompositionModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fid", compositionGuests.get(position).getId());
                    bundle.putString("topic_name", compositionGuests.get(position).getForecast_name());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            holderRef.xiezuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CompositionSubmitActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fid", compositionGuests.get(position).getId());
                    bundle.putString("topic_name", compositionGuests.get(position).getForecast_name());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });


            // With three rows checked, unchecked boxes stop taking clicks while checked ones stay
            // clickable so they can be cleared; below three, every box takes clicks.
            if (getSelectedNum() == 3) {

                if (isSelected.get(position) == false) {
                    if (holderRef.checkBox.getTag().equals(position)) {


                        holderRef.checkBox.setFocusable(false);
                        holderRef.checkBox.setClickable(false);
                    } else {
                        holderRef.checkBox.setFocusable(true);
                        holderRef.checkBox.setClickable(true);
                    }
                } else {
                    holderRef.checkBox.setFocusable(true);
                    holderRef.checkBox.setClickable(true);
                }
            } else {
                holderRef.checkBox.setFocusable(true);
                holderRef.checkBox.setClickable(true);
            }

            return convertView;
        }

        /**
         * Counts true values over keys 0 to size-1. Example: {0:true, 1:false, 2:true} returns 2.
         */
        public int getSelectedNum() {
            int k = 0;
            for (int i = 0; i < isSelected.size(); i++) {
                if (isSelected.get(i)) {
                    k++;
                }
            }
            return k;
        }


        /**
         * Returns the adapter's own map, so the fragment reads live selection state from it.
         */
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Looks up each row's child views once when the row is inflated and keeps them on the
         * row's tag for reuse.
         */
        class ViewHolder {
            CheckBox checkBox;

            TextView pm;
            TextView topic;
            TextView focus;
            TextView fanwen;
            TextView xiezuo;
            ImageView point_iv;


            public ViewHolder(View view) {
                checkBox = (CheckBox) view
                        .findViewById(R.id.checkbox);
                pm = (TextView) view.findViewById(R.id.pm);
                topic = (TextView) view.findViewById(R.id.topic);
                focus = (TextView) view.findViewById(R.id.focus);
                fanwen = (TextView) view.findViewById(R.id.fanwen);
                xiezuo = (TextView) view.findViewById(R.id.xiezuo);
                point_iv = (ImageView) view.findViewById(R.id.point_iv);

            }
        }
    }


}
