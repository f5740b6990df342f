/*
 * Shows a paged review of listening exercises that arrive as a JSON array in the launching intent.
 * The outer ViewPager has one page per passage, and each page holds an inner ViewPager with one
 * page per sub-question, showing options, answers, the passage text and the analysis. When a
 * passage page is selected, its audio and each sub-question's audio are downloaded to local
 * folders if missing. Two Player instances play them: player1 for the passage and player2 for a
 * single question. The arrays indexed by outer page position are filled in the outer adapter's
 * instantiateItem and read later by click handlers and the seek bar listener. Swiping past the
 * last page, or answering its last question, requests the next server page, appends it and
 * rebuilds the pager.
 */
package com.brineria.kaouyu.activity.self.error;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.listen.ListenMainActivity;
import com.brineria.kaouyu.activity.listen.Player;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ListenMain;
import com.brineria.kaouyu.entity.ListenMainAnswer;
import com.brineria.kaouyu.entity.ListenSelectedAnswer;
import com.brineria.kaouyu.util.AndroidHandleForJs;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.WebWiewTextHtml;
import com.brineria.kaouyu.view.GifView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state is all on the UI thread: pager callbacks, download callbacks and delayed runnables
 * all read and write the page counters below.
 */
public class ListenErrorActivity extends BaseActivity {
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;          // 主页
    private List<ListenMain> listenMainList;  // 整套做题总list
    private Player player1;                  // 音频播放1
    private Player player2;                  // 音频播放2
    /**
     * First index is the outer page position and second is the sub-question index; a GIF and its
     * number label swap visibility while that question's audio plays.
     */
    private GifView[][] gifViews;            // 单个小题的右边喇叭
    private TextView[][] numViews;           // 相对应的题号
    private TextView[] play_times;           // 主音频时间显示
    private ImageView[] play_ivs;             // 主音频开始暂停按键
    private ViewPager[] sub_mps;              // 子viewpager集合
    /**
     * The 5-slot inner arrays made in initData are replaced per page in instantiateItem with
     * arrays sized to that page's question count.
     */
    private RelativeLayout[][] sub_audio_lls; // 子audio的布局点击事件用的
    private SeekBar[] seekBars;                // 用于监测音频的进度条

    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    /**
     * Position of the visible outer page, kept in step by onPageSelected and read by the click
     * handlers, download callbacks and seek listener.
     */
    private Integer vp_num = 0;        // viewpager的页码
    private Integer vp_sum_num = 0;    // viewpager的总页码
    /**
     * Position of the visible inner page; the option-click handler compares it with the question
     * count to decide between the next question, the next passage or loading more.
     */
    private Integer sub_vp_num = 0;    // 子viewpager的页码
    private Integer sub_vp_sum_num = 0;// 子viewpager的总页码
    // 拖动viewpager加载下一页数据标志
    private Boolean canJump = false;
    private final String TAG = "ListenErrorActivity";

    // 默认要传的参数
    private int pitem=0, sitem=0;

    /**
     * downloaded_num counts finished downloads, successful or failed, in the current batch;
     * _progress is the last seek position in milliseconds, used when passage playback resumes.
     */
    private int downloaded_num, _progress = 0;
    /**
     * One flag per outer page, set once that page's download batch has finished so reselecting the
     * page does not download again.
     */
    private Boolean[] if_audio_loaded;

