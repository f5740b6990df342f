/*
 * Shows four practice panels (reading, listening, translation and writing), each of which opens
 * its own home activity when tapped. Each time the fragment resumes, it posts a signed stats
 * request for the stored user id. A successful, non-empty reply is parsed into a Stat and passed
 * to initData, which applies a fixed second set of backgrounds, icons and labels to all four
 * panels. The user id is read once in onCreateView and reused by every later request.
 */
package com.brineria.kaouyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brineria.kaouyu.activity.listen.ListenHomeActivity;
import com.brineria.kaouyu.activity.read.ReadHomeActivity;
import com.brineria.kaouyu.activity.translation.TranslationHomeActivity;
import com.brineria.kaouyu.activity.write.WriteHomeActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.Stat;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

public class IncreaseFragment extends BaseFragment {
    /**
     * Each panel is a container, an icon and a label, bound by xUtils from the layout that
     * getLayoutId returns; initData changes all three for every panel.
     */
    @ViewInject(R.id.read_ll)
    private LinearLayout read_ll;//阅读智能
    @ViewInject(R.id.read_iv)
    private ImageView read_iv;//阅读智能
    @ViewInject(R.id.read_tv)
    private TextView read_tv;//阅读智能

    @ViewInject(R.id.listen_ll)
    private LinearLayout listen_ll;//听力智能
    @ViewInject(R.id.listen_iv)
    private ImageView listen_iv;//听力智能
    @ViewInject(R.id.listen_tv)
    private TextView listen_tv;//听力智能

    @ViewInject(R.id.translation_ll)
    private LinearLayout translation_ll;//翻译智能
    @ViewInject(R.id.translation_iv)
    private ImageView translation_iv;//翻译智能
    @ViewInject(R.id.translation_tv)
    private TextView translation_tv;//翻译智能

    @ViewInject(R.id.composition_ll)
    private LinearLayout composition_ll;//写作智能
    @ViewInject(R.id.composition_iv)
    private ImageView composition_iv;//写作智能
    @ViewInject(R.id.composition_tv)
    private TextView composition_tv;//写作智能

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_increase_main;
    }

    /**
     * User id read from SharedUtils in onCreateView and sent as the unionid body parameter of
     * getStat.
     */
    private String unionid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view is built; onCreateView runs before onResume in the fragment
        // lifecycle, so the id is set before the first getStat.
        unionid = SharedUtils.getWXUnionid(getActivity().getApplicationContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is sent again on every resume, including a return from one of the practice
        // activities, not only on first display.
        getStat();
    }

    @Override
    protected void initParams() {

    }

    /**
     * Each bound id maps to exactly one activity; only these four ids are routed here, so the
     * switch needs no default.
     */
    @OnClick({R.id.read_ll, R.id.translation_ll, R.id.composition_ll, R.id.listen_ll})
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.read_ll:
                Intent intent2 = new Intent(getActivity(), ReadHomeActivity.class);
                startActivity(intent2);
                break;
            case R.id.translation_ll:
                Intent intent3 = new Intent(getActivity(), TranslationHomeActivity.class);
                startActivity(intent3);
                break;
            case R.id.composition_ll:
                Intent intent4 = new Intent(getActivity(), WriteHomeActivity.class);
                startActivity(intent4);
                break;
            case R.id.listen_ll:
                Intent intent5 = new Intent(getActivity(), ListenHomeActivity.class);
                startActivity(intent5);
                break;
        }
    }

/*----------------------------------------方法-----------------------------------------------------*/

    /**
     * 获取用户统计信息
     */
    void getStat(){
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getStat");
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("fr", "1");
        // Math.random() is in [0,1), so after truncation r is in 0..999; for example, 0.4567
        // becomes 456.
        int r = (int)(Math.random() * 1000);
        requestParams.addBodyParameter("r", r+"");
        Long date = System.currentTimeMillis();
        requestParams.addBodyParameter("date", date + "");
        // passwordCode is built from the same r and date values sent beside it, so all three must
        // come from this one call.
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));

        // The send is asynchronous, and the callbacks run later. Every failure shows the same
        // timeout toast.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam.example/baseData.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastMaker.showShortToast("请求超时，稍后重试！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("getStart", arg0.result);
                // A missing flag or a flag of 0 counts as success; any other flag shows the
                // reply's err text.
                if(JSON.parseObject(arg0.result).get("flag") == null || (int)JSON.parseObject(arg0.result).get("flag") == 0) {
                    if(JSON.parseObject(arg0.result).get("data")!=null) {
                        String data = JSON.parseObject(arg0.result).get("data").toString();
                        // A data value of "[]" or a single space means no stats, and the panels
                        // keep the look set by the layout.
                        if (!data.equals("[]") && !data.equals(" ")) {
                            Stat bean = JSON.parseObject(data, Stat.class);
                            initData(bean);
                        }
                    }
                }else{
                    ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                }

            }

            @Override
            public void onLoading(long total, long current, boolean arg2) {
                super.onLoading(total, current, arg2);

            }
        });
    }

    /**
     * Ignores the fields of bean and always sets the same drawables and texts, so repeated calls
     * give the same result.
     */
    private void initData(Stat bean) {
        read_ll.setBackgroundResource(R.drawable.tifen_bt_bg_2);
        read_iv.setImageResource(R.drawable.tifen_read_2);
        read_tv.setText("阅读智能练习");
        listen_ll.setBackgroundResource(R.drawable.tifen_bt_bg_2);
        listen_iv.setImageResource(R.drawable.tifen_listen_2);
        listen_tv.setText("听力智能练习");
        translation_ll.setBackgroundResource(R.drawable.tifen_bt_bg_2);
        translation_iv.setImageResource(R.drawable.tifen_transltion_2);
        translation_tv.setText("翻译智能练习");
        composition_ll.setBackgroundResource(R.drawable.tifen_bt_bg_2);
        composition_iv.setImageResource(R.drawable.tifen_read_2);
        composition_tv.setText("写作智能练习");
    }
}
