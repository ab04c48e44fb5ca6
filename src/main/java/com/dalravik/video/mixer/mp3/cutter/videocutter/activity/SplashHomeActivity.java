/*
 * Launch screen that shows the splash layout, waits one second on the main thread, then starts
 * MainActivity and finishes itself, so Back from MainActivity does not come back here.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

/**
 * Launcher: shows the app name for a second, then opens MainActivity and finishes.
 */
public class SplashHomeActivity extends AppCompatActivity {
    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public static Activity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_home);
        activityInstance = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashHomeActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }
}
