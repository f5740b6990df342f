/*
 * Wraps one MediaPlayer for listening audio. playUrl and playUrl2 both reset the player and
 * prepare the source synchronously before starting it. playUrl also starts a main-thread Handler
 * loop that, once a second, moves the attached SeekBar and writes elapsed and total seconds into
 * the TextView. The loop keeps running while audio plays or is paused through pause(), and ends
 * itself once neither holds. stop() cancels the loop and resets the player, and the updating flag
 * keeps at most one loop posted.
 */
package com.brineria.kaouyu.activity.listen;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * 听力音频播放：playUrl播放整篇音频并每秒刷新进度条和时间（已播秒数/总秒数(s)），
 * playUrl2播放小题音频。调用方可直接操作mediaPlayer（设置监听、seekTo等）
 */
public class Player {
    private static final String TAG = "Player";
    private static final long UPDATE_INTERVAL = 1000;

    /**
     * Public and shared with callers, which may add listeners or call seekTo on it directly.
     */
    public MediaPlayer mediaPlayer;
    private SeekBar skbProgress;
    private TextView timeView;
    private boolean paused = false;
    private boolean updating = false;
    /**
     * Bound to the main looper, so progress updates touch the views on the UI thread whichever
     * thread calls playUrl.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Player() {
        mediaPlayer = new MediaPlayer();
    }

    public void setSkbProgress(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    /**
     * 从头播放url（本地路径或网址），并刷新进度条和时间
     */
    public void playUrl(String url) {
        // The loop is posted only when start succeeded and no loop is running yet; a second
        // playUrl reuses the loop already running.
        if (prepareAndStart(url) && !updating) {
            updating = true;
            handler.post(updateProgress);
        }
    }

    /**
     * 从头播放url，不刷新进度条
     */
    public void playUrl2(String url) {
        prepareAndStart(url);
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Marks a user pause so the update loop keeps rescheduling instead of treating the
            // halted playback as finished.
            paused = true;
        }
    }

    /**
     * 停止播放并释放音源，之后仍可再次playUrl
     */
    public void stop() {
        handler.removeCallbacks(updateProgress);
        updating = false;
        paused = false;
        mediaPlayer.reset();
    }

    // 同步准备后马上开始；调用方随后设置的OnPreparedListener仍会收到回调
    private boolean prepareAndStart(String url) {
        // A new start clears any earlier pause state.
        paused = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "play " + url + " failed: " + e);
            return false;
        }
    }

    // 播放或暂停期间每秒刷新一次；播完后停止
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            boolean playing = mediaPlayer.isPlaying();
            if (playing) {
                paused = false;
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    if (skbProgress != null && !skbProgress.isPressed()) {
                        // Skipped while the bar is pressed, so a drag is not overwritten. The
                        // multiplication is widened to long: max 1000 times position 3,000,000 ms
                        // would overflow int. Example: max 100, position 30000 and duration 120000
                        // give progress 25.
                        skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
                    }
                    if (timeView != null) {
                        // Whole seconds come from integer division; for example, position 65500
                        // and duration 180000 show "65/180(s)".
                        timeView.setText(position / 1000 + "/" + duration / 1000 + "(s)");
                    }
                }
            }
            if (playing || paused) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            } else {
                // Playback has ended or never started, so the flag is cleared and the next playUrl
                // can post a fresh loop.
                updating = false;
            }
        }
    };
}
