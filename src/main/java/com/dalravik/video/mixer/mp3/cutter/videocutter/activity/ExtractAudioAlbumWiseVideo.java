/*
 * Lists the videos in one MediaStore bucket, named by the "Bucket name" extra, in a two-column
 * grid, and opens ExtractAudioActivity for the one the user picks. onCreate, when
 * CutterUtils.restartApp returns true, sets up the ad and buttons and starts AlbumVideoLoader on
 * the thread pool. The loader fills the static videoList from a newest-first query, with a
 * thumbnail lookup per video, then builds the adapter on the UI thread. ThumbnailLoader generates
 * a mini thumbnail for each listed item and refreshes the grid after each one. A result with
 * request code 1000 is passed back as this screen's own result.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.AlbumWiseVideoAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.VideoItem;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ExtractAudioAlbumWiseVideo extends AppCompatActivity implements AlbumWiseVideoAdapter.OnVideoSelectedListener {

    String bucketName;
    int selectedPosition;
    private AudioToVideoEditorApplication application;
    private ScreenSize screenSize;
    RecyclerView recyclerView;
    private ImageView moreAppButton, backButton;

    /**
     * Static, so a new instance of this screen replaces the list that the loaders and
     * onVideoSelected read.
     */
    static ArrayList<VideoItem> videoList;
    ThumbnailLoader thumbnailLoader;
    AlbumWiseVideoAdapter videoAdapter;
    private ImageView shareButton;
    private AdView adView;
    public static Activity instance;
    static String currentVideoPath;

    @Override
    public void onVideoSelected(String path, int position) {

        // The path comes from videoList at the given position; the path argument is not read.
        currentVideoPath = videoList.get(position).getPath();
        selectedPosition = position;

        // Earlier gallery and extraction screens still held in their static currentActivity fields
        // are finished, so the new ExtractAudioActivity takes their place instead of stacking on
        // top of them.
        if (ExtractAudioGallery.currentActivity != null) {
            ExtractAudioGallery.currentActivity.finish();
        }

        if (ExtractAudioActivity.currentActivity != null) {
            ExtractAudioActivity.currentActivity.finish();
        }

        Intent intent = new Intent(this, ExtractAudioActivity.class);
        intent.putExtra("videopath", currentVideoPath);
        intent.putExtra("position", position);
        this.startActivity(intent);
        // This screen closes too, so leaving the extractor does not return to the grid.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    class ThumbnailLoader extends AsyncTask<Void, Void, Void> {
        Bitmap thumbnail;

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            videoAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each MINI_KIND thumbnail is looked up by the item's MediaStore id on the background
            // thread and stored on that item; publishProgress then triggers a full grid refresh on
            // the UI thread.
            for (int i = 0; i < videoList.size(); i++) {

                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(),
                        videoList.get(i).getId(),
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                videoList.get(i).setThumbnail(thumbnail);
                this.publishProgress();
            }

            return null;
        }

    }

    public class AlbumVideoLoader extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            // The returned String is always null; populateGrid reads the static videoList instead.
            return loadVideos(params);

        }

        @Override
        protected void onPostExecute(String s) {
            populateGrid(s);
        }

        protected String loadVideos(String... params) {

            Cursor cursor;
            String[] thumbColumn = {MediaStore.Video.Thumbnails.DATA};
            try {
                // The selection matches the bucket display name exactly against the bucketName
                // extra.
                String selections = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";

                Uri.parse(new File(bucketName).getAbsolutePath());
                videoList = new ArrayList<VideoItem>();
                Uri allvideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATA};

                // DATE_TAKEN DESC puts the newest videos first.
                cursor = getContentResolver().query(allvideosuri, projection, selections, new String[]{bucketName},
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");

                // A null or empty cursor leaves videoList empty, so the grid shows nothing.
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        // One extra query per video fetches its thumbnail row by VIDEO_ID. That
                        // cursor is closed right after the VideoItem constructor returns, so
                        // anything taken from it must be read during construction.
                        Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                thumbColumn, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)))}, null);

                        videoList.add(new VideoItem(cursor, thumbCursor, ExtractAudioAlbumWiseVideo.this));

                        thumbCursor.close();
                    }

                    while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(ExtractAudioAlbumWiseVideo.this);
                progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void populateGrid(String results) {
            try {
                progressDialog.cancel();
                progressDialog.cancel();
                // The adapter is built only after loading, with this activity as its selection
                // listener.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                videoAdapter = new AlbumWiseVideoAdapter(getApplicationContext(), videoList, application, ExtractAudioAlbumWiseVideo.this);
                recyclerView.addItemDecoration(new CutterUtils.GridSpacingDecoration());
                recyclerView.setAdapter(videoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);

        instance = this;
        // All setup runs only when CutterUtils.restartApp returns true; otherwise the layout is
        // shown with nothing loaded.
        if (CutterUtils.restartApp(instance)) {

            CutterUtils.updateMoreAppVisibility(instance, moreAppButton, shareButton);

            CutterUtils.loadBannerAd(instance, adView);

            CutterUtils.setupShareButton(instance, shareButton);
            CutterUtils.setupMoreAppButton(instance, moreAppButton);

            application = (AudioToVideoEditorApplication) getApplication();
            screenSize = application.getScreenSize();

            recyclerView = findViewById(R.id.album_wise_images_gridview);
            backButton = findViewById(R.id.ibtn_back);

            thumbnailLoader = new ThumbnailLoader();
            // The launching intent must carry extras with a "Bucket name" string.
            bucketName = getIntent().getExtras().getString("Bucket name");
            videoList = new ArrayList<>();
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the query run without waiting
            // behind other AsyncTasks on the default serial executor.
            new AlbumVideoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 with RESULT_OK is handled: its "path" extra is passed up as this
        // screen's result and the screen closes. Any other result is ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent in = new Intent();
            in.putExtra("path", path);
            setResult(RESULT_OK, in);
            finish();
        }
    }

}
