/*
 * Shows a toolbar titled with the OutputFiles string and up navigation, plus two buttons: one
 * opens MyVideoList and the other MyAudioList.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

public class SavedAudioVideoFolderActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    Button videoButton;
    Button audioButton;
    Toolbar toolbar;

    /**
     * Starts the video list on top of this screen without finishing it, so back returns here.
     */
    class OpenVideoListListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SavedAudioVideoFolderActivity.this.startActivity(new Intent(SavedAudioVideoFolderActivity.this, MyVideoList.class));
        }
    }

    /**
     * Same as above for the audio list.
     */
    class OpenAudioListListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SavedAudioVideoFolderActivity.this.startActivity(new Intent(SavedAudioVideoFolderActivity.this, MyAudioList.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_audiovideo_folder);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(getResources().getString(R.string.OutputFiles));
        // The toolbar is installed as the action bar first, so getSupportActionBar below returns
        // it and can show the up arrow.
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.progressDialog = new ProgressDialog(this);
        this.videoButton = (Button) findViewById(R.id.button_video);
        this.audioButton = (Button) findViewById(R.id.button_audio);
        this.videoButton.setOnClickListener(new OpenVideoListListener());
        this.audioButton.setOnClickListener(new OpenAudioListListener());
    }
}
