/*
 * Shows one word and plays its US pronunciation, using the word and audio_us Intent extras.
 * Playback starts as soon as initParams runs and again on every press of the play button. Each
 * play releases the previous MediaPlayer and prepares a new one asynchronously, starting it from
 * the prepared callback. onDestroy releases whatever player is left.
 */
package com.brineria.kaouyu.activity.improve;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.view.ToastMaker;

/**
 * 单词跟读：显示单词 word，播放美式发音 audio_us（由 ImproveWordsPart1Activity 传入）
 */
public class ImproveWordsAudioActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//顶部返回键
    @ViewInject(R.id.word_tv)
    private TextView word_tv;//单词
    @ViewInject(R.id.play_bt)
    private Button play_bt;//播放发音

    private String audio_us;
    /**
     * Holds at most one player. It is null when none exists, and releasePlayer relies on that to
     * skip the release.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_improve_words_audio;
    }

    @Override
    protected void initParams() {
        word_tv.setText(getIntent().getStringExtra("word"));
        audio_us = getIntent().getStringExtra("audio_us");
        playAudio();
    }

    @OnClick({R.id.cancel_ll, R.id.play_bt})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.play_bt:
                playAudio();
                break;
            default:
                break;
        }
    }

    /**
     * 从头播放发音，上一次的播放先释放
     */
    private void playAudio() {
        // Releasing first stops any sound still playing, so repeated presses restart from the
        // beginning instead of overlapping.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audio_us);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once and does not block the UI thread; the sound starts
            // later, in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ToastMaker.showShortToast("发音加载失败");
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, so the player does not outlive the screen.
        releasePlayer();
        super.onDestroy();
    }
}