    // 错题实体
    private String iserr, item_type, topskill, exe_time, unionid;
    /**
     * c is the total item count; it is the denominator of the "n/c" label and the bound in
     * loadMoreData.
     */
    private Integer pagesize, flag;
    private int c;
    /**
     * Index of the last server page requested; raised before a request and lowered again when the
     * request fails or reports an error.
     */
    private int pagenum=0;
    /**
     * now_num is the absolute number of the first question on the current passage, and now_sub_num
     * is that of the question shown; the last_* fields hold previous positions so each selection
     * can move the counters by a delta.
     */
    private int now_num=1, now_sub_num=1, last_page_num=0, last_sub_page_num = 0;
    @ViewInject(R.id.indao_iv)
    private ImageView indao_iv;
    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;
    @ViewInject(R.id.fav_iv)
    private ImageView fav_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player1 = new Player();
        player2 = new Player();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras are read from getExtras() without a null check, so the activity expects to be
        // started with a bundle.
        String datas = bundle.getString("datas");
        pitem = bundle.getInt("pitem",0);
        sitem = bundle.getInt("sitem",0);
        iserr = bundle.getString("iserr");
        item_type = bundle.getString("item_type");
        topskill = bundle.getString("topskill");
        // getInt returns 0 for a missing key; with pagesize 0 the check in loadMoreData holds
        // whenever c is positive.
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        c = bundle.getInt("c");
        // With no data only a toast is shown; listenMainList stays null and initData is never run,
        // so no pager is built.
        if (datas == null || datas.equals("")) {
            ToastMaker.showLongToast("数据错误！");
        }
        else {
            listenMainList = JSON.parseArray(datas, ListenMain.class);
            initData(pitem, sitem);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_main_result;
    }

    @Override
    protected void initParams() {
    }

    /**
     * Run at startup and again after each successful load, so every per-page array, the adapter
     * and the page listener are rebuilt from the whole, grown list. The opening page is the pitem
     * argument.
     */
    private void initData(int pitem, int sitem){
        // 隐藏收藏筐
        fav_ll.setVisibility(View.GONE);
        vp_num = 0;
        vp_sum_num = 0;
        sub_vp_num = 0;
        sub_vp_sum_num = 0;
        vp_sum_num = listenMainList.size();
        sub_mps = new ViewPager[vp_sum_num];
        play_ivs = new ImageView[vp_sum_num];
        seekBars = new SeekBar[vp_sum_num];
        play_times = new TextView[vp_sum_num];
        sub_audio_lls = new RelativeLayout[vp_sum_num][5];
        gifViews = new GifView[vp_sum_num][5];
        numViews = new TextView[vp_sum_num][5];
        // now_num is not reset here, so after a reload the label continues from the current count.
        page_tv.setText(now_num+"/"+c);

        // Boolean wrapper elements start as null, so each is set to false before any page's state
        // is checked.
        if_audio_loaded = new Boolean[vp_sum_num];
        for (int i=0;i< if_audio_loaded.length;i++)
        {
            if_audio_loaded[i] = false;
        }
        main_vp.setAdapter(new ListenVPAdapter(this, listenMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 加载下一页
                if (vp_num == vp_sum_num - 1 && positionOffset == 0 && positionOffsetPixels == 0 && canJump){
                    loadMoreData();
                    canJump = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG,"onPageSelected"+position);
                downloaded_num = 0;
                _progress = 0;
                vp_num = position;
                // Read before and again after the counter loops; both reads give the inner pager's
                // current item, or 0 when that page has not been built.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                // Walks now_num between pages by adding or subtracting question counts. Example:
                // pages with 3, 2 and 4 questions, now_num 1 on page 0; selecting page 2 adds 3
                // then 2 to give 6, and going back to page 0 subtracts 2 then 3 to give 1.
                while (last_page_num < position)
                {
                    now_num =  now_num  + listenMainList.get(last_page_num).getSon().size();
                    last_page_num = last_page_num + 1;
                }
                while (last_page_num > position)
                {
                    last_page_num = last_page_num - 1;
                    now_num = now_num - listenMainList.get(last_page_num).getSon().size();
                }
                // The inner counter restarts at the page's first question and its previous
                // position is reset to 0.
                now_sub_num = now_num;
                last_page_num = position;
                last_sub_page_num = 0;
                vp_num = position;
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                page_tv.setText(now_num+"/"+c);
                //停下上一个播放的音频
                if (play_ivs[position] != null) play_ivs[position].setImageResource(R.drawable.listen_play);
                player1.pause();
                player2.pause();
                // 由于监听的是上一次播放的viewpager,所以里面可能没有元素,所以加此判断
                if (play_ivs[vp_num] != null) play_ivs[vp_num].setImageResource(R.drawable.listen_play);
                // 切换页面后加载主音频
                if (!if_audio_loaded[vp_num]) downloadAudio(listenMainList.get(vp_num));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(TAG,"onPageScrollStateChanged:"+state);
                // State 1 is SCROLL_STATE_DRAGGING, so canJump is true only while a drag is in
                // progress on the last page.
                canJump = state == 1 && vp_num == vp_sum_num - 1;
            }
        });
        // 起始页不会触发onPageSelected时，在此加载它的音频
        if (main_vp.getCurrentItem() == pitem) downloadAudio(listenMainList.get(pitem));
        main_vp.setCurrentItem(pitem);

