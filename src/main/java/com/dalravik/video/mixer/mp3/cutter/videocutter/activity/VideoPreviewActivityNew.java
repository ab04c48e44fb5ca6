/*
 * Opens the activity_video_preview_new layout and plays the path from the intent's "filePath"
 * extra in its VideoView straight away, with a MediaController giving play, pause and seek
 * controls.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

/**
 * Plays the video file given in extra "filePath".
 */
public class VideoPreviewActivityNew extends AppCompatActivity {
    boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_new);
        flag = getIntent().getBooleanExtra("flag", false);
        VideoView videoView = (VideoView) findViewById(R.id.video_preview);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("filePath"));
        // start() may come before the video is prepared; VideoView begins playback once
        // preparation finishes.
        videoView.start();
    }
}
