/*
 * Lists the videos of one MediaStore bucket as a two-column grid and opens the cutter screen for
 * the one tapped. onCreate reads the bucket name from the "Bucket name" extra and starts
 * VideoLoadTask on the thread pool. Its background step fills the static videoList with that
 * bucket's videos, newest first, and its post step builds the adapter with this activity as the
 * selection listener. onVideoSelected finishes any open cutter and gallery screens through their
 * static activity fields, then starts VideoCutterActivity with the chosen path and position and
 * closes itself.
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

public class VideoCutterAlbumWiseVideo extends AppCompatActivity implements AlbumWiseVideoAdapter.OnVideoSelectedListener {

    /**
     * Latest created instance, set in onCreate; kept static so it can be reached without a
     * reference, the same way this class reaches the two other screens' activity fields.
     */
    public static Activity activity;
    static String videoPath;
    /**
     * Shared by VideoLoadTask, which replaces and fills it, the adapter built in onVideosLoaded,
     * and ThumbnailTask, which writes thumbnails into its items.
     */
    static ArrayList<VideoItem> videoList;
    RecyclerView albumGrid;
    String bucketName;
    int position;

    private ScreenSize screenSize;
    AlbumWiseVideoAdapter videoAdapter;
    private AudioToVideoEditorApplication application;

    ThumbnailTask thumbnailTask;
    private ImageView backButton;
    private ImageView promoImage;
    private ImageView promoImageTwo;
    private AdView adView;


    @Override
    public void onVideoSelected(final String path, final int position) {
        videoPath = path;
        this.position = position;

        // Finishing the existing cutter and gallery instances before starting a new cutter leaves
        // only the new cutter screen open, not a stack of older ones.
        if (VideoCutterActivity.activity != null) {
            VideoCutterActivity.activity.finish();
        }
        if (VideoCutterGallery.activity != null) {
            VideoCutterGallery.activity.finish();
        }

        // The receiving screen gets the path as "videopath" and the grid index as "position".
        Intent intent = new Intent(VideoCutterAlbumWiseVideo.this, VideoCutterActivity.class);
        intent.putExtra("videopath", videoPath);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        activity = this;
        // The rest of the setup, including the loader task, runs only when CutterUtils.restartApp
        // returns true; otherwise the layout stays empty.
        if (CutterUtils.restartApp(activity)) {
            CutterUtils.updateMoreAppVisibility(activity, promoImage, promoImageTwo);
            CutterUtils.loadBannerAd(activity, adView);
            CutterUtils.setupShareButton(activity, promoImageTwo);
            CutterUtils.setupMoreAppButton(activity, promoImage);
            application = ((AudioToVideoEditorApplication) getApplication());
        screenSize = application.getScreenSize();
        albumGrid = findViewById(R.id.album_wise_images_gridview);
        backButton = findViewById(R.id.ibtn_back);
        thumbnailTask = new ThumbnailTask();
        // Needs the starting intent to carry extras with the key "Bucket name", as
        // VideoCutterGallery.onAlbumClicked puts; without any extras getExtras() returns null and
        // this line throws.
        bucketName = getIntent().getExtras().getString("Bucket name");
        videoList = new ArrayList<>();
        // The grid gets its adapter only when this task finishes, in onVideosLoaded.
        new VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * A path returned for request 1000 is handed back unchanged to this screen's caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fetches a MINI_KIND thumbnail per video and refreshes the grid after each one;
     * videoAdapter must already be set or onProgressUpdate throws.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reused for each video in turn; the bitmap is handed to the item before the next one is
         * fetched.
         */
        Bitmap thumbnail;

        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < VideoCutterAlbumWiseVideo.videoList.size(); i++) {
                this.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(VideoCutterAlbumWiseVideo.this.getContentResolver(), VideoCutterAlbumWiseVideo.videoList.get(i).getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                VideoCutterAlbumWiseVideo.videoList.get(i).setThumbnail(this.thumbnail);
                // Each published step makes onProgressUpdate refresh the whole grid, so a bucket
                // of 10 videos causes 10 full refreshes, one per thumbnail.
                publishProgress(new Void[0]);
            }
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            VideoCutterAlbumWiseVideo.this.videoAdapter.notifyDataSetChanged();
        }
    }

    public class VideoLoadTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        protected void onPostExecute(String result) {
            onVideosLoaded(result);
        }

        /**
         * Always returns null, so onVideosLoaded gets no data through its argument and reads
         * videoList instead.
         */
        protected String doInBackground(String... params) {
            try {
                String selection = "bucket_display_name = ?";
                Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri.parse(new File(VideoCutterAlbumWiseVideo.this.bucketName).getAbsolutePath());
                // A fresh list is in place before querying, so if the query throws, the grid is
                // built from an empty or partly filled list.
                VideoCutterAlbumWiseVideo.videoList = new ArrayList<>();
                // Selects only rows whose bucket display name equals bucketName, ordered by date
                // taken, newest first.
                Cursor cursor = VideoCutterAlbumWiseVideo.this.getContentResolver().query(external, new String[]{"_id", "title", "_data", "mime_type", "duration", "_size", "_data"}, selection, new String[]{VideoCutterAlbumWiseVideo.this.bucketName}, "datetaken DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // One extra thumbnail query per video, keyed by its _id; VideoItem is
                        // built from both cursors, and the thumbnail cursor is closed right after.
                        Cursor thumbCursor = VideoCutterAlbumWiseVideo.this.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "video_id = ?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))}, null);
                        VideoCutterAlbumWiseVideo.videoList.add(new VideoItem(cursor, thumbCursor, VideoCutterAlbumWiseVideo.this));
                        thumbCursor.close();
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            try {
                // Not cancellable, so the user waits until onVideosLoaded closes it.
                this.progressDialog = new ProgressDialog(VideoCutterAlbumWiseVideo.this);
                this.progressDialog.setMessage(VideoCutterAlbumWiseVideo.this.getResources().getString(R.string.loading_videos));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread from onPostExecute, after doInBackground has filled videoList.
         */
        protected void onVideosLoaded(String result) {
            try {
                this.progressDialog.cancel();
                this.progressDialog.cancel();
                RecyclerView.LayoutManager lm = new GridLayoutManager(VideoCutterAlbumWiseVideo.this.getApplicationContext(), 2);
                VideoCutterAlbumWiseVideo.this.albumGrid.setLayoutManager(lm);
                // Passing this activity as the listener routes grid taps to onVideoSelected.
                VideoCutterAlbumWiseVideo.this.videoAdapter = new AlbumWiseVideoAdapter(VideoCutterAlbumWiseVideo.this, VideoCutterAlbumWiseVideo.videoList, VideoCutterAlbumWiseVideo.this.application, VideoCutterAlbumWiseVideo.this);
                VideoCutterAlbumWiseVideo.this.albumGrid.addItemDecoration(new CutterUtils.GridSpacingDecoration());
                VideoCutterAlbumWiseVideo.this.albumGrid.setAdapter(VideoCutterAlbumWiseVideo.this.videoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
