/*
 * Shows a pager of already answered listening passages. Each passage has its own inner pager of
 * sub-questions, where the chosen option is marked against the key, and both passage audio and
 * per-question audio can be played. onCreate parses the JSON list passed in the intent and calls
 * initData. initData sizes the per-passage view arrays, installs ListenVPAdapter on main_vp and
 * starts downloadAudio for the selected passage. The outer adapter fills those arrays as pages are
 * built and nests a ListenSubVPAdapter, whose pages build a MyAnswerAdaper option list and a
 * WebView of the passage text. player1 plays passage audio and player2 plays question audio, and
 * starting either one pauses the other. Paging past the last passage, or answering its last
 * question, calls loadMoreData, which fetches the next server page, appends it and rebuilds
 * everything through initData.
 */
package com.brineria.kaouyu.activity.mokao;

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
import com.brineria.kaouyu.entity.ListenPaperMain;
import com.brineria.kaouyu.entity.ListenPaperMainAnswer;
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
 * The fields below are shared by the activity, both pager adapters, the seek bar listener and the
 * answer list. Listeners created inside pages read them when they fire, not when the page was
 * built.
 */
public class ListenPaperResultActivity extends BaseActivity {
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;

    @ViewInject(R.id.fav_ll)
    private LinearLayout fav_ll;

    /**
     * Passages in display order. It only grows, through addAll in getErrHistoryFavoriteItems, and
     * every per-passage array below is indexed in parallel with it.
     */
    private List<ListenPaperMain> listenPaperMainList;
    /**
     * Index of the selected outer page, written in onPageSelected. Many listeners use it instead
     * of their own captured position, so they act on whatever page is current when they run.
     */
    private Integer vp_num = 0;
    /**
     * Number of passages, recomputed in initData, so it always matches the length of the
     * per-passage arrays.
     */
    private Integer vp_sum_num = 0;
    /**
     * Selected question in the current passage. Every inner pager writes it from its own
     * onPageSelected, and the outer onPageSelected reloads it from the new page's inner pager.
     */
    private Integer sub_vp_num = 0;
    /**
     * Only assigned inside the answer click runnable, from the current passage's question count.
     */
    private Integer sub_vp_sum_num = 0;
    private String unionid;

    /**
     * One slot per passage, filled when ListenVPAdapter creates that page. A slot stays null for a
     * page never built, and keeps the last views created for that position.
     */
    private ViewPager[] sub_mps;
    private ImageView[] play_ivs;
    private SeekBar[] seekBars;
    private TextView[] play_times;
    /**
     * Indexed [passage][question]. The second dimension is max_son from initData, so it covers the
     * largest question count.
     */
    private RelativeLayout[][] sub_audio_lls;
    private GifView[][] gifViews;
    private TextView[][] numViews;

    /**
     * player1 is used for whole-passage audio with the seek bar; player2 is used for
     * single-question audio.
     */
    private Player player1;
    private Player player2;
    /**
     * One flag per passage, set once every download for that passage has reported back, so
     * reselecting the page does not call downloadAudio again.
     */
    private Boolean if_audio_loaded[];//音频是否已经加载完毕
    /**
     * Counts finished downloads of the current batch against the size passed to download. It is
     * reset to zero on every outer page change.
     */
    private int downloaded_num;//已加载音频数量
    private String exe_time;
    private Integer flag;
    private Integer pagesize;

    private String iserr;
    private String topskill;
    private String item_type;

    /**
     * Set while the user drags on the last passage. onPageScrolled consumes it, so one drag
     * triggers loadMoreData only once.
     */
    private Boolean canJump = false;

    /**
     * Outer and inner page to open first, from the intent. sitem is applied only to the inner
     * pager of passage pitem.
     */
    private int pitem;
    private int sitem;
    /**
     * Last playback position in milliseconds computed by SeekBarChangeEvent. Used to resume
     * passage audio after a pause.
     */
    private int _progress;