        //判断是否第一次进入这个页面，是就下引导
        if (SharedUtils.getQXTLYD(getApplicationContext()).equals("0")) indao_iv.setVisibility(View.VISIBLE);
    }

    // 点击事件
    @OnClick({R.id.cancel_ll, R.id.back_tv,R.id.edit_ll,R.id.cancel_iv, R.id.fav_ll, R.id.indao_iv})
    public void viewoOnClick(View view) {
        // back_tv, edit_ll and cancel_iv are registered but have no case here, so clicks on them
        // do nothing; fav_ll has an empty case and is hidden in initData.
        switch (view.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.fav_ll:
                break;
            case R.id.indao_iv:
                indao_iv.setVisibility(View.GONE);
                SharedUtils.putQXTLYD(getApplicationContext(), "1");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 释放资源
     *
     */
    @Override
    protected synchronized void onDestroy() {
        // Both players are stopped so playback does not continue after the activity is gone.
        super.onDestroy();
        player1.stop();
        player2.stop();
    }

    /**
     * 加载下一页数据
     */
    public void loadMoreData(){
        // 判断下有没有更多页数据可取
        if ((pagenum+1)*pagesize < c)
        {
            pagenum = pagenum+1;
            getErrHistoryFavoriteItems();
        }
        else
        {
            ToastMaker.showShortToast("没有更多了");
        }
    }

    // 主音频及小题音频加载
    public void downloadAudio(ListenMain listenMain){
        dialog = showWaitDialog("音频加载中", false, null);
        List<String> audio_url_list= new ArrayList<String>();
        if (listenMain != null)
        {
            // 检查主音频
            File file_0 = new File(ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER+listenMain.getSource_id()+".mp3");
            if (!file_0.exists()) {
                audio_url_list.add("http://audio.example/source/audio/" + listenMain.getSource_id() + ".mp3");
            }
            //检查每一道小题的音频
            for (int j = 0; j<listenMain.getSon().size();j++) {
                File file = new File(ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER+ listenMain.getSon().get(j).getItem_id() + ".mp3");
                if (!file.exists()) {
                    audio_url_list.add("http://audio.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3");
                }
            }

            if (listenMain != null){
                File file = new File(ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER+listenMain.getSource_id()+".mp3");
                if (!file.exists()) {
                    download("http://audio.example/source/audio/"+listenMain.getSource_id()+".mp3",ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER+listenMain.getSource_id()+".mp3",audio_url_list.size());
                }
                //下载每一道小题的音频
                for (int j = 0; j<listenMain.getSon().size();j++) {
                    File file2 = new File(ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER+ listenMain.getSon().get(j).getItem_id() + ".mp3");
                    if (!file2.exists()) {
                        download("http://audio.example/item/audio/" + listenMain.getSon().get(j).getItem_id() + ".mp3", ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER+listenMain.getSon().get(j).getItem_id() + ".mp3", audio_url_list.size());
                    }
                }
            }
            // When nothing is missing, no callback will fire, so the wait dialog is closed here.
            if (audio_url_list.size() == 0) {
                dialog.dismiss();
            }
        }
    }

    /*
     * 我们会拿到字节流，然后写到指定的路径中
     */
    private void download(String path, final String target, final int size) {
        // 发送请求的方法
        HttpUtils http = new HttpUtils();
        // 第三个参数，是否要断点续传
        // 第五个参数，RequestCallBack<File>()下载回调。泛型指的是返回的内容
        http.download(path, target, true, true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                downloaded_num = downloaded_num + 1;
                if (downloaded_num == size) {
                    dialog.dismiss();
                    // The check uses the passage of the page visible when the batch ends (vp_num)
                    // and warns only if its passage audio is still absent.
                    String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER +listenMainList.get(vp_num).getSource_id() + ".mp3";
                    File file = new File(target);
                    if (!file.exists()) {
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    if_audio_loaded[vp_num] = true;
                }
            }
            @Override
            public void onStart() {
                // 开始下载
            }
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloaded_num = downloaded_num + 1;
                if (downloaded_num == size)
                {
                    dialog.dismiss();
                    String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER +listenMainList.get(vp_num).getSource_id() + ".mp3";
                    File file = new File(target);
                    if (!file.exists()) {
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    if_audio_loaded[vp_num] = true;
                }
            }
        });
    }

    /*
     *  请求错题历史收藏夹item
     */
    public void getErrHistoryFavoriteItems(){
        // The request carries the filters from the intent plus a random number r and the current
        // time, and passes both to MakeCode for the passwordCode field.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "getErrHistoryFavoriteItems");
        params.addBodyParameter("iserr", iserr);
        params.addBodyParameter("item_type", item_type);
        params.addBodyParameter("pagenum", "" + pagenum);
        params.addBodyParameter("topskill", topskill);
        int r = (int) (Math.random() * 1000.0);
        params.addBodyParameter("r", "" + r);
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", "" + date);
        params.addBodyParameter("passwordCode", com.brineria.kaouyu.util.HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("getErrOrHistoryItems", arg0.result);
                // A flag below 1 is an error from the server; -3 means no more items and other
                // values show the server's "err" text. pagenum is lowered so a later attempt asks
                // for the same page.
                Integer flag = (Integer)JSON.parseObject(arg0.result).get("flag");
                // This local pagesize from the response hides the field and sets the page opened
                // after the reload.
                Integer pagesize = (Integer)JSON.parseObject(arg0.result).get("pagesize");
                if (flag < 1)
                {
                    if (flag == -3) ToastMaker.showShortToast("没有更多了");
                    else ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
                    dialog.dismiss();
                    pagenum = pagenum - 1;
                }
                else {
                    dialog.dismiss();
                    if (JSON.parseObject(arg0.result).get("data")!= null && !JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {
                        // Only item_type "1" responses are parsed and appended; other types close
                        // the dialog and leave the list unchanged.
                        if (item_type.equals("1"))
                        {
                            List<ListenMain> listenMains = JSON.parseArray(JSON.parseObject(arg0.result).get("data").toString(), ListenMain.class);
                            if (listenMains.size()>0)
                            {
                                listenMainList.addAll(listenMains);
                                // Opens index pagenum * pagesize, which is the first appended page
                                // when every earlier response held pagesize entries. Example:
                                // pagesize 10 and pagenum 1 open page 10.
                                initData(pagenum * pagesize, 0);
                            }
                            else
                            {
                                ToastMaker.showShortToast("no data find!");
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the page counter is rolled back the same way as on a server
                // error.
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
                pagenum = pagenum - 1;
            }
        });
    }

    /**
     * 主pagerAdapter
     *
     */
    class ListenVPAdapter extends PagerAdapter {
        private List<ListenMain> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public ListenVPAdapter(Context context, List<ListenMain> datas) {
            this.datas = datas;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ListenMain> result) {
            this.datas = result;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e(TAG,"instantiateItem"+position);
            View layout = layoutInflater.inflate(R.layout.item_listen_main, null);
            //seekbar
            SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            seekBars[position] = seekbar;
            // 播放时间
            TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            play_times[position] = play_time;
            //主音频播放位置
            ImageView play_iv = (ImageView) layout.findViewById(R.id.play_iv);
            play_ivs[position] = play_iv;
            play_ivs[position].setOnClickListener(new View.OnClickListener() {
                // Hides all of this page's question GIFs, pauses question audio, then toggles
                // passage audio. Play works only when the passage file already exists locally.
                @Override
                public void onClick(View view) {
                    // 单个item音频播放停止
                    for (int j = 0; j<datas.get(position).getSon().size(); j++)
                    {
                        gifViews[position][j].setVisibility(View.GONE);
                        numViews[position][j].setVisibility(View.VISIBLE);
                    }
                    player2.pause();
                    if(player1.mediaPlayer.isPlaying())
                    {
                        player1.pause();
                        play_ivs[position].setImageResource(R.drawable.listen_play);
                    }
                    else
                    {
                        String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER +listenMainList.get(position).getSource_id() + ".mp3";
                        File file = new File(target);
                        if (file.exists())
                        {
                            play_ivs[position].setImageResource(R.drawable.listen_pause);
                            // When player1 has advanced past 10 ms, the file is replayed and then
                            // sought to _progress, the last seek-bar position; _progress is reset
                            // to 0 on every page change.
                            if (player1.mediaPlayer.getCurrentPosition() > 10)
                            {
                                // The listener goes on the seek bar of the visible page while
                                // progress is bound to this page's bar; both are the same bar when
                                // the button is tapped on the visible page.
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[position]);
                                player1.setTimeView(play_times[position]);
                                player1.playUrl(target);
                                player1.mediaPlayer.seekTo(_progress);
                            }
                            else
                            {
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[position]);
                                player1.setTimeView(play_times[position]);
                                player1.playUrl(target);
                            }
                            player1.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    play_ivs[position].setImageResource(R.drawable.listen_pause);
                                }
                            });
                            player1.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    play_ivs[position].setImageResource(R.drawable.listen_play);
                                }
                            });
                        }
                        else
                        {
                            ToastMaker.showShortToast("音频加载失败");
                        }
                    }
                }
            });

            //第x部分
            TextView passage = (TextView) layout.findViewById(R.id.passage);
            // Passage numbers are 1-based.
            passage.setText("Passage " + (position + 1));

            //item名称
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);

            // 小喇叭布局
            LinearLayout sub_audio_ll = (LinearLayout) layout.findViewById(R.id.sub_audio_ll);
            sub_audio_lls[position] = new RelativeLayout[datas.get(position).getSon().size()];
            gifViews[position] = new GifView[datas.get(position).getSon().size()];
            numViews[position] = new TextView[datas.get(position).getSon().size()];
            for (int i = 0; i < datas.get(position).getSon().size(); i++)
            {
                View audio_play_layout = layoutInflater.inflate(R.layout.listen_sub_audio_paly, null);
                GifView gif = (GifView)audio_play_layout.findViewById(R.id.gif);
                gif.setVisibility(View.GONE);
                gif.setMovieResource(R.raw.audio_gif);
                gifViews[position][i] = gif;
                TextView num_tv = (TextView)audio_play_layout.findViewById(R.id.num_tv);
                num_tv.setText((i+1)+"  ");
                numViews[position][i] = num_tv;
                RelativeLayout rl = (RelativeLayout) audio_play_layout.findViewById(R.id.rl);
                sub_audio_lls[position][i] = rl;
                final int finalI = i;
                // Jumps the visible page's inner pager to this question, pauses the passage and
                // plays the question file with player2. Its GIF is shown once prepared and hidden
                // again on completion.
                sub_audio_lls[position][i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 切换到相对应的子页
                        sub_mps[vp_num].setCurrentItem(finalI);
                        //停掉主音频
                        player1.pause();
                        play_ivs[vp_num].setImageResource(R.drawable.listen_play);

                        //播放子音频
                        String target = ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER +listenMainList.get(position).getSon().get(finalI).getItem_id() + ".mp3";
                        File file = new File(target);
                        if (file.exists()) {
                            player2.playUrl2(target);
                            player2.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    // Clears every GIF on this page first, so only the question
                                    // now playing shows one.
                                    for (int j = 0; j<datas.get(position).getSon().size(); j++)
                                    {
                                        gifViews[position][j].setVisibility(View.GONE);
                                        numViews[position][j].setVisibility(View.VISIBLE);
                                    }
                                    gifViews[position][finalI].setVisibility(View.VISIBLE);
                                    numViews[position][finalI].setVisibility(View.GONE);
                                }
                            });
                            player2.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    gifViews[position][finalI].setVisibility(View.GONE);
                                    numViews[position][finalI].setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        else
                        {
                            ToastMaker.showShortToast("音频加载失败");
                        }
                    }
                });
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are raw integers, so they are in pixels rather than dp.
                lp.setMargins(15,15,15,15);
                audio_play_layout.setLayoutParams(lp);
                sub_audio_ll.addView(audio_play_layout);
            }

            StringBuilder sb = new StringBuilder();
            // Names of at least 8 characters are shown as year and month from characters 0–3 and
            // 4–5. Characters 6–7 are dropped when isNumeric accepts them; otherwise the text
            // continues from index 6. Example: "201906abc" becomes "2019年06月abc".
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 8)
            {
                sb.append(datas.get(position).getItem_name().substring(0,4)).append("年");
                sb.append(datas.get(position).getItem_name().substring(4,6)).append("月");
                if (AppUtils.isNumeric(datas.get(position).getItem_name().substring(6,8)))
                    sb.append(datas.get(position).getItem_name().substring(8, datas.get(position).getItem_name().length()));
                else
                    sb.append(datas.get(position).getItem_name().substring(6, datas.get(position).getItem_name().length()));
                item_name.setText(sb.toString());
            }

            //子viewpager
            ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            sub_mps[position] = sub_mp;
            ListenSubVPAdapter listenSubVPAdapter = new ListenSubVPAdapter(context, datas.get(position).getSon(), sub_mp);
            // The outer position is passed so the inner pages load the passage text of their own
            // page.
            listenSubVPAdapter.main_position = position;
            sub_mp.setAdapter(listenSubVPAdapter);
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The counter moves by one per selection. Example: now_sub_num 4 and a swipe
                    // from question 0 to 1 give 5.
                    if (last_sub_page_num < position) now_sub_num = now_sub_num+1 ;
                    else if (last_sub_page_num > position) now_sub_num = now_sub_num-1 ;
                    last_sub_page_num = position;
                    page_tv.setText(now_sub_num+"/"+c);
                    sub_vp_num = position;
                    Log.e(TAG,"ListenSubVPAdapter-onPageSelected"+position);
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                    switch (position) {
                        case 1:
                            break;

                        case 2:

                            break;
                        default:
                            break;
                    }
                }
            });
            //试题还原使用,默认应该点第一道题
            if (position == pitem) sub_mp.setCurrentItem(sitem);
            container.addView(layout);
            return layout;
        }
    }

    /**
     * 子pagerAdapter
     *
     */
    class ListenSubVPAdapter extends PagerAdapter {
        private List<ListenMainAnswer> datas;
        private Context context;
        private ViewPager sub_mp;
        private LayoutInflater layoutInflater;
        private int main_position;

        public ListenSubVPAdapter(Context context, List<ListenMainAnswer> datas, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.sub_mp = sub_mp;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ListenMainAnswer> result) {
            this.datas = result;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e(TAG,"ListenSubVPAdapter-instantiateItem"+position);
            View layout = layoutInflater.inflate(R.layout.item_listen_question_answered, null);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            //查询相应的listenSelectedAnswers
            LocalApplication.getInstance().dbHelper.searchList(ListenSelectedAnswer.class, "item_id", datas.get(position).getItem_id());
            // 解析选择题选项,带A.的
            String[] answer = datas.get(position).getOption_list().split("\\|");
            List<ListenSelectedAnswer> listenAnswers = new ArrayList<ListenSelectedAnswer>();
            // With zero or one part no adapter is set, so the option list stays empty.
            if (answer.length <= 1){}
            else{
                for (int j = 0; j < answer.length; j++) {
                    if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
                        ListenSelectedAnswer rsa = new ListenSelectedAnswer();
                        rsa.setItem_id(datas.get(position).getItem_id());
                        // An empty keys value falls back to "A".
                        if (datas.get(position).getKeys().equals("")) rsa.setKeys("A");
                        else rsa.setKeys(datas.get(position).getKeys());
                        rsa.setSubpointid(datas.get(position).getTest_point());
                        rsa.setItemsubtype(datas.get(position).getItem_subtype());
                        // The option id is the first character, or the second when the first is
                        // blank, and the text starts at index 2. Example: "A.foo" gives id "A" and
                        // text "foo".
                        if (answer[j].substring(0, 1).trim().equals("")) rsa.setOption_id(answer[j].substring(1, 2));
                        else rsa.setOption_id(answer[j].substring(0, 1));
                        rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                        // 正确答案的判断
                        if (datas.get(position).getTra_answer() != null && datas.get(position).getTra_answer().equals(rsa.getKeys())) rsa.setIf_right("1");
                        else rsa.setIf_right("0");
                        // An option is marked selected when its id equals the recorded answer.
                        if (rsa.getOption_id().equals(datas.get(position).getTra_answer())) rsa.setIf_selected("1");
                        else rsa.setIf_selected("0");
                        rsa.setItem_format(datas.get(position).getItem_format());
                        listenAnswers.add(rsa);
                    }
                }

                //设置adapter显示答案
                listView.setAdapter(new MyAnswerAdaper(listenAnswers, ListenErrorActivity.this, sub_mp, datas.get(position).getNew_test_point_id().get(0)));
            }


            // 小题序号
            TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            // 总小题
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            // 主要考点
            TextView point = (TextView) layout.findViewById(R.id.point);
            // 题干
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            stem_text.setText(datas.get(position).getStem_text());
            // 序号
            num_tv.setText(position + 1 + "");
            // 总数
            sum_tv.setText("/" + datas.size());

            // Shows the first test point name, or a placeholder when the list or its first entry
            // is null.
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().get(0) != null)
                point.setText((CharSequence) datas.get(position).getTest_point_name().get(0));
            else
                point.setText("暂无");
            // 原文、解析按钮切换
            final TextView yw_tv = (TextView) layout.findViewById(R.id.yw_tv);
            // 原文
            final WebView webView = (WebView) layout.findViewById(R.id.yw_text);
            // 解析布局
            final LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
            // 解析按钮
            final TextView jx_tv = (TextView) layout.findViewById(R.id.jx_tv);

            // Returning true consumes the long press, so the WebView's own long-press handling
            // does not run.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // 为webview设置多种属性
            WebSettings settings = webView.getSettings();
            // 支持javascript
            settings.setJavaScriptEnabled(true);
            // 支持viewport
            settings.setUseWideViewPort(true);
            // 缩放至屏幕宽度
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setDefaultTextEncodingName("utf-8");

            // Initial text comes from this adapter's own passage; the original-text button reloads
            // from the visible page (vp_num) instead.
            webView.loadDataWithBaseURL(null, WebWiewTextHtml.TextToHtml(listenMainList.get(main_position).getText()).toString(), "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });


            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load the requested URL itself.
                    return false;
                }
            });
            // 与js交互
            webView.addJavascriptInterface(new AndroidHandleForJs(getApplicationContext()), "jsInterface");

            //解析按钮
            jx_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Switches to the analysis view and swaps the pressed and unpressed styles of
                    // the two buttons.
                    webView.setVisibility(View.GONE);
                    jx_ll.setVisibility(View.VISIBLE);
                    jx_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
                    jx_tv.setTextColor(Color.WHITE);
                    yw_tv.setBackgroundResource(R.drawable.bt_com_blue);
                    yw_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
                }
            });

            //原文按钮
            yw_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadDataWithBaseURL(null, WebWiewTextHtml.TextToHtml(listenMainList.get(vp_num).getText()).toString(), "text/html", "utf-8", null);

                    jx_ll.setVisibility(View.GONE);
                    jx_tv.setBackgroundResource(R.drawable.bt_com_blue);
                    jx_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
                    yw_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
                    yw_tv.setTextColor(Color.WHITE);
                }
            });

            //显示正确答案和所选答案
            if (datas.get(position).getKeys() != null && datas.get(position).getTra_answer() != null){
                TextView keys = (TextView) layout.findViewById(R.id.keys);
                keys.setText(datas.get(position).getKeys());
                TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                tra_answer.setText(datas.get(position).getTra_answer());
            }

            // 解析
            TextView feedback = (TextView) layout.findViewById(R.id.feedback);
            // Without feedback a placeholder text is shown.
            if (datas.get(position).getFeedback() != null) feedback.setText(datas.get(position).getFeedback());
            else feedback.setText("暂无，紧张核对中");

            container.addView(layout);
            return layout;
        }
    }

    /**
     * 选项适配器
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private String pointid;
        /**
         * Set only by the five-argument constructor.
         */
        private int p_num;

        public MyAnswerAdaper(List<ListenSelectedAnswer> objects, Context context, ViewPager sub_mp, String pointid) {
            super(context, objects);
            this.sub_mp = sub_mp;
            this.pointid = pointid;
        }

        public MyAnswerAdaper(List<ListenSelectedAnswer> objects, Context context, ViewPager sub_mp, String pointid, int p_num) {
            super(context, objects);
            this.sub_mp = sub_mp;
            this.pointid = pointid;
            this.p_num = p_num;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new ViewHolder(convertView);
                convertView.setTag(viewholder);
                // The row position is re-tagged on every bind because recycled views keep their
                // old tag.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }

            viewholder.rb.setText(((ListenSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((ListenSelectedAnswer) datas.get(position)).getOption_info());

            //显示已选中未选中,对错
            if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("1"))
            {
                if (((ListenSelectedAnswer) datas.get(position)).getIf_right().equals("1"))
                {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
                else
                {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
            }
            else if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("0"))
            {
                if (((ListenSelectedAnswer) datas.get(position)).getKeys().equals(((ListenSelectedAnswer) datas.get(position)).getOption_id()))
                {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
                else
                {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                    viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }
            final ViewHolder finalViewholder = viewholder;
            //给每个线性布局设置点击事件
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A Handler created on the UI thread posts the advance 500 ms later, after the
                    // tap's own display changes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                // The question count comes from the visible passage; sub_mp is the
                                // inner pager this adapter was built for.
                                sub_vp_sum_num = listenMainList.get(vp_num).getSon().size();

                                //刷新记录
                                if (vp_num != vp_sum_num - 1)
                                {
                                    if (sub_vp_num < sub_vp_sum_num - 1)
                                    {
                                        sub_mp.setCurrentItem(sub_vp_num + 1);
                                    }
                                    else
                                    {
                                        main_vp.setCurrentItem(vp_num + 1);
                                    }
                                }
                                else //如果到了最后一页，就加载下一页
                                {
                                    // On the last passage the last question triggers loadMoreData
                                    // instead of a page change.
                                    if (sub_vp_num < sub_vp_sum_num - 1)
                                        sub_mp.setCurrentItem(sub_vp_num + 1);
                                    else if (sub_vp_num == sub_vp_sum_num - 1)
                                        loadMoreData();
                                }
                        }
                    },500);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tv_name;
            public RadioButton rb;
            public LinearLayout ll;


            public ViewHolder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }

    /**
     * 进度条拖动事件
     *
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so every progress change pauses question audio and starts
            // the passage if it is paused.
            player2.pause();
            if (!player1.mediaPlayer.isPlaying()) player1.mediaPlayer.start();
            // Progress is scaled to milliseconds from the duration. Example: duration 180000, max
            // 100, progress 25 gives 45000; it is also stored in _progress for resuming.
            this.progress = player1.mediaPlayer.getDuration() * progress / seekBar.getMax();
            _progress = this.progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last computed position, shows the pause icon and clears the visible
            // page's question GIFs.
            player1.mediaPlayer.seekTo(progress);
            play_ivs[vp_num].setImageResource(R.drawable.listen_pause);
            for (int j = 0; j< listenMainList.get(vp_num).getSon().size(); j++)
            {
                gifViews[vp_num][j].setVisibility(View.GONE);
                numViews[vp_num][j].setVisibility(View.VISIBLE);
            }
        }
    }
}
