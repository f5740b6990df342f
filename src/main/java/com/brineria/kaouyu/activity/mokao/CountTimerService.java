/*
 * Counts down from TOTAL_SECONDS on the main looper and reports each remaining second to a Handler
 * kept in a static field. setHandler must be called before the service starts, or the messages go
 * nowhere. The tick Runnable reposts itself every second until the count reaches zero.
 * onStartCommand restarts the count, and onDestroy removes pending ticks.
 */
package com.brineria.kaouyu.activity.mokao;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * 模考计时服务：从 10000 秒倒数，每秒向 setHandler 给的 Handler 发一条
 * what=RegisterCodeTimer.IN_RUNNING（1001）、obj=剩余秒数 的消息，
 * 开始时先发一条（剩余 10000 秒），倒数到 0 时发 RegisterCodeTimer.END_RUNNING。
 * stopService 停止计时。
 */
public class CountTimerService extends Service {
    /** 总秒数，界面用 10000 - 剩余秒数 得到已用时间 */
    private static final int TOTAL_SECONDS = 10000;

    /**
     * Static, so it outlives any one service instance and stays set until replaced; while it is
     * null, send does nothing.
     */
    private static Handler mHandler;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private int remain;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements first: the start message carries 10000, the first tick sends 9999, and
            // the tick that reaches 0 sends END_RUNNING instead of IN_RUNNING.
            remain--;
            if (remain > 0) {
                send(RegisterCodeTimer.IN_RUNNING, remain);
                timerHandler.postDelayed(this, 1000);
            } else {
                send(RegisterCodeTimer.END_RUNNING, 0);
            }
        }
    };

    /** 在 startService 之前设置接收计时消息的 Handler */
    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 每次 startService 都从头开始计时
        timerHandler.removeCallbacks(tick);
        remain = TOTAL_SECONDS;
        send(RegisterCodeTimer.IN_RUNNING, remain);
        timerHandler.postDelayed(tick, 1000);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service, so
        // the countdown does not resume on its own.
        return START_NOT_STICKY;
    }

    private void send(int what, int seconds) {
        if (mHandler != null) {
            // obtainMessage boxes seconds into an Integer stored in obj.
            Message msg = mHandler.obtainMessage(what, seconds);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        timerHandler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
