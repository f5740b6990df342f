/*
 * Runs the second word stage as a paged quiz in which each page shows a word, its pronunciation
 * and up to four explanation options, and the first option tapped is judged right or wrong before
 * the pager moves on. The word list is restored from preferences when one is saved there;
 * otherwise it is read from the database and saved as JSON. The pager adapter shares that list, so
 * a wrong answer that re-queues a word also adds a page. Option lists stay index-aligned with the
 * words, and answering the final page opens ImproveWordsTips3Activity.
 */
package com.brineria.kaouyu.activity.improve;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.cache.AsyncFileLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ImproveWords;
import com.brineria.kaouyu.entity.WordsOption;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ImproveWordsPart2Activity extends BaseActivity
{
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.page_tv)
    private TextView page_tv;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;

    private String unionid;

    private WordsVPAdapter wordsVPAdapter;
    private MyWordsAnswerAdaper myWordsAnswerAdaper;
    /**
     * Answer options per page, kept index-aligned with improveWordsList: entry i holds the options
     * for word i, and a wrong answer appends to both lists together.
     */
    private List<List<WordsOption>> wordsOptionList;
    /**
     * Set once the last page is answered, so the queued advance to a following page is skipped
     * while the activity finishes.
     */
    Boolean if_over = false;
    /**
     * Words in quiz order; this same list object is handed to the pager adapter, so re-queued
     * words become extra pages once the adapter is notified.
     */
    private List<ImproveWords> improveWordsList = null;
    /**
     * True after an option on the current page is tapped, blocking further answers until
     * delayHander clears it while advancing.
     */
    private Boolean if_click = false;
    /**
     * Goes false on the first wrong answer and is not set back to true in this class, so from then
     * on every advance refreshes the pager.
     */
    private Boolean if_right = true;
    /**
     * Index of the visible page, updated by the page-change listener and read when an answer is
     * judged and when the position is saved.
     */
    private int words_item;
    private MediaPlayer mediaPlayer;
    /**
     * Stream of the downloaded clip currently handed to mediaPlayer; it is closed when replaced,
     * when playback completes, and on pause, cancel or back.
     */
    private FileInputStream fileInputStream;
    private boolean mPlayState;
    /**
     * Created lazily on the first audio tap and then reused; cancel and back cancel its pending
     * tasks.
     */
    private AsyncFileLoader asyncFileLoader;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_improve_words_p2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only stage marker "3" builds the quiz; with any other value no adapter is set and the
        // pager stays empty.
        if (SharedUtils.getImproveWordsProcess(this).equals("3"))
        {
            String improve_words_part2_data = SharedUtils.getImproveWordsPart2Data(this);
            // A null value or the placeholder written by the tips screens means there is no saved
            // session, so the whole ImproveWords table is read and cached as JSON for later
            // resumes.
            if (improve_words_part2_data != null && !improve_words_part2_data.equals("暂无信息"))
            {
                improveWordsList = JSON.parseArray(improve_words_part2_data, ImproveWords.class);
            } else
            {
                improveWordsList = LocalApplication.getInstance().dbHelper.search(ImproveWords.class);
                String data = JSON.toJSONString(improveWordsList);
                SharedUtils.putImproveWordsPart2Data(this, data);
            }
            if (improveWordsList != null && improveWordsList.size() > 0)
            {
                wordsOptionList = new ArrayList<List<WordsOption>>();
                // Options are drawn fresh on every launch, even for a restored word list: three
                // random options belonging to other words plus one that shares this word's wid.
                for (int i = 0; i < improveWordsList.size(); i++)
                {
                    List<WordsOption> wordsOptions = LocalApplication.getInstance().dbHelper
                            .searchRandomDataWhere(WordsOption.class, "wid", "!=", improveWordsList.get(i).getWid(), 3);
                    List<WordsOption> wordsOptions2 = LocalApplication.getInstance().dbHelper
                            .searchRandomDataWhere(WordsOption.class, "wid", "=", improveWordsList.get(i).getWid(), 1);
                    wordsOptions.addAll(wordsOptions2);
                    // Sorting by numeric wid positions the correct option by its wid instead of
                    // always last; e.g. distractor wids 40, 7 and 22 with the word's own 15 end up
                    // ordered 7, 15, 22, 40, so the answer is B.
                    Collections.sort(wordsOptions, new ComparatorValues());
                    wordsOptionList.add(wordsOptions);
                }
                initData(improveWordsList);
            } else
                ToastMaker.showShortToast("数据初始化失败");

        }
    }


    @Override
    protected void initParams()
    {

    }

    /**
     * The saved position is the index of the last answered word, or -1 for none, and the pager
     * opens on the page after it; Integer.parseInt throws if the stored text isn't numeric.
     */
    public void initData(List<ImproveWords> improveWordsList){
        String postion = SharedUtils.getImproveWordsPart2Postion(this);
        int position = Integer.parseInt(postion);
        wordsVPAdapter = new WordsVPAdapter(getApplicationContext(), improveWordsList);
        main_vp.setAdapter(wordsVPAdapter);
        main_vp.setOnPageChangeListener(new MyPageChangeListener());
        // With 10 words: -1 stays on the first page showing "1/10"; a saved 3 opens index 4
        // showing "5/10"; a saved 9, the last index, asks for index 10, which ViewPager clamps to
        // its last page, showing "10/10".
        if(position==-1){
            page_tv.setText("1" + "/" + improveWordsList.size());
        }
       else if(position==improveWordsList.size() - 1){
            main_vp.setCurrentItem(position+1);
            page_tv.setText(position+1 + "/" + improveWordsList.size());
        }else{
            main_vp.setCurrentItem(position+1);
            page_tv.setText(position+2 + "/" + improveWordsList.size());
        }

    }

    /**
     * Cancel stops and releases any player, closes the clip stream and cancels pending downloads
     * before finishing, the same teardown as onBackPressed; the saved list and position stay in
     * preferences for resuming.
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View view)
    {

        switch (view.getId())
        {
            case R.id.cancel_ll:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (asyncFileLoader != null) {
                    asyncFileLoader.cancelAllTasks();
                }
                finish();
                break;

        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Kept in sync so that answer taps are judged against the word on the visible page.
            words_item = position;
            page_tv.setText(position + 1 + "/" + improveWordsList.size());
        }

    }

    /**
     * Builds one quiz page per word; because datas is the activity's improveWordsList, getCount
     * grows when wrong answers append words.
     */
    class WordsVPAdapter extends PagerAdapter
    {
        private LayoutInflater layoutInflater;
        private List<ImproveWords> datas;
        private Context context;


        public WordsVPAdapter(Context context, List<ImproveWords> datas)
        {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refreshDatas(List<ImproveWords> datas)
        {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }


        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position)
        {
            View layout = layoutInflater.inflate(R.layout.item_improve_words_p2, null);
            LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.explain_ll);
            LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.button_tab2_ll);
            ListView listView = (ListView) layout.findViewById(R.id.answer_content_lv);
            ImageView imageView = (ImageView) layout.findViewById(R.id.audio_play_iv);
            // Each page's audio icon gets its own listener carrying that word's audio file name,
            // which is appended to the media URL on tap.
            imageView.setOnClickListener(new MyAudioClickListener(imageView, datas.get(position).getAudio_us()));
            TextView t1 = (TextView) layout.findViewById(R.id.t1);
            TextView t2 = (TextView) layout.findViewById(R.id.t2);
            t1.setText(datas.get(position).getWord());
            // The pronunciation is shown in brackets only when it is not null, not empty and not
            // the literal text "null"; otherwise t2 stays blank.
            if (datas.get(position).getPron_us() != null && !datas.get(position).getPron_us().equals("null") && !datas.get(position).getPron_us().equals("")) {
                t2.setText("[" + datas.get(position).getPron_us() + "]");
            }

            // Options come from wordsOptionList at the same index as the word; the field is
            // overwritten by each page built, so it refers only to the latest page, while each
            // ListView keeps its own adapter.
            myWordsAnswerAdaper = new MyWordsAnswerAdaper(wordsOptionList.get(position), ImproveWordsPart2Activity.this);
            listView.setAdapter(myWordsAnswerAdaper);
            AppUtils.setListViewHeightBasedOnChildren(listView);
            // Answer taps are handled by the row layout listener set in
            // MyWordsAnswerAdaper.getView, so this listener has no work to do.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            ((ViewPager) container).addView(layout);

            return layout;
        }

        class MyAudioClickListener implements View.OnClickListener {
            private ImageView imageView;
            private String words_pron;

            public MyAudioClickListener(ImageView imageView, String words_pron) {
                this.imageView = imageView;
                this.words_pron = words_pron;
            }

            @Override
            public void onClick(View v) {
                // Ignores taps while a clip is playing; the flag is cleared when playback
                // completes or the screen pauses.
                if (!mPlayState) {
                    String url = "http://media.example/word/wordaudious/" + words_pron;
                    if (asyncFileLoader == null) {
                        asyncFileLoader = AsyncFileLoader.getInstance(getApplicationContext());
                        // The clip downloads asynchronously, and MyLoadHandler, created here on
                        // the main thread, receives the stream and plays it.
                        asyncFileLoader.loadFiles(url, new MyLoadHandler(imageView));
                    } else {
                        asyncFileLoader.loadFiles(url, new MyLoadHandler(imageView));
                    }
                }
            }

        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
         * pages come back with fresh, unselected option rows.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    }

    /**
     * Lists one page's options as rows labelled A to D and judges the first tap against the word
     * on the current page, recording the chosen row in isSelected.
     */
    class MyWordsAnswerAdaper extends SimpleBaseAdapter {
        /**
         * Selection state per row index; the constructor puts one false entry for each option, so
         * the unboxing get calls in the tap handler find a value for every row.
         */
        private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        public MyWordsAnswerAdaper(List<WordsOption> datas, Context context) {
            super(context, datas);
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    getIsSelected().put(i, false);
                }
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_listen_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                // The row index is stored on the text view so that the tap handler reads the row
                // that this recycled holder currently shows.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }

            // There are only four labels, so each page must have at most four options; the
            // three-plus-one draw in onCreate is meant to supply that number.
            final String[] ops = {"A", "B", "C", "D"};
            viewholder.rb.setText(ops[position]);
            viewholder.tv_name.setText(((WordsOption) datas.get(position)).getExplain());
            final Viewholder finalViewholder = viewholder;

            viewholder.item_listen_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("aaaaaaaaaaaaa", words_item + "---1111111");
                    // First tap on this page only: any earlier selection is cleared and then the
                    // tapped row is marked.
                    if (!if_click) {
                        for (int i = 0; i < datas.size(); i++) {
                            if (isSelected.get(i)) {
                                isSelected.put(i, false);
                            }
                        }
                        int pos = (Integer) viewholder.tv_name.getTag();
                        isSelected.put(pos, true);
                        // a wrong answer re-queues the word at the end of the list
                        if (!((WordsOption) datas.get(position)).getWid().equals(improveWordsList.get(words_item).getWid())) {
                            // Appending the same options list keeps entry i of wordsOptionList
                            // matched to word i, and persisting the grown list keeps the repeat in
                            // a resumed session.
                            improveWordsList.add(improveWordsList.get(words_item));
                            wordsOptionList.add(datas);
                            String data = JSON.toJSONString(improveWordsList);
                            SharedUtils.putImproveWordsPart2Data(ImproveWordsPart2Activity.this, data);
                            finalViewholder.rb.setBackgroundResource(R.drawable.listen_item_selector_red);
                            if_right = false;
                        } else {
                            finalViewholder.rb.setBackgroundResource(R.drawable.listen_item_selector);
                        }
                        viewholder.rb.setChecked(isSelected.get(position));

                        // The end test uses the size after any append, so a wrong answer on the
                        // last page advances to its repeat; e.g. with 10 words, a wrong tap on
                        // index 9 grows the list to 11 and advances, while a right tap finishes.
                        if (words_item == improveWordsList.size() - 1) {
                            if_over = true;
                            // Stage marker "4" records that this stage is done before the next
                            // tips screen opens.
                            SharedUtils.putImproveWordsProcess(ImproveWordsPart2Activity.this, "4");
                            Intent intent = new Intent(ImproveWordsPart2Activity.this, ImproveWordsTips3Activity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            if (!if_over) {
                                // The message is queued rather than handled now, so if_click is
                                // set to true below before delayHander runs and clears it for the
                                // next page.
                                delayHander.sendEmptyMessage(0);
                            }
                        }
                        if_click = true;

                    } else {
                        // Further taps on an already answered page also make the row unclickable.
                        viewholder.item_listen_ll.setFocusable(false);
                        viewholder.item_listen_ll.setClickable(false);
                        Log.e("aaaaaaaaaaaaa", words_item + "---22222");
                    }
                }
            });
            return convertView;
        }

        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout item_listen_ll;

            public Viewholder(View view) {
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                item_listen_ll = (LinearLayout) view.findViewById(R.id.item_listen_ll);
            }
        }
    }

    /**
     * Stops playback and frees the player when the screen leaves the foreground, and clears
     * mPlayState so that audio taps work again on return.
     */
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mPlayState = false;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs the cancel button's teardown in place of the default back handling and then finishes.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (asyncFileLoader != null) {
            asyncFileLoader.cancelAllTasks();
        }
        finish();
    }

    /**
     * Receives the loader's result for one audio icon: what 0 carries the downloaded clip as a
     * FileInputStream in obj, and any other value shows a failure toast.
     */
    class MyLoadHandler extends Handler {
        private ImageView imageview;

        public MyLoadHandler(ImageView imageview) {
            this.imageview = imageview;
        }

        public MyLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // An earlier stream that differs from the new one is closed before being replaced,
                // so only one clip stream stays open.
                if (fileInputStream != null && fileInputStream != msg.obj) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fileInputStream = (FileInputStream) msg.obj;
                // The player is created once and reset for each new clip, because setDataSource
                // requires a player in its idle state.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mediaPlayer.reset();
                            // Returning false tells MediaPlayer that the error was not handled, so
                            // it goes on to call the completion listener, which tears the player
                            // down.
                            return false;
                        }
                    });
                } else {
                    mediaPlayer.reset();
                }
                try {
                    Log.e("bbbbbbbbbbbbbb", "" + fileInputStream.getFD().toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // The clip is read through the stream's file descriptor, so the stream must
                    // stay open until playback ends; it is closed in the completion listener.
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            mPlayState = true;
                            // The icon's selected state shows that a clip is playing.
                            imageview.setSelected(true);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Everything is torn down after each clip, so the next tap builds a
                            // new player.
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            imageview.setSelected(false);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            mPlayState = false;
                        }
                    });
                } catch (IOException e1) {
                    // If the descriptor can't be read or the source can't be set, the stream is
                    // closed and a failure toast is shown.
                    e1.printStackTrace();
                    try {
                        fileInputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    ToastMaker.showShortToast("加载语音失败");
                }
            } else {
                ToastMaker.showShortToast("加载语音失败");
            }
        }
    }

    /**
     * Advances after an answer: it saves the answered index so a restart resumes at the next word,
     * unlocks taps, refreshes the pager after a wrong answer, then moves to the next page and
     * updates the counter's total.
     */
    private Handler delayHander = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                SharedUtils.putImproveWordsPart2Postion(ImproveWordsPart2Activity.this, words_item+"");
                if_click = false;
                if (!if_right) {
                    // Lets the pager pick up the words appended by wrong answers before it moves
                    // on.
                    wordsVPAdapter.notifyDataSetChanged();
                }
                main_vp.setCurrentItem(words_item+1);
                page_tv.setText(words_item+1 + "/" + improveWordsList.size());
            }
        }
    };

    /**
     * Orders options by wid read as an int, ascending; equal wids compare as 0, and a non-numeric
     * wid makes Integer.parseInt throw NumberFormatException.
     */
    public static final class ComparatorValues implements Comparator<WordsOption> {
        @Override
        public int compare(WordsOption object1, WordsOption object2) {
            int result = 0;
            if (Integer.parseInt(object1.getWid()) > Integer.parseInt(object2.getWid())) {
                result = 1;
            }
            if (Integer.parseInt(object1.getWid()) < Integer.parseInt(object2.getWid())) {
                result = -1;
            }
            return result;
        }
    }
}
