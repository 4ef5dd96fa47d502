package com.velnerel.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velnerel.R;
import com.velnerel.etc.VideoFactory;
import com.velnerel.widget.VideoWebView;

/**
 * Plays the video whose page URL is the intent's data, full screen
 */
public class VideoViewerActivity extends Activity {
    private VideoWebView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);

        video = (VideoWebView) findViewById(R.id.webview_video);
        video.setVideo(VideoFactory.with(getIntent().getDataString()));
    }

    @Override
    protected void onDestroy() {
        video.reset();
        super.onDestroy();
    }
}
