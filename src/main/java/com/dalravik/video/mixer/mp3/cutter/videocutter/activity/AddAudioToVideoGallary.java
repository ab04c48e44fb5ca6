/*
 * Lists the device's video folders as a grid and opens the chosen one in
 * AddAudioToVideoAlbumWiseVideos. onCreate records the display size, then starts BucketLoadTask.
 * Below Android M this happens at once; from M on it happens once read-storage permission is held,
 * and otherwise the permission result decides whether loading starts or the screen closes.
 * BucketLoadTask scans all videos newest first on a background thread and keeps one AudioItem per
 * bucket id, each with a video count. On the UI thread, refreshBucketList then shows the grid or a
 * no-video message. The "isfrom_merege" extra is passed through to the album screen.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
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

/**
 * Activity : for display video folder.
 */
public class AddAudioToVideoGallary extends AppCompatActivity implements View.OnClickListener, GalleryAlbumAdapter.OnAlbumClickListener {

    public static Activity activity;
    public TextView noVideoText;
    private boolean isFirstLoad = true;
    private GalleryAlbumAdapter bucketAdapter;
    /**
     * The last bucket name used: set by album clicks and overwritten by each countVideosInBucket
     * call during loading.
     */
    private String selectedBucket;
    /**
     * Shared cursor field, reassigned by each countVideosInBucket call.
     */
    private Cursor cursor = null;
    private RecyclerView albumList;
    private ImageView backFolderButton;
    /**
     * One AudioItem per bucket, filled on the loading thread and read by the adapter after
     * onPostExecute.
     */
    private ArrayList<AudioItem> bucketList;
    private ImageView adHolderImage;
    private ImageView adCloseImage;
    private ProgressDialog loadingDialog;
    /**
     * "off" until an album is opened, then "on"; set together with isFirstLoad = false.
     */
    private String selectionState = "off";
    private String isFromMerge;
    private ScreenSize screenSize;
    private AudioToVideoEditorApplication app;
    private String passingValue;
    private AdView adView;

