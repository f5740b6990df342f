/*
 * Plays a video from the url extra in a VideoView and shows the title and time extras. Without any
 * extras, nothing is shown or played; without a url, only the texts are filled. Playback is
 * stopped in onDestroy, and the close button finishes the activity.
 */
package com.brineria.kaouyu.activity.mokao;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

/**
 * 微课播放：播放 WeikeFragment 传入的 url，显示标题 title 和时长 time
 */
public class FilmPlayOnActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;//标题
    @ViewInject(R.id.time_tv)
    private TextView time_tv;//时长
    @ViewInject(R.id.video_view)
    private VideoView video_view;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_film_play;
    }

    @Override
    protected void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        title_tv.setText(bundle.getString("title"));
        time_tv.setText(bundle.getString("time"));
        String url = bundle.getString("url");
        if (url != null) {
            video_view.setVideoURI(Uri.parse(url));
            // start may be called before the video is prepared; VideoView begins playback once the
            // source is ready.
            video_view.start();
        }
    }

    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, so video playback ends with the screen.
        video_view.stopPlayback();
        super.onDestroy();
    }
}
