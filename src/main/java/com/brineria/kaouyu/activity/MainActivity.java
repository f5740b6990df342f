/*
 * Hosts a five-tab home screen: viewOnClick begins a FragmentTransaction in ft, and tabBgChange
 * restyles the tabs, creates that tab's fragment on first use, and adds it or lets switchContent
 * hide the current one and show the new one. On a fresh start onCreate selects the first tab,
 * sends a daily sign-in unless the stored sign date is today, and looks up a TY user id through
 * AsyncHttpPost, whose replies arrive in two Handlers. Saved state carries the tab index so
 * onResume can rebuild the container. Touches go first to one registered fragment listener.
 */
package com.brineria.kaouyu.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.brineria.kaouyu.entity.TYUserData;
import com.brineria.kaouyu.fragment.DingyueFragment;
import com.brineria.kaouyu.fragment.IncreaseFragment;
import com.brineria.kaouyu.fragment.MoKaoFragment;
import com.brineria.kaouyu.fragment.SelfFragment;
import com.brineria.kaouyu.fragment.WeikeFragment;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity
{
    /**
     * The fragment now shown in main_flyt_content; null until the first tab is added, which is how
     * tabBgChange tells a first add from a switch.
     */
    private Fragment mfragment;
    private IncreaseFragment increaseFragment;
    private MoKaoFragment moKaoFragment;
    private WeikeFragment weikeFragment;
    private DingyueFragment dingyueFragment;
    private SelfFragment selfFragment;
    /**
     * Transaction begun in viewOnClick or onResume and committed by tabBgChange or switchContent;
     * a transaction can be committed only once, so each tab change needs a fresh one stored here
     * first.
     */
    private FragmentTransaction ft;
    @ViewInject(R.id.kyu_llyt_tifen)
    LinearLayout kyu_llyt_tifen;
    @ViewInject(R.id.kyu_llyt_mokao)
    LinearLayout kyu_llyt_mokao;
    @ViewInject(R.id.kyu_llyt_tingke)
    LinearLayout kyu_llyt_tingke;
    @ViewInject(R.id.kyu_llyt_dingyue)
    LinearLayout kyu_llyt_dingyue;
    @ViewInject(R.id.kyu_llyt_my)
    LinearLayout kyu_llyt_my;
    @ViewInject(R.id.kyu_iv_tifen)
    ImageView kyu_iv_tifen;
    @ViewInject(R.id.kyu_iv_mokao)
    ImageView kyu_iv_mokao;
    @ViewInject(R.id.kyu_iv_tingke)
    ImageView kyu_iv_tingke;
    @ViewInject(R.id.kyu_iv_dingyue)
    ImageView kyu_iv_dingyue;
    @ViewInject(R.id.kyu_iv_my)
    ImageView kyu_iv_my;
    @ViewInject(R.id.kyu_tv_tifen)
    TextView kyu_tv_tifen;
    @ViewInject(R.id.kyu_tv_mokao)
    TextView kyu_tv_mokao;
    @ViewInject(R.id.kyu_tv_tingke)
    TextView kyu_tv_tingke;
    @ViewInject(R.id.kyu_tv_dingyue)
    TextView kyu_tv_dingyue;
    @ViewInject(R.id.kyu_tv_my)
    TextView kyu_tv_my;
    @ViewInject(R.id.jf_tv)
    private TextView jf_tv;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; compared in
     * onBackPressed.
     */
    private  long firstTime = 0;
    /**
     * Index of the selected tab, 0 to 4 in tabBgChange order; -1 means none yet, so the first
     * viewOnClick always passes its not-equal guard. Saved and restored across recreation.
     */
    private int chooseIndex=-1;
    /**
     * Set from saved state when the activity is recreated, telling onResume to rebuild the tab
     * fragments.
     */
    private boolean isRecycle=false;
    @ViewInject(R.id.dlb_rl)
    RelativeLayout dlb_rl;

    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt2)
    private Button bt2;
    /**
     * Only one listener is held; registering another replaces it.
     */
    private FragmentOnTouchListener fragmentOnTouchListener;
    /**
     * Read in onCreate on a fresh start and sent with the sign-in and TY user requests.
     */
    private String unionid;
    /**
     * Receives the reply to regUserinfo; only a what of 0 with a body other than the empty JSON
     * array is parsed, and a non-empty uid from it is stored.
     */
    Handler settyHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null&&msg.what==0){
                if(msg.obj!=null&&!msg.obj.equals("[]")){
                    TYUserData tyUserData=JSON.parseObject((String) msg.obj, TYUserData.class);
                    if(tyUserData!=null&&tyUserData.getUid()!=null&&tyUserData.getUid().length()>0){
                        //存入TY用户uid
                        SharedUtils.putTYUid(getApplicationContext(),tyUserData.getUid());
                    }
                }
            }
        }
    };
    /**
     * Receives the reply to getUserinfo sent by setTYUser. A what of 0 is handled as in
     * settyHandler; any other what registers the user with the same unionid, and that reply goes
     * to settyHandler. Both handlers are built as field initializers on the main thread, so
     * handleMessage runs there.
     */
    Handler gettyHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                if(msg.what==0){
                    if(msg.obj!=null&&!msg.obj.equals("[]")){
                        TYUserData tyUserData=JSON.parseObject((String) msg.obj, TYUserData.class);
                        if(tyUserData!=null&&tyUserData.getUid()!=null&&tyUserData.getUid().length()>0){
                            //存入TY用户uid
                            SharedUtils.putTYUid(getApplicationContext(),tyUserData.getUid());
                        }
                    }
                }else {
                    AsyncHttpPost.getInstance(settyHandler).regUserinfo("1",
                            unionid);
                }
            }
       }
    };

    @Override
    protected int getLayoutId ()
    {
        return R.layout.activity_main;
    }

    @Override
    protected void initParams ()
    {
            SharedUtils.putWelcomeBoolean(getApplicationContext(), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Only on a fresh start; after recreation the tab is rebuilt in onResume from the saved
       // chooseIndex, and sign-in and the TY lookup are not sent again.
       if(savedInstanceState==null){
           unionid = SharedUtils.getWXUnionid(this);
           // chooseIndex is still -1 here, so this selects the first tab and adds its fragment.
           viewOnClick(kyu_llyt_tifen);
           SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
           Date curDate =  new Date(System.currentTimeMillis());
           String date = formatter.format(curDate);
           // Last sign-in day, stored by everydaySign in the same pattern, so plain string
           // equality means already signed today.
           String date2=SharedUtils.getQdDate(this.getApplicationContext());
           //当天尚未签到则签到
           if(!date.equals(date2)){
               everydaySign();
           }else {
               // jf_tv is hidden when no sign-in request is sent.
               jf_tv.setVisibility(View.GONE);
           }
           setTYUser();
       }
    }

    /**
     * Looks up the TY user only while the stored TY uid still equals the placeholder string; the
     * reply goes to gettyHandler.
     */
    private void setTYUser() {
        if(SharedUtils.getTYUid(getApplicationContext()).equals("暂无信息")){
            AsyncHttpPost.getInstance(this.gettyHandler).getUserinfo("1",
                    unionid);
        }
    }

    /**
     * Shows jf_tv and animates its y from 1800 to 1400 px below its current position over 2000 ms,
     * for example from 1900 to 1500 when getY() returns 100, then shrinks it to zero on both axes
     * together in 100 ms.
     */
    public void  playWithAfter(){

        jf_tv.setVisibility(View.VISIBLE);
        float cy= jf_tv.getY();
        ObjectAnimator anim3=  ObjectAnimator.ofFloat(jf_tv, "y",cy+1800,cy+1400).setDuration(2000);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(jf_tv, "scaleX", 1f, 0f).setDuration(100);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(jf_tv, "scaleY", 1f, 0f).setDuration(100);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim5).with(anim6);
        animSet.play(anim5).after(anim3);
        animSet.start();

    }
    /**
     *用户签到
     */
    void everydaySign (){
        Log.e("everydaySign",   "unionid" + unionid);
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "everydaySign");
        params.addBodyParameter("unionid", unionid);
        // r is a random value from 0 to 999; r and the millisecond timestamp sent as date are both
        // inputs to the passwordCode built by HttpUtils.MakeCode.
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", x+"");
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", time + "");
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.exam-app.example/baseData.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("everydaySign",  responseInfo.result);
                // Any flag other than the string false counts as success; only then is today's
                // date stored, so a refused or failed sign-in is sent again on the next fresh
                // start.
                if(!JSON.parseObject(responseInfo.result).get("flag").toString().equals("false")){
                    ToastMaker.showShortToast("今日已签到，积分+10");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                    Date curDate =  new Date(System.currentTimeMillis());
                    String date = formatter.format(curDate);
                    SharedUtils.putQdDate(getApplicationContext(),date);
                }
            }

            @Override
            public void onLoading (long total, long current, boolean isUploading)
            {
                super.onLoading(total, current, isUploading);
            }
        });
    }
    /**
     * Handles the five tab layouts plus dlb_rl and bt2; ids without a case leave the tabs
     * unchanged.
     */
    @OnClick({
            R.id.kyu_llyt_tifen, R.id.kyu_llyt_mokao, R.id.kyu_llyt_tingke, R.id.kyu_llyt_dingyue, R.id.kyu_llyt_my,R.id.dlb_rl,R.id.bt2
    })
    public void viewOnClick(View view) {

        // A new transaction for every click, since tabBgChange or switchContent commits it.
        ft = getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.kyu_llyt_tifen:
                // Clicking the tab already selected does nothing, so its fragment is not hidden
                // and shown again.
                if(chooseIndex!=0){
                    chooseIndex=0;
                    tabBgChange(chooseIndex);
                }
                break;
            case R.id.kyu_llyt_mokao:
                if(chooseIndex!=1){
                    chooseIndex=1;
                    tabBgChange(chooseIndex);
                }
                break;
            case R.id.kyu_llyt_tingke:
                if(chooseIndex!=2) {
                    chooseIndex = 2;
                    tabBgChange(chooseIndex);
                }
                break;
            case R.id.kyu_llyt_dingyue:
                if(chooseIndex!=3){
                    chooseIndex=3;
                    tabBgChange(chooseIndex);
                }
                break;
            case R.id.kyu_llyt_my:
                if(chooseIndex!=4) {
                    chooseIndex = 4;
                    tabBgChange(chooseIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when to is already current. Otherwise it hides from and either adds to to the
     * container, the first time that tab is shown, or shows the instance already added, then
     * commits ft; fragments are hidden rather than replaced, so each tab's instance stays alive.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (mfragment != to) {
            mfragment = to;
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.main_flyt_content, to)
                        .commit();
            } else {
                ft.hide(from).show(to).commit();
            }
        }
    }
    /**
     * Styles the tab at index as selected and the other four as unselected, creates that tab's
     * fragment on first use, then adds it directly when nothing is shown yet or else switches to
     * it. Indexes outside 0 to 4 do nothing. The caller must have begun ft.
     */
    private void tabBgChange(int index){
        switch (index) {
            case 0:
                kyu_iv_tifen.setSelected(true);
                kyu_tv_tifen.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_iv_mokao.setSelected(false);
                kyu_tv_mokao.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_dingyue.setSelected(false);
                kyu_tv_dingyue.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_tingke.setSelected(false);
                kyu_tv_tingke.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_my.setSelected(false);
                kyu_tv_my.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                // Each tab fragment is created once and reused on later selections of the same
                // tab.
                if (increaseFragment == null) {
                    increaseFragment = new IncreaseFragment();
                }
                // With no current fragment there is nothing to hide, as on the first tab at start
                // or after recreation in onResume.
                if (mfragment == null) {
                    ft.add(R.id.main_flyt_content, increaseFragment)
                            .commit();
                    mfragment = increaseFragment;
                } else {
                    switchContent(mfragment, increaseFragment);
                }
                break;
            case 1:
                kyu_iv_tifen.setSelected(false);
                kyu_tv_tifen.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_mokao.setSelected(true);
                kyu_tv_mokao.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_iv_dingyue.setSelected(false);
                kyu_tv_dingyue.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_tingke.setSelected(false);
                kyu_tv_tingke.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_my.setSelected(false);
                kyu_tv_my.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                if (moKaoFragment == null) {
                    moKaoFragment = new MoKaoFragment();
                }
                if (mfragment == null) {
                    ft.add(R.id.main_flyt_content, moKaoFragment)
                            .commit();
                    mfragment = moKaoFragment;
                } else {
                    switchContent(mfragment, moKaoFragment);
                }
                break;
            case 2:
                kyu_iv_tifen.setSelected(false);
                kyu_tv_tifen.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_mokao.setSelected(false);
                kyu_tv_mokao.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_dingyue.setSelected(false);
                kyu_tv_dingyue.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_tingke.setSelected(true);
                kyu_tv_tingke.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_iv_my.setSelected(false);
                kyu_tv_my.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                if (weikeFragment == null) {
                    weikeFragment = new WeikeFragment();
                }
                if (mfragment == null) {
                    ft.add(R.id.main_flyt_content, weikeFragment)
                            .commit();
                    mfragment = weikeFragment;
                } else {
                    switchContent(mfragment, weikeFragment);
                }
                break;
            case 3:
                kyu_iv_tifen.setSelected(false);
                kyu_tv_tifen.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_mokao.setSelected(false);
                kyu_tv_mokao.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_dingyue.setSelected(true);
                kyu_tv_dingyue.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                kyu_iv_tingke.setSelected(false);
                kyu_tv_tingke.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_my.setSelected(false);
                kyu_tv_my.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                if (dingyueFragment == null) {
                    dingyueFragment = new DingyueFragment();
                }
                if (mfragment == null) {
                    ft.add(R.id.main_flyt_content, dingyueFragment)
                            .commit();
                    mfragment = dingyueFragment;
                } else {
                    switchContent(mfragment, dingyueFragment);
                }
                break;
            case 4:
                kyu_iv_tifen.setSelected(false);
                kyu_tv_tifen.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_mokao.setSelected(false);
                kyu_tv_mokao.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_dingyue.setSelected(false);
                kyu_tv_dingyue.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));
                kyu_iv_tingke.setSelected(false);
                kyu_tv_tingke.setTextColor(getResources().getColor(R.color.kyu_tab_unchoose));

                kyu_iv_my.setSelected(true);
                kyu_tv_my.setTextColor(getResources().getColor(R.color.kyu_tab_choose));
                if (selfFragment == null) {
                    selfFragment = new SelfFragment();
                }
                if (mfragment == null) {
                    ft.add(R.id.main_flyt_content, selfFragment)
                            .commit();
                    mfragment = selfFragment;
                } else {
                    switchContent(mfragment, selfFragment);
                }
                break;
        }
    }

    /**
     * 点击事件分发，先交给已注册的Fragment触摸监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's return value is ignored; the event always goes on to the normal dispatch.
        if (fragmentOnTouchListener != null) {
            fragmentOnTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface FragmentOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    public void registerFragmentOnTouchListener(
            FragmentOnTouchListener fragmentOnTouchListener) {
        this.fragmentOnTouchListener = fragmentOnTouchListener;

    }

    /**
     * Clears the single listener slot; the argument is not compared with the registered listener.
     */
    public void unregisterMyOnTouchListener(
            FragmentOnTouchListener myOnTouchListener) {
        this.fragmentOnTouchListener = null;

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so onRestoreInstanceState can tell onResume the activity was
        // recreated.
        outState.putBoolean("isRecycle",true);
        outState.putInt("chooseIndex",chooseIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isRecycle=savedInstanceState.getBoolean("isRecycle");
        chooseIndex=savedInstanceState.getInt("chooseIndex");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After recreation mfragment and the fragment fields start null while the system has
        // restored the old tab fragments into the container.
        if(isRecycle){
            if(ft==null){
                ft = getSupportFragmentManager().beginTransaction();
            }
            // Tab fragments restored by the system are not held in the fields, so they are
            // removed before the current tab is added again.
            if(mfragment==null){
                // Queues removal of each restored fragment in main_flyt_content; getFragments may
                // return null or hold null entries, hence the checks. The removals and the add
                // made by tabBgChange share one transaction and are committed together.
                List<Fragment> restored = getSupportFragmentManager().getFragments();
                if(restored!=null){
                    for(Fragment f : restored){
                        if(f!=null&&f.getId()==R.id.main_flyt_content){
                            ft.remove(f);
                        }
                    }
                }
            }
            // Called directly rather than through viewOnClick, because chooseIndex already holds
            // the restored index and would fail that guard.
            tabBgChange(chooseIndex);
        }
        Log.e("activty", ">>>>>>>>>>onResume");
    }

    /**
     * 退出
     */
    @Override
    public void onBackPressed() {
        // Exits only on a second press within 1000 ms: with firstTime 0, a press at 5000 shows the
        // hint and stores 5000; a press at 5600 gives 600 and finishes all activities, while one
        // at 6200 gives 1200 and shows the hint again.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {
            ToastMaker.showShortToast("再按一次退出烤鱿鱼客户端");
            firstTime = secondTime;
        } else {
            LocalApplication.getInstance().finishAllActivity();
        }
    }
}