    @Override
    public void onAlbumClicked(int position) {
        // Both branches send the same extras: the bucket title as "Bucket name", plus
        // passingvariable2 and isfrom_merege in a bundle, so the album screen gets the merge flag
        // whatever its value.
        if (isFromMerge.equalsIgnoreCase("yes")) {
            selectedBucket = bucketList.get(position).getTitle();
            isFirstLoad = false;
            selectionState = "on";
            Intent intent = new Intent(this, AddAudioToVideoAlbumWiseVideos.class);
            intent.putExtra("Bucket name", selectedBucket);
            Bundle extras = new Bundle();
            extras.putString("passingvariable2", passingValue);
            extras.putString("isfrom_merege", isFromMerge);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            selectedBucket = bucketList.get(position).getTitle();
            isFirstLoad = false;
            selectionState = "on";
            Intent intent = new Intent(this, AddAudioToVideoAlbumWiseVideos.class);
            intent.putExtra("Bucket name", selectedBucket);
            Bundle extras = new Bundle();
            extras.putString("passingvariable2", passingValue);
            extras.putString("isfrom_merege", isFromMerge);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio_to_video_gallary);
        activity = this;
        // Everything below, including permission handling and loading, runs only when
        // CutterUtils.restartApp returns true.
        if (CutterUtils.restartApp(activity)) {
            CutterUtils.updateMoreAppVisibility(activity, adHolderImage, adCloseImage);
            CutterUtils.updateMoreAppVisibility(activity, adHolderImage, adCloseImage);
            CutterUtils.loadBannerAd(activity, adView);
            CutterUtils.setupShareButton(activity, adCloseImage);
            CutterUtils.setupMoreAppButton(activity, adHolderImage);
            isFromMerge = getIntent().getStringExtra("isfrom_merege");
            bindBackButton();
            initBackListener();
            app = (AudioToVideoEditorApplication) getApplication();
            screenSize = app.getScreenSize();

            // getSize reports the display area in pixels; for example, a 1080 x 1920 portrait
            // screen gives width 1080 and height 1920.
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            int width = size.x;
            // The display size in pixels goes into the application-wide ScreenSize.
            screenSize.setHeight(height);
            screenSize.setWidth(width);

            albumList = (RecyclerView) findViewById(R.id.listViewAlbum);
            noVideoText = (TextView) findViewById(R.id.noVideoFound);
            bucketList = new ArrayList<>();
            // Before Android M, storage permission is granted at install, so loading starts at
            // once; from M on it is checked at run time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                new BucketLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Both branches request READ_EXTERNAL_STORAGE with request code 100, which
                        // onRequestPermissionsResult answers.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    }
                } else {
                    new BucketLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    private void initBackListener() {
        backFolderButton.setOnClickListener(this);
    }

    private void bindBackButton() {
        backFolderButton = (ImageView) findViewById(R.id.mbackfolder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mbackfolder) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
            // Closes this screen directly; the back button in the layout also routes here through
            // onClick.
            finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Request code 100: a grant starts loading, and a denial or an empty result closes
                // the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new BucketLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Counts the videos whose bucket display name equals bucketName, by querying all columns and
     * reading the row count; returns 0 if the query throws. Because it filters by display name,
     * buckets with different ids but the same name each report their combined count. It runs on
     * the loading thread, once per listed bucket.
     */
    public int countVideosInBucket(String bucketName) {
        int count = 0;
        try {
            selectedBucket = bucketName;
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = null;
            String selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ?";
            String[] selectionArgs = new String[]{selectedBucket};
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor.getCount() > 0) {
                count = cursor.getCount();
            } else {
                cursor.close();
                count = 0;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private void refreshBucketList() {
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(AddAudioToVideoGallary.this, 2);
        // With no buckets, the grid is hidden and the no-video message is shown in its place.
        if (bucketList.size() == 0) {
            noVideoText.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
        } else {
            if (bucketList.size() > 0) {
                // The adapter is created on the first non-empty load and reused afterwards with a
                // data-change notice.
                if (bucketAdapter == null) {
                    bucketAdapter = new GalleryAlbumAdapter(AddAudioToVideoGallary.this, bucketList, app, AddAudioToVideoGallary.this);
                } else {
                    bucketAdapter.notifyDataSetChanged();
                }
                albumList.addItemDecoration(new CutterUtils.GridSpacingDecoration());
                albumList.setLayoutManager(mLayoutManager);
                albumList.setAdapter(bucketAdapter);
            }
            noVideoText.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 with RESULT_OK forwards the "path" extra to this screen's caller as its
        // own result and closes this screen.
        if (requestCode == 100  && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", filePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds bucketList on a background thread, then updates the UI in onPostExecute.
     */
    public class BucketLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Newest first, so the first row of each bucket places the bucket by its newest video;
            // later rows of a bucket already listed are skipped.
            Cursor allVideoCursor = getContentResolver().query(uri, projection, null, null, "datetaken DESC");
            HashSet<Long> listedBuckets = new HashSet<>();
            if (allVideoCursor.moveToFirst()) {
                String bucketName;
                String date;
                String data;
                long bucketId;
                int bucketNameColumn = allVideoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = allVideoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = allVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA);

                int idColumn = allVideoCursor.getColumnIndex(MediaStore.Video.Media._ID);

                int bucketIdColumn = allVideoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

                do {
                    bucketName = allVideoCursor.getString(bucketNameColumn);
                    date = allVideoCursor.getString(dateColumn);
                    data = allVideoCursor.getString(dataColumn);

                    // Read as an int and widened to long.
                    bucketId = allVideoCursor.getInt(bucketIdColumn);

                    // Rows with a null or empty bucket name are skipped. HashSet.add returns false
                    // for an id already seen, so a bucket's date and path come from its newest
                    // video: three videos in one folder give one item built from the newest.
                    if (bucketName != null && bucketName.length() > 0 && listedBuckets.add(bucketId)) {
                        AudioItem bitem = new AudioItem();
                        bitem.setBucketId(bucketId);
                        bitem.setTitle(bucketName);
                        bitem.setDate(date);
                        bitem.setPath(data);

                        // One extra media-store query per new bucket, so loading time grows with
                        // the number of buckets.
                        bitem.setCount(countVideosInBucket(bucketName));
                        bucketList.add(bitem);
                    }
                }
                while (allVideoCursor.moveToNext());
            }
            allVideoCursor.close();
            return null;
        }

        @Override
        protected void onPreExecute() {

            // A non-cancellable dialog is shown on the UI thread before the scan, and
            // onBucketsLoaded dismisses it.
            loadingDialog = new ProgressDialog(AddAudioToVideoGallary.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            onBucketsLoaded(result);
        }

        protected void onBucketsLoaded(String result) {
            // The grid is refreshed before the dialog is dismissed.
            refreshBucketList();
            try {
                // The dialog is dismissed only if still showing, and the field is cleared whether
                // dismissal succeeds or throws.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                loadingDialog = null;
            } catch (IllegalArgumentException ex) {
                loadingDialog = null;
            } catch (Exception e) {
                loadingDialog = null;
            }
            super.onPostExecute(result);
        }
    }
}