    /**
     * Server page index, starting at 0 and advanced only by loadMoreData before a fetch.
     */
    private int pagenum;
    /**
     * Read from the "c" extra, it is the upper bound that stops loadMoreData.
     */
    private int total;//记录总数
    private final String TAG = "ListenErrorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both players are created before initData, because its page listener pauses them on the
        // first selection.
        player1 = new Player();
        player2 = new Player();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The passage list arrives as a JSON array string that fastjson maps onto ListenPaperMain
        // objects.
        String datas = bundle.getString("datas");
        pitem = bundle.getInt("pitem", 0);
        sitem = bundle.getInt("sitem", 0);
        iserr = bundle.getString("iserr");
        item_type = bundle.getString("item_type");
        topskill = bundle.getString("topskill");
        // getInt without a default yields 0 when the extra is missing. With pagesize 0, the
        // loadMoreData test becomes 0 < total.
        pagesize = bundle.getInt("pagesize");
        flag = bundle.getInt("flag");
        total = bundle.getInt("c");

        // On a missing or empty payload the list stays null and nothing is built; only the toast
        // appears.
        if (datas != null && !datas.equals("")) {
            listenPaperMainList = JSON.parseArray(datas, ListenPaperMain.class);
            initData(pitem, sitem);
        } else {
            ToastMaker.showLongToast("数据错误！");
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
     * Resets paging state and rebuilds every view array and a new outer adapter from the whole
     * list. It runs at start and again after more passages are appended, so pages built earlier
     * are recreated. _pitem picks the outer page and _sitem is unused; the inner start page comes
     * from the sitem field.
     */
    private void initData(int _pitem, int _sitem) {
        fav_ll.setVisibility(View.GONE);
        vp_num = 0;
        vp_sum_num = 0;
        sub_vp_num = 0;
        sub_vp_sum_num = 0;

        vp_sum_num = listenPaperMainList.size();

        /**主题库**/
        sub_mps = new ViewPager[vp_sum_num];
        play_ivs = new ImageView[vp_sum_num];
        seekBars = new SeekBar[vp_sum_num];
        play_times = new TextView[vp_sum_num];
        // Starts at 5 and grows to the largest question count. With passages of 3, 7 and 4
        // questions, the arrays get 7 columns.
        int max_son = 5;
        for (int i = 0; i < vp_sum_num; i++) {
            max_son = Math.max(max_son, listenPaperMainList.get(i).getSon().size());
        }
        sub_audio_lls = new RelativeLayout[vp_sum_num][max_son];
        gifViews = new GifView[vp_sum_num][max_son];
        numViews = new TextView[vp_sum_num][max_son];

        // Page counter is 1-based: _pitem 0 with 12 passages shows "1/12".
        page_tv.setText((_pitem + 1) + "/" + listenPaperMainList.size());
        // Filled with false rather than left null, because onPageSelected unboxes each entry in a
        // plain if test.
        if_audio_loaded = new Boolean[vp_sum_num];
        for (int i = 0; i < if_audio_loaded.length; i++) {
            if_audio_loaded[i] = false;
        }
        // A fresh adapter each time, so instantiateItem refills the arrays just reallocated above.
        main_vp.setAdapter(new ListenVPAdapter(this, listenPaperMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                /*******到最后一页后，往右滑***/
                if (vp_num == vp_sum_num - 1) {
                    if (positionOffset == 0 && positionOffsetPixels == 0) {
                        if (canJump) {
                            loadMoreData();
                            canJump = false;
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected" + position);
                // Starts the download count for the newly selected passage from zero, and drops
                // any saved seek position.
                downloaded_num = 0;
                _progress = 0;
                vp_num = position;

                // If the new page was already built, its inner pager keeps its own question;
                // otherwise the first question is assumed.
                sub_vp_num = sub_mps[position] != null ? sub_mps[position].getCurrentItem() : 0;
                page_tv.setText((vp_num + 1) + "/" + listenPaperMainList.size());
                // Both players pause on every page change, and the new page's play icon is reset
                // to match.
                player1.pause();
                player2.pause();
                if (play_ivs[vp_num] != null) {
                    play_ivs[vp_num].setImageResource(R.drawable.listen_play);
                }
                // Downloads happen once per passage per initData call; the flag is set by the
                // download callbacks.
                if (!if_audio_loaded[vp_num]) {
                    downloadAudio(listenPaperMainList.get(vp_num));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(TAG, "onPageScrollStateChanged:" + state);
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so canJump is true only while a
                // finger drags on the last passage.
                canJump = state == 1 && vp_num == vp_sum_num - 1;
            }
        });
        // setCurrentItem on the item already shown does not fire onPageSelected. When _pitem
        // equals the current item, for example 0 on a new adapter, the download is started here
        // directly.
        if (main_vp.getCurrentItem() == _pitem) {
            downloadAudio(listenPaperMainList.get(_pitem));
        }
        main_vp.setCurrentItem(_pitem);
    }

    class ListenVPAdapter extends PagerAdapter {
        private List<ListenPaperMain> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public ListenVPAdapter(Context context, List<ListenPaperMain> datas) {
            this.datas = datas;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps the list and asks the pager to rebuild. getItemPosition returning POSITION_NONE
         * makes every page be recreated.
         */
        public void refreshDatas(List<ListenPaperMain> listenMainList) {
            this.datas = listenMainList;
            /*******刷新adapter中的数据******/
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
            // reusing them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e(TAG, "instantiateItem" + position);
            // Builds one passage page and writes its widgets into the shared arrays at this
            // position. A later rebuild of the same position overwrites those slots.
            final View layout = layoutInflater.inflate(R.layout.item_listen_main, null);
            final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
            seekBars[position] = seekbar;
            final TextView play_time = (TextView) layout.findViewById(R.id.play_time);
            play_times[position] = play_time;
            final ImageView play_iv = (ImageView) layout.findViewById(R.id.play_iv);
            play_ivs[position] = play_iv;
            // Toggles passage audio on player1 and first hides every question animation for this
            // passage.
            play_ivs[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < datas.get(position).getSon().size(); j++) {
                        gifViews[position][j].setVisibility(View.GONE);
                        numViews[position][j].setVisibility(View.VISIBLE);
                    }
                    player2.pause();
                    // Play or pause is chosen from whether player1 is currently playing, not from
                    // the icon.
                    if (player1.mediaPlayer.isPlaying()) {
                        player1.pause();
                        play_ivs[position].setImageResource(R.drawable.listen_play);
                    } else {//开始播放
                        // Audio plays only from the local file written by downloadAudio, named by
                        // source_id. If the file is absent a toast is shown instead.
                        String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenPaperMainList.get(position).getSource_id() + ".mp3";
                        File file = new File(target);
                        if (file.exists()) {
                            play_ivs[position].setImageResource(R.drawable.listen_pause);
                            // A current position above 10 ms is taken as a paused earlier session.
                            // The file is reopened and seeks to _progress, so _progress 42000
                            // resumes at 42 s.
                            if (player1.mediaPlayer.getCurrentPosition() > 10) {//暂停状态
                                // A new SeekBarChangeEvent is attached on every start, replacing
                                // the previous listener on that bar.
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[position]);
                                player1.setTimeView(play_times[position]);
                                player1.playUrl(target);
                                player1.mediaPlayer.seekTo(_progress);
                            } else {//第一次播放
                                seekBars[vp_num].setOnSeekBarChangeListener(new SeekBarChangeEvent());
                                player1.setSkbProgress(seekBars[position]);
                                player1.setTimeView(play_times[position]);
                                player1.playUrl(target);
                            }
                            // Listeners are set again on every start: prepared switches the icon
                            // to pause and completion switches it back to play.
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
                        } else {
                            ToastMaker.showShortToast("音频加载失败");
                        }
                    }
                }
            });
            final TextView passage = (TextView) layout.findViewById(R.id.passage);
            passage.setText("Passage " + (position + 1));
            TextView item_name = (TextView) layout.findViewById(R.id.item_name);

            LinearLayout sub_audio_ll = (LinearLayout) layout.findViewById(R.id.sub_audio_ll);
            // One small audio button per question, and button i corresponds to inner page i.
            for (int i = 0; i < datas.get(position).getSon().size(); i++) {
                View audio_play_layout = layoutInflater.inflate(R.layout.listen_sub_audio_paly, null);
                GifView gif = (GifView) audio_play_layout.findViewById(R.id.gif);
                gif.setVisibility(View.GONE);
                gif.setMovieResource(R.raw.audio_gif);
                gifViews[position][i] = gif;
                final TextView num_tv = (TextView) audio_play_layout.findViewById(R.id.num_tv);
                num_tv.setText((i + 1) + "  ");
                numViews[position][i] = num_tv;
                RelativeLayout rl = (RelativeLayout) audio_play_layout.findViewById(R.id.rl);
                sub_audio_lls[position][i] = rl;
                // The loop index is copied into a final local so the click listener can use it.
                final int finalI = i;
                sub_audio_lls[position][i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a question's button also moves the inner pager to that question
                        // and stops passage audio.
                        sub_mps[vp_num].setCurrentItem(finalI);
                        player1.pause();
                        play_ivs[vp_num].setImageResource(R.drawable.listen_play);
                        // Question audio is read from the local file named by the question's
                        // item_id.
                        String target = ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + listenPaperMainList.get(position).getSon().get(finalI).getItem_id() + ".mp3";
                        File file = new File(target);
                        if (file.exists()) {
                            // On prepare, only the tapped question shows its animation. On
                            // completion that question's number comes back.
                            player2.playUrl2(target);
                            player2.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    for (int j = 0; j < datas.get(position).getSon().size(); j++) {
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
                        } else {
                            ToastMaker.showShortToast("音频加载失败");
                        }
                    }
                });

                // Margins are plain pixel values, not scaled for density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15, 15, 15, 15);
                audio_play_layout.setLayoutParams(lp);
                sub_audio_ll.addView(audio_play_layout);
            }

            StringBuilder itemname_sb = new StringBuilder();
            // Names of 8 or more characters are shown as year and month plus the rest. Characters
            // 6 and 7 are dropped only when numeric. "20180612xyz" gives "2018年06月xyz" and
            // "201806ab" gives "2018年06月ab". Shorter names leave item_name unset.
            if (datas.get(position).getItem_name() != null && !datas.get(position).getItem_name().equals("") && datas.get(position).getItem_name().length() >= 8) {
                itemname_sb.append(datas.get(position).getItem_name().substring(0, 4)).append("年");
                itemname_sb.append(datas.get(position).getItem_name().substring(4, 6)).append("月");
                if (AppUtils.isNumeric(datas.get(position).getItem_name().substring(6, 8))) {
                    itemname_sb.append(datas.get(position).getItem_name().substring(8
                            , datas.get(position).getItem_name().length()));
                } else {
                    itemname_sb.append(datas.get(position).getItem_name().substring(6
                            , datas.get(position).getItem_name().length()));
                }
                item_name.setText(itemname_sb.toString());
            }
            // The inner pager is stored before its adapter is set, so parentIndex can already find
            // it while inner pages are created.
            final ViewPager sub_mp = (ViewPager) layout.findViewById(R.id.sub_mp);
            sub_mps[position] = sub_mp;
            final ListenSubVPAdapter listenSubVPAdapter = new ListenSubVPAdapter(context, datas.get(position).getSon(), sub_mp);
            sub_mp.setAdapter(listenSubVPAdapter);
            // Every inner pager writes the same sub_vp_num field, so it holds whichever inner
            // pager changed page last.
            sub_mp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    sub_vp_num = position;
                    Log.e(TAG, "ListenSubVPAdapter-onPageSelected" + position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case 0://无滚动时
                            break;
                    }
                }
            });
            // The starting question from the intent is applied only to the first opened passage.
            if (position == pitem) {
                sub_mp.setCurrentItem(sitem);
            }
            container.addView(layout);
            return layout;
        }
    }

    /***子界面的viewpager***/
    class ListenSubVPAdapter extends PagerAdapter {
        /**
         * Questions of one passage. sub_mp is the inner pager that owns this adapter and is used
         * to locate the parent passage.
         */
        private List<ListenPaperMainAnswer> datas;
        private Context context;
        private ViewPager sub_mp;
        private LayoutInflater layoutInflater;

        public ListenSubVPAdapter(Context context, List<ListenPaperMainAnswer> datas, ViewPager sub_mp) {
            this.datas = datas;
            this.context = context;
            this.sub_mp = sub_mp;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Finds the passage index by identity of sub_mp in sub_mps, falling back to vp_num if not
         * found. Neighbouring pages are built while another page is current, so vp_num alone could
         * point at the wrong passage.
         */
        private int parentIndex() {
            for (int i = 0; i < sub_mps.length; i++) {
                if (sub_mps[i] == sub_mp) {
                    return i;
                }
            }
            return vp_num;
        }

        /**
         * Replaces the questions and forces all inner pages to be rebuilt through POSITION_NONE.
         */
        public void refreshDatas(List<ListenPaperMainAnswer> datas) {
            this.datas = datas;
            /*******刷新adapter中的数据******/
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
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
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e(TAG, "ListenSubVPAdapter-instantiateItem" + position);
            // Each question page is inflated fresh; destroyItem removes it, and nothing is
            // recycled.
            View layout = layoutInflater.inflate(R.layout.item_listen_question_answered, null);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            LocalApplication.getInstance().dbHelper.searchList(ListenSelectedAnswer.class
                    , "item_id", datas.get(position).getItem_id());
            // option_list is split on "|". Only non-empty even-indexed pieces become options, and
            // odd-indexed pieces are skipped. With one piece or none, no list adapter is set.
            String[] answer = datas.get(position).getOption_list().split("\\|");
            List<ListenSelectedAnswer> listenAnswers = new ArrayList<ListenSelectedAnswer>();
            if (answer.length > 1) {

                for (int j = 0; j < answer.length; j++) {
                    if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
                        ListenSelectedAnswer rsa = new ListenSelectedAnswer();
                        rsa.setItem_id(datas.get(position).getItem_id());
                        if (!datas.get(position).getKeys().equals("")) {
                            rsa.setKeys(datas.get(position).getKeys());
                        }
                        rsa.setSubpointid(datas.get(position).getTest_point());
                        rsa.setItemsubtype(datas.get(position).getItem_subtype());
                        // The option id is the first character, or the second when the first is
                        // blank. The option text always starts at index 2, so "A.foo" gives id "A"
                        // and text "foo".
                        if (answer[j].substring(0, 1).trim().equals("")) {
                            rsa.setOption_id(answer[j].substring(1, 2));
                        } else {
                            rsa.setOption_id(answer[j].substring(0, 1));
                        }
                        rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                        // Every option carries the question's overall correctness. Only the option
                        // equal to tra_answer is marked selected, which is what MyAnswerAdaper
                        // colours by.
                        rsa.setIf_right(datas.get(position).getRecord().getAnswer_isright());
                        if (rsa.getOption_id().equals(datas.get(position).getRecord().getTra_answer())) {
                            rsa.setIf_selected("1");
                        } else {
                            rsa.setIf_selected("0");
                        }
                        rsa.setItem_format(datas.get(position).getItem_format());
                        listenAnswers.add(rsa);
                    }

                }
                // Only the first new test point id is passed to the list adapter.
                listView.setAdapter(new MyAnswerAdaper(listenAnswers, ListenPaperResultActivity.this
                        , sub_mp, datas.get(position).getNew_test_point_id().get(0)));
            }
            final TextView num_tv = (TextView) layout.findViewById(R.id.num_tv);
            TextView sum_tv = (TextView) layout.findViewById(R.id.sum_tv);
            TextView point = (TextView) layout.findViewById(R.id.point);
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            stem_text.setText(datas.get(position).getStem_text());
            // Question counter is 1-based, shown as for example "2" followed by "/5".
            num_tv.setText(position + 1 + "");
            sum_tv.setText("/" + datas.size());
            // Shows the first knowledge-point name, or a placeholder when the list is null or its
            // first entry is null.
            if (datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().get(0) != null) {
                point.setText(datas.get(position).getTest_point_name().get(0));
            } else {
                point.setText("暂无");//取考察知识点名称
            }
            /****检查结果****/
            final TextView yw_tv = (TextView) layout.findViewById(R.id.yw_tv);
            final WebView webView = (WebView) layout.findViewById(R.id.yw_text);
            final LinearLayout jx_ll = (LinearLayout) layout.findViewById(R.id.jx_ll);
            final TextView jx_tv = (TextView) layout.findViewById(R.id.jx_tv);
            // Consuming the long click keeps the WebView from starting text selection.
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // JavaScript is enabled so page scripts can reach the jsInterface bridge added below.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);//设置字号
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //此处需要设置字符编码集，否则<meta标签设置的在此被屏蔽
            settings.setDefaultTextEncodingName("utf-8");
            // The passage text is taken from the parent passage through parentIndex, converted to
            // HTML and loaded with no base URL.
            webView.loadDataWithBaseURL(null
                    , WebWiewTextHtml.TextToHtml(listenPaperMainList.get(parentIndex()).getText()).toString()
                    , "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    //newProgress：0-100,当newProgress=100时，代表页面加载完成
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            // Exposes an AndroidHandleForJs object to page scripts under the name jsInterface.
            webView.addJavascriptInterface(new AndroidHandleForJs(getApplicationContext()), "jsInterface");

            // jx_tv hides the WebView and shows jx_ll, then swaps the pressed and normal styles of
            // the two tab buttons.
            jx_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.setVisibility(View.GONE);
                    jx_ll.setVisibility(View.VISIBLE);
                    jx_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
                    jx_tv.setTextColor(Color.WHITE);
                    yw_tv.setBackgroundResource(R.drawable.bt_com_blue);
                    yw_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
                }
            });
            //回到原文
            yw_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.setVisibility(View.VISIBLE);
                    // Reloads the text of the currently selected passage (vp_num), not the
                    // parentIndex passage used on first load.
                    webView.loadDataWithBaseURL(null
                            , WebWiewTextHtml.TextToHtml(listenPaperMainList.get(vp_num).getText()).toString()
                            , "text/html", "utf-8", null);
                    jx_ll.setVisibility(View.GONE);
                    jx_tv.setBackgroundResource(R.drawable.bt_com_blue);
                    jx_tv.setTextColor(getResources().getColor(R.color.com_blue_color));
                    yw_tv.setBackgroundResource(R.drawable.bt_com_blue_press);
                    yw_tv.setTextColor(Color.WHITE);
                }
            });


            /****答案解析****/
            if (datas.get(position).getKeys() != null) {
                // Keys and the user's answer are shown only when keys is non-null. A "-" answer is
                // rewritten to "?" in the record itself, so later rebuilds also show "?".
                TextView keys = (TextView) layout.findViewById(R.id.keys);
                keys.setText(datas.get(position).getKeys());
                TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                if (datas.get(position).getRecord().getTra_answer().equals("-")) {
                    datas.get(position).getRecord().setTra_answer("?");
                }
                tra_answer.setText(datas.get(position).getRecord().getTra_answer());
            }
            TextView feedback = (TextView) layout.findViewById(R.id.feedback);
            // A missing feedback text falls back to a fixed placeholder.
            if (datas.get(position).getFeedback() != null) {
                feedback.setText(datas.get(position).getFeedback());
            } else {
                feedback.setText("暂无，紧张核对中");
            }
            container.addView(layout);
            return layout;
        }
    }

    /**
     * The click ids are bound by xUtils annotation, and the switch dispatches on the view id;
     * cancel_ll closes the screen.
     */
    @OnClick({R.id.cancel_ll, R.id.home_rl, R.id.pre_ll, R.id.next_ll, R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll://返回或退出做题点击事件
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes; onDestroy then stops both players.
        finish();
    }


    @Override
    protected synchronized void onDestroy() {
        // Both players are stopped so audio does not continue after the screen closes.
        super.onDestroy();
        player1.stop();
        player2.stop();
    }

    /***
     * 音频播放SeekBar监听
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target playback position in milliseconds, used by onStopTrackingTouch when the user
         * releases the bar.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any progress change pauses question audio and makes sure passage audio is running.
            player2.pause();
            if (!player1.mediaPlayer.isPlaying()) {
                player1.mediaPlayer.start();
            }
            // Converts bar units to milliseconds. With max 100, progress 25 and a 200000 ms
            // duration this gives 50000, which is also stored in _progress for resuming.
            this.progress = progress * player1.mediaPlayer.getDuration() / seekBar.getMax();
            _progress = this.progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only on release, then the current page shows the pause icon and all
            // its question animations are hidden.
            player1.mediaPlayer.seekTo(progress);
            play_ivs[vp_num].setImageResource(R.drawable.listen_pause);
            for (int j = 0; j < listenPaperMainList.get(vp_num).getSon().size(); j++) {
                gifViews[vp_num][j].setVisibility(View.GONE);
                numViews[vp_num][j].setVisibility(View.VISIBLE);
            }

        }
    }

    /***
     * 加载下一组数据
     */
    public void loadMoreData() {
        // Loads only while items remain. With pagesize 10 and total 25: pagenum 0 gives 10 < 25
        // and loads page 1, pagenum 1 gives 20 < 25 and loads page 2, and pagenum 2 gives 30, so
        // the toast appears.
        if ((pagenum + 1) * pagesize < total) {
            pagenum++;
            getErrHistoryFavoriteItems();
        } else {
            ToastMaker.showShortToast("没有更多了");
        }
    }

    /**
     * Shows a wait dialog, then counts every missing passage and question audio file. A download
     * is started for each missing file with that count, so the callbacks can tell when the last
     * one has finished.
     */
    public void downloadAudio(ListenPaperMain _listenMain) {
        dialog = showWaitDialog("音频加载中", false, null);
        List<String> audio_url_list = new ArrayList<String>();
        if (_listenMain != null) {
            File file = new File(ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + _listenMain.getSource_id() + ".mp3");
            if (!file.exists()) {
                // Only missing files are counted. Files already on disk add nothing, which keeps
                // the count equal to the number of download calls below.
                audio_url_list.add("http://source.audio-host.example/source/audio/" + _listenMain.getSource_id() + ".mp3");
            }
            //子界面
            for (int j = 0; j < _listenMain.getSon().size(); j++) {
                File item_file = new File(ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + _listenMain.getSon().get(j).getItem_id() + ".mp3");
                if (!item_file.exists()) {
                    audio_url_list.add("http://source.audio-host.example/item/audio/" + _listenMain.getSon().get(j).getItem_id() + ".mp3");
                }
            }

            if (_listenMain != null) {
                //题库音频不存在时下载
                File last_file = new File(ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + _listenMain.getSource_id() + ".mp3");
                if (!last_file.exists()) {
                    // Each download receives the full missing count as its size, not its own
                    // index.
                    download("http://source.audio-host.example/source/audio/" + _listenMain.getSource_id() + ".mp3", ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + _listenMain.getSource_id() + ".mp3", audio_url_list.size());
                }
                for (int j = 0; j < _listenMain.getSon().size(); j++) {
                    //子题音频不存在时下载
                    File last_item_file = new File(ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + _listenMain.getSon().get(j).getItem_id() + ".mp3");
                    if (!last_item_file.exists()) {
                        download("http://source.audio-host.example/item/audio/" + _listenMain.getSon().get(j).getItem_id() + ".mp3", ListenMainActivity.ITEM_AUDIO_TARGET_FOLDER + _listenMain.getSon().get(j).getItem_id() + ".mp3", audio_url_list.size());
                    }
                }
            }
            // When something is missing, the dialog stays until the download callbacks reach the
            // count.
            if (audio_url_list.size() == 0) {//没有需要下载的，说明音频都在本地
                dialog.dismiss();
            }
        }
    }

    /**
     * Downloads one file with xUtils into target_dir. Success and failure are handled the same
     * way, so a failed file still counts toward finishing the batch.
     */
    private void download(String source_url, String target_dir, final int size) {
        HttpUtils http = new HttpUtils();
        http.download(source_url, target_dir, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // When the shared counter reaches size, the dialog closes and a toast appears if
                // the passage file is still absent. The passage then counts as loaded either way.
                // vp_num is read at that moment, so it refers to the page selected when the last
                // download finishes.
                downloaded_num++;
                if (downloaded_num == size) {
                    dialog.dismiss();//取消加载dialog
                    String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenPaperMainList.get(vp_num).getSource_id() + ".mp3";
                    File file = new File(target);
                    if (!file.exists()) {
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    if_audio_loaded[vp_num] = true;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Same completion rule as onFailure: only the callback that brings the count to
                // size closes the dialog and sets the loaded flag.
                downloaded_num++;
                if (downloaded_num == size) {
                    dialog.dismiss();//取消加载dialog
                    String target = ListenMainActivity.SOURCE_AUDIO_TARGET_FOLDER + listenPaperMainList.get(vp_num).getSource_id() + ".mp3";
                    File file = new File(target);
                    if (!file.exists()) {
                        ToastMaker.showShortToast("音频加载失败");
                    }
                    if_audio_loaded[vp_num] = true;
                }
            }
        });
    }

    /**
     * Renders one question's options with result colours. A tap on any option schedules a move to
     * the next question or passage.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        /**
         * Only exposed through its getter and setter; nothing in getView reads it.
         */
        private HashMap<Integer, Boolean> isSelected;
        private ViewPager sub_mp;
        private String pointid;

        public MyAnswerAdaper(List<ListenSelectedAnswer> datas, Context context, ViewPager sub_mp, String new_test_point_id) {
            super(context, datas);
            this.sub_mp = sub_mp;
            this.pointid = new_test_point_id;
        }

        /**
         * Set only by the five-argument constructor and otherwise left at 0.
         */
        private int p_num;

        public MyAnswerAdaper(List<ListenSelectedAnswer> datas, Context context, ViewPager sub_mp, String new_test_point_id, int p_num) {
            super(context, datas);
            this.sub_mp = sub_mp;
            this.pointid = new_test_point_id;
            this.p_num = p_num;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Holds the option row widgets so reused rows skip the findViewById lookups.
         */
        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout ll;

            public Viewholder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            // New rows are inflated and tagged with a holder; recycled rows reuse their holder.
            // The position tag is refreshed in both cases.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((ListenSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((ListenSelectedAnswer) datas.get(position)).getOption_info());

            // A selected option is green when the answer was right and red when wrong. An
            // unselected option equal to the key is green, so the correct answer is revealed.
            // Every other option is grey. With key "B" and answer "A": A red, B green, C and D
            // grey.
            if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("1")) {
                if (((ListenSelectedAnswer) datas.get(position)).getIf_right().equals("1")) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
            } else if (((ListenSelectedAnswer) datas.get(position)).getIf_selected().equals("0")) {
                //正确答案显示为绿色
                if (((ListenSelectedAnswer) datas.get(position)).getKeys().equals(((ListenSelectedAnswer) datas.get(position)).getOption_id())) {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);

                } else {
                    viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                    viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }
            final Viewholder finalViewholder = viewholder;
            // A tap moves on after 500 ms through a Handler on the main thread. This is a
            // navigation shortcut only; the recorded answer is not changed.
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            sub_vp_sum_num = listenPaperMainList.get(vp_num).getSon().size();
                            // Inside a passage the next question is shown. After the last
                            // question, the last passage loads more data and any other passage
                            // moves main_vp to the next one. sub_mp is this list's own inner
                            // pager, while sub_vp_num and vp_num are the shared current indexes.
                            if (vp_num == vp_sum_num - 1) {//最后一组，不再移动到下一页
                                /**最后一个item*/
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else if (sub_vp_num == sub_vp_sum_num - 1) {
                                    loadMoreData();
                                }
                            } else {
                                if (sub_vp_num < sub_vp_sum_num - 1) {
                                    sub_mp.setCurrentItem(sub_vp_num + 1);
                                } else {
                                    main_vp.setCurrentItem(vp_num + 1);
                                }
                            }
                        }
                    }, 500);
                }
            });
            return convertView;
        }
    }


    /***
     * 获取答错或收藏的听力历史答案
     */
    public void getErrHistoryFavoriteItems() {
        // Unlike the audio dialog, this wait dialog is created with true as its second argument.
        dialog = showWaitDialog("加载中", true, null);
        // The user id sent to the server is read from shared preferences on each request.
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "getErrHistoryFavoriteItems");
        params.addBodyParameter("iserr", iserr);
        params.addBodyParameter("item_type", item_type);
        params.addBodyParameter("pagenum", pagenum + "");
        params.addBodyParameter("topskill", topskill);
        // A random number from 0 to 999 and the current time in milliseconds are both sent and
        // also passed to MakeCode to produce passwordCode.
        int r = (int) (Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        params.addBodyParameter("passwordCode", com.brineria.kaouyu.util.HttpUtils.MakeCode(r, date));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service-host.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("getErrOrHistoryItems", info.result);
                // These locals hide the fields of the same names, so the field pagesize used by
                // loadMoreData is not updated from the response.
                Integer flag = (Integer) JSON.parseObject(info.result).get("flag");
                Integer pagesize = (Integer) JSON.parseObject(info.result).get("pagesize");
                // A flag below 1 means an error response, whose err text is shown.
                if (flag < 1) {
                    ToastMaker.showShortToast(JSON.parseObject(info.result).get("err")
                            .toString());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Passages are appended only for a non-empty data array and item_type "1".
                    if (JSON.parseObject(info.result).get("data") != null
                            && !JSON.parseObject(info.result).get("data").toString().equals("[]")
                            && item_type.equals("1")) {
                        List<ListenPaperMain> listenPaperMain = JSON.parseArray(JSON.parseObject(info.result).get("data").toString(), ListenPaperMain.class);
                        if (listenPaperMain.size() > 0) {
                            listenPaperMainList.addAll(listenPaperMain);
                            // Rebuilds all pages and opens the first passage of the new page. With
                            // pagenum 1 and pagesize 10 that is index 10, following the ten
                            // passages of page 0.
                            initData(pagenum * pagesize, 0);
                        } else {
                            ToastMaker.showShortToast("no data find!");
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
