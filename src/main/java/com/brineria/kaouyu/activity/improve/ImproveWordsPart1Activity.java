/*
 * Shows the first stage of a vocabulary score-improvement task as a pager of word cards. When the
 * stored stage is "1", onCreate takes the word list from a JSON snapshot in SharedPreferences,
 * else from the local database with explanations re-attached, else from the server through
 * startTask. Every path ends in initData, which builds the pager and restores the saved position.
 * Each card can reveal details, play the US pronunciation through an AsyncFileLoader and a shared
 * MediaPlayer, open an audio screen, move to the next word, or submit the word through
 * submitFilterWord, which removes it locally and rewrites the snapshot.
 */
package com.brineria.kaouyu.activity.improve;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.cache.AsyncFileLoader;
import com.brineria.kaouyu.entity.ImproveWords;
import com.brineria.kaouyu.entity.ImproveWordsExpl;
import com.brineria.kaouyu.entity.ImproveWordsOldExam;
import com.brineria.kaouyu.entity.WordsOption;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.FlowLayout;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* @Description: 词汇提分进按钮
*/
public class ImproveWordsPart1Activity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//返回按钮
    @ViewInject(R.id.time_tv)
    private TextView time_tv;//开始答题时间

    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;//picker控件

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;//滚动视图

    /**
     * Read again from SharedUtils before each request and sent as the unionid body parameter.
     */
    private String unionid;

    /**
     * Counts successful filter submissions for this activity instance, starting at 0.
     * submitFilterWord refuses once it exceeds 4, so at most five words can be submitted per
     * visit.
     */
    private int RKX_NUM;

    Boolean if_over = false;//倒计时控制变量


    /**
     * The list that the pager, page label and button handlers read. initData passes this same
     * reference to the adapter, so removing an item here changes what the adapter shows after a
     * notify.
     */
    private List<ImproveWords> improveWordsList=null;//数据

    /**
     * Filled in startTask with the explanations of every new word so they can be saved in one
     * batch.
     */
    private List<ImproveWordsExpl> improveWordsExplList=null;

    private List<WordsOption> wordsOptionList = new ArrayList<>();//选择题选择项

    private WordsVPAdapter wordsVPAdapter;

    /**
     * Index of the selected page, written by MyPageChangeListener. The next button,
     * submitFilterWord and rengKX use it to find the current word.
     */
    private int words_item;

    /**
     * Created on first playback in MyLoadHandler and released to null on completion, back press or
     * the cancel button, so each null check decides whether a new player is built.
     */
    private MediaPlayer mediaPlayer;
    private AsyncFileLoader asyncFileLoader;
    /**
     * The open file of the current pronunciation. The loader hands it over and it is closed on
     * completion, on a playback error, or when leaving.
     */
    private FileInputStream fileInputStream;

    /**
     * True from onPrepared until onCompletion. While it is true, taps on any audio icon are
     * ignored.
     */
    private boolean mPlayState;//播放状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only stored stage "1" loads data. For any other stage the pager is left without an
        // adapter.
        super.onCreate(savedInstanceState);

        //判断进程
        if(SharedUtils.getImproveWordsProcess(ImproveWordsPart1Activity.this).equals("1")){

            //从SharedPreferences获取提分词汇课前数据
            String words_part1_data = SharedUtils.getImproveWordsPart1Data(ImproveWordsPart1Activity.this);

            // The snapshot is the fastest source. A null value or the placeholder text means there
            // is none, so the code falls back to the database.
            if(words_part1_data==null || words_part1_data.equals("暂无信息")){
                //从数据库获取
                improveWordsList = LocalApplication.getInstance().dbHelper.search(ImproveWords.class);

                // An empty table means nothing was cached, so a new task is fetched from the
                // server.
                if(improveWordsList==null|| improveWordsList.size()<=0){
                    //获取提分任务数据
                    startTask();
                }else {

                    //获取解析
                    for (int i = 0;i<improveWordsList.size();i++){

                        // Explanations are stored in their own table keyed by wid, so they are
                        // re-attached to each word before the list is serialized. A word with no
                        // matching rows keeps its current expl value.
                        List<ImproveWordsExpl> improveWordsExplList = LocalApplication.getInstance().dbHelper.searchCriteria(ImproveWordsExpl.class,"wid",improveWordsList.get(i).getWid());

                        if(improveWordsExplList!=null && improveWordsExplList.size()>0) {
                            improveWordsList.get(i).setExpl(improveWordsExplList);
                        }
                    }

                    // Writing the snapshot here means the next launch takes the parse-only branch
                    // below.
                    String part1_data = JSON.toJSONString(improveWordsList);
                    SharedUtils.putImproveWordsPart1Data(ImproveWordsPart1Activity.this,part1_data);

                    initData(improveWordsList);
                }
            }else{
                // The snapshot already contains explanations because it is always serialized after
                // they are attached.
                improveWordsList = JSON.parseArray(words_part1_data, ImproveWords.class);
                initData(improveWordsList);
            }
        }

    }

    //初始化视图
    public void initData(final List<ImproveWords> improveWordsList){

        //获取词汇课前进度
        String postionstr = SharedUtils.getImproveWordsPart1Postion(ImproveWordsPart1Activity.this);

        // The stored value is the index of the last word the user advanced from with the next
        // button, and -1 means a fresh start. parseInt throws if the stored text is not numeric.
        int postionint = Integer.parseInt(postionstr);

        // The adapter keeps the same list reference as improveWordsList.
        wordsVPAdapter = new WordsVPAdapter(getApplicationContext(),improveWordsList);

        main_vp.setAdapter(wordsVPAdapter);

        // The listener is attached before setCurrentItem so that selecting the restored page also
        // updates words_item and the label.
        main_vp.setOnPageChangeListener(new MyPageChangeListener());

        // Resumes one page after the saved index. With 10 words and saved 3, the pager goes to
        // index 4 and the label reads "5/10". With saved 9, which is the last index, the label
        // reads "10/10" rather than "11/10".
        if(postionint==-1) {
            page_tv.setText("1/" + improveWordsList.size());
        }else if(postionint==improveWordsList.size()-1){
            main_vp.setCurrentItem(postionint+1);
            page_tv.setText((postionint + 1) + "/" + improveWordsList.size());
        }else{
            main_vp.setCurrentItem(postionint+1);
            page_tv.setText((postionint + 2) + "/" + improveWordsList.size());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_words_p1;
    }

    @Override
    protected void initParams() {

    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View view){
        switch (view.getId()){
            case R.id.cancel_ll:
                if(mediaPlayer!=null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }
                if(fileInputStream!=null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(asyncFileLoader!=null) {
                    asyncFileLoader.cancelAllTasks();
                }
                finish();
                break;
        }
    }

    //获取提分任务
    void startTask(){

        // The dialog field comes from BaseActivity and is dismissed in the failure callback and in
        // each success branch.
        dialog = showWaitDialog("加载中",true,null);

        // The request is signed with r, date and a passwordCode computed by HttpUtils.MakeCode
        // from both. submitFilterWord uses the same scheme.
        unionid= SharedUtils.getWXUnionid(getApplicationContext());

        RequestParams params = new RequestParams();

        params.addBodyParameter("unionid",unionid);
        params.addBodyParameter("func","startTask");

        // Math.random() is in [0,1), so r ranges from 0 to 999.
        int r = (int)(Math.random()*1000);
        params.addBodyParameter("r",""+r);

        Long date = System.currentTimeMillis();

        params.addBodyParameter("date",""+date);
        params.addBodyParameter("passwordCode",HttpUtils.MakeCode(r,date));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,"http://api.vocab-service.example/voc.php?",params,new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                //请求失败回调
                dialog.dismiss();
                ToastMaker.showShortToast("加载数据失败！");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                //下载进度回调
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("-----获取提分任务-----",JSON.parseObject(responseInfo.result).toString());

                // A flag of -1 marks a server-side error whose message is in err, shown as a
                // toast.
                if(JSON.parseObject(responseInfo.result).get("flag")==Integer.valueOf(-1)){
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();
                    return;
                }else {
                    dialog.dismiss();

                    // With no tag, the failure toast is shown. Tag "1" delivers new words; tag "2"
                    // delivers past-exam data and skips this screen.
                    if (JSON.parseObject(responseInfo.result).get("tag")!=null){

                        if(JSON.parseObject(responseInfo.result).get("tag").toString().equals("1")) {
                            //获取新词汇
                            String data = JSON.parseObject(responseInfo.result).get("data").toString();
                            //获取任务完成量
                            String inf = JSON.parseObject(responseInfo.result).get("taskData").toString();

                            if(inf!=null && !inf.equals("")){
                                SharedUtils.putImproveWordsTaskinfo(getApplicationContext(),inf);
                            }

                            // "[]" is an empty JSON array and counts as no data.
                            if (data != null && !data.equals("") && !data.equals("[]")) {
                                improveWordsList = JSON.parseArray(data,ImproveWords.class);
                                if(improveWordsList!=null && improveWordsList.size()>0) {
                                    //保存到本地数据库
                                    LocalApplication.getInstance().dbHelper.drop(ImproveWords.class);
                                    LocalApplication.getInstance().dbHelper.drop(ImproveWordsExpl.class);
                                    // If the word batch fails to save, nothing else happens: no
                                    // snapshot, no pager and no toast.
                                    boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveWordsList);
                                    if (if_save) {

                                        improveWordsExplList = new ArrayList<ImproveWordsExpl>();

                                        // Flattens the explanations of every word into one list
                                        // for a single batch save, skipping words whose expl is
                                        // null.
                                        for(int i=0;i<improveWordsList.size();i++){
                                            if (improveWordsList.get(i).getExpl()!=null)
                                                improveWordsExplList.addAll(improveWordsList.get(i).getExpl());
                                        }

                                        if(improveWordsExplList.size()>0)
                                            LocalApplication.getInstance().dbHelper.saveAll(improveWordsExplList);//保存解析

                                        // The snapshot is written after the database save, so both
                                        // sources hold the same batch.
                                        String part1_data = JSON.toJSONString(improveWordsList);
                                        SharedUtils.putImproveWordsPart1Data(ImproveWordsPart1Activity.this,part1_data);

                                        initData(improveWordsList);
                                    }
                                }
                            }else{
                                ToastMaker.showShortToast("加载数据失败！");
                            }
                        }else if (JSON.parseObject(responseInfo.result).get("tag").toString().equals("2")){
                            //获取历年真题
                            if(JSON.parseObject(responseInfo.result).get("taskData")!=null){
                                //获取任务完成量
                                String inf = JSON.parseObject(responseInfo.result).get("taskData").toString();

                                if(inf!=null && !inf.equals("")){
                                    SharedUtils.putImproveWordsTaskinfo(getApplicationContext(),inf);
                                }
                            }

                            String data = JSON.parseObject(responseInfo.result).get("data").toString();

                            if (data != null && !data.equals("") && !data.equals("[]")) {

                                // Past-exam rows are saved without dropping the table first,
                                // unlike the word tables above.
                                List<ImproveWordsOldExam> improveWordsOldExamList = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(),ImproveWordsOldExam.class);

                                boolean if_save = LocalApplication.getInstance().dbHelper.saveAll(improveWordsOldExamList);

                                if(!if_save){
                                    ToastMaker.showShortToast("加载数据失败！");
                                }else{

                                    //保存完毕，记录进程
                                    SharedUtils.putImproveWordsProcess(ImproveWordsPart1Activity.this,"5");

                                    Intent intent = new Intent(ImproveWordsPart1Activity.this,ImproveWordsPart3Activity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            }else{
                                ToastMaker.showShortToast("加载数据失败！");
                            }
                        }

                    } else{
                        ToastMaker.showShortToast("加载数据失败！");
                    }
                }
            }
        });
    }

    //放入烤箱
    void submitFilterWord(String wid){

        // Submission is refused once five succeeded in this visit. See RKX_NUM.
        if(RKX_NUM>4){
            ToastMaker.showLongToast("亲爱的同学不能再扔了，还是仔细学习下吧");
        }else {

            unionid=SharedUtils.getWXUnionid(getApplicationContext());

            RequestParams params = new RequestParams();
            params.addBodyParameter("func", "submitFilterWord");
            params.addBodyParameter("unionid", unionid);
            // The wid argument is the word reported to the server. After a successful response,
            // the local removal uses the word at words_item.
            params.addBodyParameter("wid", wid);

            int r = (int) (Math.random() * 1000);
            params.addBodyParameter("r", "" + r);

            Long date = System.currentTimeMillis();
            params.addBodyParameter("date", "" + date);
            params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));

            LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.vocab-service.example/voc.php?", params, new RequestCallBack<String>() {

                // Network failures are silent: no toast, and the counter stays the same.
                @Override
                public void onFailure(HttpException e, String s) {
                    //请求失败回调
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    //下载进度回调
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    if (JSON.parseObject(responseInfo.result).get("flag") == Integer.valueOf(-1)) {
                        ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    } else {
                        // The counter grows only on a non-error response.
                        RKX_NUM = RKX_NUM + 1;
                        // The row is deleted from the database and the item is removed from the
                        // shared list. The snapshot is then rewritten even if the database delete
                        // fails, but the pager refresh below happens only if it succeeded.
                        boolean if_del = LocalApplication.getInstance().dbHelper.deleteCriteria(ImproveWords.class, "wid", improveWordsList.get(words_item).getWid());
                        improveWordsList.remove(words_item);

                        String data = JSON.toJSONString(improveWordsList);
                        //记录词汇课前数据
                        SharedUtils.putImproveWordsPart1Data(ImproveWordsPart1Activity.this,data);

                        if (if_del) {

                            // After removal, an index equal to the new size means the removed word
                            // was the last one. For example, removing index 4 of 5 leaves size 4,
                            // so stage "2" is stored and the tips screen opens. Removing index 2
                            // of 5 keeps index 2, which now holds the next word, and the label
                            // reads "3/4".
                            if(words_item==improveWordsList.size()){
                                //记录进程
                                SharedUtils.putImproveWordsProcess(ImproveWordsPart1Activity.this,"2");

                                Intent intent = new Intent(ImproveWordsPart1Activity.this, ImproveWordsTips2Activity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                page_tv.setText((words_item + 1) + "/" + improveWordsList.size());
                                // getItemPosition returns POSITION_NONE, so this notify rebuilds
                                // every page from the shortened list.
                                wordsVPAdapter.notifyDataSetChanged();
                                main_vp.setCurrentItem(words_item);
                            }
                        }
                    }
                }
            });
        }
    }

    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Cleans up before finishing, the same as the cancel button. super is not called; finish()
        // closes the screen directly.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if(fileInputStream!=null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(asyncFileLoader!=null) {
            asyncFileLoader.cancelAllTasks();
        }
        finish();
    }



    /**
     * Builds one page per word in datas. Nothing is cached; each instantiateItem call inflates and
     * fills a new view, and destroyItem removes it.
     */
    class WordsVPAdapter extends PagerAdapter {

        private List<ImproveWords> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public WordsVPAdapter(Context context, List<ImproveWords> improveWordsList) {
            this.datas = improveWordsList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps in another list and rebuilds the pages, because getItemPosition forces recreation.
         */
        public void refreshDatas(List<ImproveWords> improveWordsList) {
            this.datas = improveWordsList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and added to the container at the end of this method.
            View layout = layoutInflater.inflate(R.layout.item_improve_words_p1, null);
            final LinearLayout explain_ll = (LinearLayout)layout.findViewById(R.id.explain_ll);
            final LinearLayout examples_ll = (LinearLayout)layout.findViewById(R.id.examples_ll);
            final LinearLayout main_ll = (LinearLayout)layout.findViewById(R.id.main_ll);
            final LinearLayout button_tab_ll = (LinearLayout)layout.findViewById(R.id.button_tab_ll);
            final LinearLayout button_tab2_ll = (LinearLayout)layout.findViewById(R.id.button_tab2_ll);

            final Button bt1 = (Button)layout.findViewById(R.id.bt1);
            final Button bt2 = (Button)layout.findViewById(R.id.bt2);
            final Button bt3 = (Button)layout.findViewById(R.id.bt3);
            final Button bt4 = (Button)layout.findViewById(R.id.bt4);//放入烤箱
            final Button bt5 = (Button)layout.findViewById(R.id.bt5);
            final Button bt6 = (Button)layout.findViewById(R.id.bt6);

            // Reveals the details area and switches to the second button row. bt2 and bt3 do the
            // same and also show bt5.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    main_ll.setVisibility(View.VISIBLE);
                    button_tab_ll.setVisibility(View.GONE);
                    button_tab2_ll.setVisibility(View.VISIBLE);
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    main_ll.setVisibility(View.VISIBLE);
                    button_tab_ll.setVisibility(View.GONE);
                    button_tab2_ll.setVisibility(View.VISIBLE);
                    bt5.setVisibility(View.VISIBLE);
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    main_ll.setVisibility(View.VISIBLE);
                    button_tab_ll.setVisibility(View.GONE);
                    button_tab2_ll.setVisibility(View.VISIBLE);
                    bt5.setVisibility(View.VISIBLE);
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    main_ll.setVisibility(View.VISIBLE);
                    button_tab_ll.setVisibility(View.GONE);
                    button_tab2_ll.setVisibility(View.VISIBLE);
                    bt5.setVisibility(View.VISIBLE);
                }
            });

            bt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // On first use the flag is not "1", so rengKX asks for confirmation and sets
                    // it. Later taps submit this page's word directly.
                    if(SharedUtils.getIfRKXShow(getApplicationContext()).equals("1")){
                        submitFilterWord(datas.get(position).getWid());
                    }else{
                        rengKX();
                    }
                }
            });

            bt5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(ImproveWordsPart1Activity.this,ImproveWordsAudioActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("word", datas.get(position).getWord());
                    // The audio screen gets the word and a full URL built from the fixed base path
                    // plus the word's audio_us file name.
                    bundle.putString("audio_us", "http://audio.word-source.example/word/wordaudious/" + datas.get(position).getAudio_us());
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });

            bt6.setOnClickListener(new View.OnClickListener() {//下一个
                @Override
                public void onClick(View arg0) {

                    // On the last index, stage "2" is stored and the tips screen opens instead of
                    // paging.
                    if(words_item==improveWordsList.size()-1){
                        //记录进程
                        SharedUtils.putImproveWordsProcess(ImproveWordsPart1Activity.this,"2");

                        Intent intent = new Intent(ImproveWordsPart1Activity.this, ImproveWordsTips2Activity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        //记录词汇课前进度
                        SharedUtils.putImproveWordsPart1Postion(ImproveWordsPart1Activity.this,""+words_item);
                        main_vp.setCurrentItem(words_item + 1);
                        page_tv.setText((words_item + 1) + "/" + improveWordsList.size());
                    }

                }
            });

            ImageView audio_play_iv = (ImageView)layout.findViewById(R.id.audio_play_iv);
            // Each page's icon gets its own listener bound to that icon and to its word's audio
            // file name.
            audio_play_iv.setOnClickListener(new MyAudioClickListener(audio_play_iv,datas.get(position).getAudio_us()));

            TextView t1 = (TextView) layout.findViewById(R.id.t1);
            TextView t2 = (TextView) layout.findViewById(R.id.t2);

            //单词与发音
            t1.setText(datas.get(position).getWord());
            // The phonetic line is set only when the value is not null, the text "null" or empty.
            // Otherwise t2 keeps its layout default.
            if(datas.get(position).getPron_us()!=null && !datas.get(position).getPron_us().equals("null") && !datas.get(position).getPron_us().equals(""))
            t2.setText("["+datas.get(position).getPron_us()+"]");

            FlowLayout layout1 = (FlowLayout) layout.findViewById(R.id.property_fl);

            // def_cn holds entries separated by "|". Each non-empty entry is shown with "##"
            // removed, and the text after the first "##" is saved as a WordsOption. For example,
            // "adj.##quick" is shown as "adj.quick" and saves the explain "quick".
            String[] def_cn_st = datas.get(position).getDef_cn().split("\\|");//汉字解释

            if(def_cn_st!=null && def_cn_st.length>0) {
                for (int i = 0; i < def_cn_st.length; i++) {

                    if(!def_cn_st[i].equals("")) {
                        View tv_layout = layoutInflater.inflate(R.layout.simple_text_item, null);

                        TextView textView2 = (TextView) tv_layout.findViewById(R.id.simple_tv);
                        textView2.setText(def_cn_st[i].replace("##", ""));
                        explain_ll.addView(tv_layout);

                        WordsOption wordsOption = new WordsOption();
                        wordsOption.setWid(datas.get(position).getWid());
                        wordsOption.setExplain(def_cn_st[i].split("##")[1]);
                        //保存到本地数据库
                        WordsOption wordsOption_local = LocalApplication.getInstance().dbHelper.searchOne(WordsOption.class, "explain", wordsOption.getExplain());
                        // A WordsOption is saved only when no row with the same explain text
                        // exists, and this check covers all words, not just the same wid.
                        if (wordsOption_local == null)
                            LocalApplication.getInstance().dbHelper.save(wordsOption);
                    }
                }
            }

            // Each explanation adds one example row with the English text above its Chinese
            // translation.
            if(datas.get(position).getExpl()!=null && datas.get(position).getExpl().size()>0) {
                for(int i=0;i<datas.get(position).getExpl().size();i++){

                    View expl_simple_layout = layoutInflater.inflate(R.layout.simple_text_item2, null);
                    TextView expl_tv1 = (TextView)expl_simple_layout.findViewById(R.id.expl_tv1);
                    TextView expl_tv2 = (TextView)expl_simple_layout.findViewById(R.id.expl_tv2);

                    expl_tv1.setText(datas.get(position).getExpl().get(i).getExpl_en());
                    expl_tv2.setText(datas.get(position).getExpl().get(i).getExpl_cn());

                    examples_ll.addView(expl_simple_layout);
                }
            }



            // Difficulty is parsed as a whole number, so the RatingBar always shows full stars.
            if(datas.get(position).getStar()!=null){
                //难度
                int star = Integer.parseInt(datas.get(position).getStar());
                RatingBar ratingbar = (RatingBar)layout.findViewById(R.id.ratingbar);
                ratingbar.setRating(star);
            }

            ((ViewPager) container).addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged. Without it, pages would show removed words.
            return PagerAdapter.POSITION_NONE;
        }

        class MyAudioClickListener implements View.OnClickListener {
            private ImageView imageView;
            private String words_pron;

            public MyAudioClickListener(ImageView imageView, String words_pron) {
                this.imageView = imageView;
                this.words_pron = words_pron;
            }

            @Override
            public void onClick(View view) {
                // Taps are ignored while a clip plays. The loader is created on the first tap and
                // reused. Each load gets a new handler bound to the tapped icon, so the right icon
                // is highlighted.
                if (!mPlayState) {
                    String url = "http://audio.word-source.example/word/wordaudious/"+words_pron;
                    if (asyncFileLoader == null) {
                        asyncFileLoader = AsyncFileLoader.getInstance(getApplicationContext());
                        asyncFileLoader.loadFiles(url, new MyLoadHandler(imageView));
                    } else {
                        asyncFileLoader.loadFiles(url, new MyLoadHandler(imageView));
                    }
                }
            }
        }
    }

    /**
     * Keeps words_item and the page label in step with swipes, and scrolls the content back to the
     * top so each word starts at its header.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            words_item =arg0;
            page_tv.setText((arg0 + 1) + "/" + improveWordsList.size());
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Receives the loader's result: what 0 means the file is ready with its stream in obj; any
     * other value shows a failure toast.
     */
    class MyLoadHandler extends Handler {

        private ImageView imageview;

        public MyLoadHandler(ImageView imageview) {
            this.imageview = imageview;
        }

        /**
         * Built this way, imageview stays null.
         */
        public MyLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //1,获取到 FileInputStream
                fileInputStream = (FileInputStream) msg.obj;
                //2,判断mediaPlayer 是不是已经创建过
                if (mediaPlayer == null) {
                    //2.1,如果没有创建过，则new 一下
                    mediaPlayer = new MediaPlayer();
                    // On an error the player is reset. Returning false makes MediaPlayer also call
                    // the completion listener, which releases it.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mediaPlayer.reset();
                            return false;
                        }
                    });
                } else {
                    // A reused player is reset to the idle state, as setDataSource requires.
                    mediaPlayer.reset();
                }
                try {
                    Log.e("bbbbbbbbbbbbbb",fileInputStream.getFD().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //3,设置 audiostreamoType 为 AUDIO_SRTEAM_MUSIC
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The data source comes from the stream's file descriptor and is prepared
                // asynchronously. Playback starts only in onPrepared.
                try {
                    //4,MediaPlayer 设置数据源
                    mediaPlayer.setDataSource(fileInputStream.getFD());//针对以上操作，必须设置捕获异常和reset
                    //5,异步缓存
                    mediaPlayer.prepareAsync();
                    //6,设置 OnPrepared 事件，当准备完毕时，则开始播放音乐
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts, the icon shows as selected, and further taps are
                            // blocked until completion.
                            mediaPlayer.start();
                            mPlayState = true;
                            imageview.setSelected(true);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On completion the stream is closed, the icon is cleared and the
                            // player is released to null, so the next tap builds a new player.
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            imageview.setSelected(false);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer=null;
                            mPlayState = false;
                        }
                    });
                } catch (IOException e) {
                    // If loading fails, the stream is closed and a toast is shown. mPlayState
                    // stays false, so the user can tap again.
                    e.printStackTrace();
                    try {
                        fileInputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    ToastMaker.showShortToast("加载语音失败");
                }
            }else {
                ToastMaker.showShortToast("加载语音失败");
            }
        }
    }

    //是否显示人扔了吧
    void rengKX(){

        // The confirm action stores the flag before submitting, so the dialog is not shown again
        // even if the request then fails. It submits the word at words_item.
        BaseDialog.getDialog(ImproveWordsPart1Activity.this, "放入烤箱后该单词将不会在以后的环节出现，请确认", null, null, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //记录不显示人扔了吧
                SharedUtils.putIfIfRKXShow(getApplicationContext(),"1");
                //放入烤箱接口
                submitFilterWord(improveWordsList.get(words_item).getWid());
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
