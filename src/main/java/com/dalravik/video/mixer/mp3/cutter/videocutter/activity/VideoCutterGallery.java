/*
 * Shows the device's video folders (MediaStore buckets) as a grid of albums, each with a video
 * count, and opens the per-bucket list for the one tapped. onCreate checks READ_EXTERNAL_STORAGE
 * on API 23 and above and starts BucketLoadTask either at once or from onRequestPermissionsResult
 * once the permission is granted; denial finishes the screen. The task scans all external videos
 * newest first, keeps one AudioItem per bucket id with a count from countVideos, then showAlbums
 * shows either the grid or the empty view. onAlbumClicked passes the bucket title to
 * VideoCutterAlbumWiseVideo as "Bucket name".
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.GalleryAlbumAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AudioItem;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;

public class VideoCutterGallery extends AppCompatActivity implements View.OnClickListener, GalleryAlbumAdapter.OnAlbumClickListener {

    String selectedBucket;
    /**
     * Set in onCreate; VideoCutterAlbumWiseVideo.onVideoSelected uses it to finish this screen
     * once a video is picked.
     */
    public static Activity activity;
    private RecyclerView albumList;
    private AdView adView;
    private TextView emptyView;
    private AudioToVideoEditorApplication application;
    private ScreenSize screenSize;
    /**
     * Filled on the task's background thread and read on the main thread in showAlbums, which runs
     * only after the scan has finished.
     */
    private ArrayList<AudioItem> albums;
    private GalleryAlbumAdapter albumAdapter;
    private ImageView backButton;
    private ImageView promoImage;
    private ImageView promoImageTwo;

    ProgressDialog progressDialog;
    String passedValue;
    /**
     * Used both for the storage permission request and as the code matched in onActivityResult.
     */
    final int requestCode = 100;

    @Override
    public void onAlbumClicked(final int position) {
        // The next screen filters videos by this display name, not by bucket id.
        selectedBucket = albums.get(position).getTitle();
        firstRun = false;
        adState = "on";
        Intent intent = new Intent(this, VideoCutterAlbumWiseVideo.class);
        intent.putExtra("Bucket name", selectedBucket);

        // A second extra, "passingvariable2", carries passedValue alongside the bucket name.
        Bundle bundle = new Bundle();
        bundle.putString("passingvariable2", passedValue);
        intent.putExtras(bundle);
        System.out.println(selectedBucket);
        startActivity(intent);
        System.out.println(selectedBucket);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio_to_video_gallary);
        application = ((AudioToVideoEditorApplication) getApplication());
        screenSize = application.getScreenSize();
        activity = this;
        // As in the album screen, nothing past this point is set up unless CutterUtils.restartApp
        // returns true.
        if (CutterUtils.restartApp(activity)) {
            CutterUtils.updateMoreAppVisibility(activity, promoImage, promoImageTwo);
            CutterUtils.loadBannerAd(activity, adView);
            CutterUtils.setupShareButton(activity, promoImageTwo);
            CutterUtils.setupMoreAppButton(activity, promoImage);
            albumList = findViewById(R.id.listViewAlbum);
            emptyView = findViewById(R.id.noVideoFound);
            albums = new ArrayList<>();
            findBackButton();
            setBackButtonListener();
            // Below Android 6.0 storage permission is granted at install time, so loading starts
            // at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                new BucketLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this.requestCode);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this.requestCode);
                }
            } else {
                new BucketLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    /**
     * Ignores other request codes; an empty grantResults, as when the request is dismissed, counts
     * as a denial and closes the screen.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new BucketLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            finish();
        }
    }

    private void setBackButtonListener() {
        this.backButton.setOnClickListener(this);
    }

    private void findBackButton() {
        this.backButton = findViewById(R.id.mbackfolder);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.mbackfolder) {
            onBackPressed();
        }
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * Returns the number of videos whose bucket display name equals bucketName, or 0 on any error
     * including a null cursor. Also overwrites selectedBucket and the shared cursor field, and
     * runs on the load task's background thread.
     */
    public int countVideos(String bucketName) {
        try {
            this.selectedBucket = bucketName;
            // A null projection asks for all columns, though only the row count is used; with 5
            // buckets this makes 5 extra queries on top of the scan.
            this.cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{this.selectedBucket}, "datetaken DESC");
            if (this.cursor.getCount() > 0) {
                int count = this.cursor.getCount();
                this.cursor.close();
                return count;
            }
            this.cursor.close();
            this.cursor.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void showAlbums() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // With no buckets found, the empty view replaces the grid and no adapter is made.
        if (this.albums.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.albumList.setVisibility(View.GONE);
            return;
        }
        if (this.albums.size() > 0) {
            // The adapter is made on the first call only; later calls just refresh it.
            if (this.albumAdapter == null) {
                this.albumAdapter = new GalleryAlbumAdapter(this, this.albums, this.application, this);
            } else {
                this.albumAdapter.notifyDataSetChanged();
            }
            // Adds one more spacing decoration on every call that reaches this line.
            this.albumList.addItemDecoration(new CutterUtils.GridSpacingDecoration());
            this.albumList.setLayoutManager(gridLayoutManager);
            this.albumList.setAdapter(this.albumAdapter);
        }
    }

    /**
     * Written only by countVideos; the load task uses its own local cursor.
     */
    Cursor cursor = null;

    public class BucketLoadTask extends AsyncTask<String, String, String> {
        protected void onPostExecute(String result) {
            onBucketsLoaded(result);
        }

        protected void onPreExecute() {
            // Kept on the activity rather than the task so onBucketsLoaded can dismiss it and
            // clear the field.
            VideoCutterGallery.this.progressDialog = new ProgressDialog(VideoCutterGallery.this);
            VideoCutterGallery.this.progressDialog.setMessage("Loading...");
            VideoCutterGallery.this.progressDialog.setCancelable(false);
            VideoCutterGallery.this.progressDialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            String[] projection = new String[]{"bucket_id", "bucket_display_name", "datetaken", "_data"};
            // Rows come newest first; the first row of each bucket lists it, so buckets are ordered
            // by their newest video, and later rows of a listed bucket are skipped.
            Cursor cursor = VideoCutterGallery.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            // Bucket ids already listed; add returns false for a repeat, which skips that row.
            HashSet<Long> listedBuckets = new HashSet<>();
            if (cursor.moveToFirst()) {
                int bucketNameColumn = cursor.getColumnIndex("bucket_display_name");
                int dateColumn = cursor.getColumnIndex("datetaken");
                int dataColumn = cursor.getColumnIndex("_data");
                cursor.getColumnIndex("_id");
                int bucketIdColumn = cursor.getColumnIndex("bucket_id");
                do {
                    String bucketName = cursor.getString(bucketNameColumn);
                    String date = cursor.getString(dateColumn);
                    String data = cursor.getString(dataColumn);
                    long bucketId = cursor.getInt(bucketIdColumn);
                    // Example: rows for buckets A (newest), B, then A again give A first, with the
                    // date and path of its newest video, then B, and the third row is skipped.
                    // Rows with a null or empty bucket name are never listed.
                    if (bucketName != null && bucketName.length() > 0 && listedBuckets.add(bucketId)) {
                        AudioItem albumItem = new AudioItem();
                        albumItem.setBucketId(bucketId);
                        albumItem.setTitle(bucketName);
                        albumItem.setDate(date);
                        albumItem.setPath(data);
                        // Counted with a separate query by display name, run here on the
                        // background thread.
                        albumItem.setCount(VideoCutterGallery.this.countVideos(bucketName));
                        VideoCutterGallery.this.albums.add(albumItem);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return null;
        }

        /**
         * Runs on the main thread; the grid is shown before the dialog is closed.
         */
        protected void onBucketsLoaded(String result) {
            VideoCutterGallery.this.showAlbums();
            try {
                // Dismisses only a dialog that exists and is still showing; a failure while
                // dismissing just clears the field.
                if (!(VideoCutterGallery.this.progressDialog == null || !VideoCutterGallery.this.progressDialog.isShowing() || VideoCutterGallery.this.progressDialog == null)) {
                    VideoCutterGallery.this.progressDialog.dismiss();
                }
                VideoCutterGallery.this.progressDialog = null;
            } catch (IllegalArgumentException e) {
                VideoCutterGallery.this.progressDialog = null;
            } catch (Exception e2) {
                VideoCutterGallery.this.progressDialog = null;
            }
            super.onPostExecute(result);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns the "path" extra of an OK result for request code 100 to this screen's caller
        // and closes; other results are ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    boolean firstRun = true;
    String adState = "off";
}
