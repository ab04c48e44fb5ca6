/*
 * Lists the device's video folders (MediaStore buckets) in a two-column grid, each with its newest
 * video and a video count, and opens a per-folder screen when one is tapped. onCreate gates
 * loading on READ_EXTERNAL_STORAGE; LoadAlbumsTask then fills albumList on a pool thread and hands
 * it to showAlbums on the UI thread. The fields bucketName and cursor are shared between the album
 * click and the per-bucket count query. A result for request code 100 has its "path" extra passed
 * back to this screen's caller.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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

public class ExtractAudioGallery extends AppCompatActivity implements View.OnClickListener, GalleryAlbumAdapter.OnAlbumClickListener {

    /**
     * Set to this in onCreate before any CutterUtils helper is called with it.
     */
    public static Activity currentActivity = null;
    /**
     * A constant variable (final with a constant initializer), which lets
     * onRequestPermissionsResult use it as a case label.
     */
    final int permissionRequestCode = 100;
    private RecyclerView albumRecycler;
    private ArrayList<AudioItem> albumList;
    private GalleryAlbumAdapter albumAdapter;
    private AudioToVideoEditorApplication app;
    private ImageView shareButton;
    private ImageView moreAppButton;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Reused by every countVideosInBucket call; each query replaces the previous one.
     */
    private Cursor cursor = null;
    private ScreenSize screenSize;
    boolean isFirstRun = true;
    String selectionState = "off";
    /**
     * Overwritten by countVideosInBucket once per new bucket during loading, then by
     * onAlbumClicked with the tapped title.
     */
    String bucketName;
    TextView noVideoText;
    private ImageView backFolderButton;
    String passingVariable;
    ProgressDialog progressDialog;
    @Override
    public void onAlbumClicked(int position) {
        bucketName = albumList.get(position).getTitle();
        isFirstRun = false;
        selectionState = "on";
        Intent i = new Intent(ExtractAudioGallery.this,ExtractAudioAlbumWiseVideo.class);
        i.putExtra("Bucket name",bucketName);
        Bundle extra = new Bundle();
        extra.putString("passingvariable2",passingVariable);
        i.putExtras(extra);
        System.out.println(bucketName);
        startActivity(i);
        System.out.println(bucketName);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio_to_video_gallary);
        app = (AudioToVideoEditorApplication) getApplication();
        screenSize = app.getScreenSize();
        currentActivity = this;
        // When restartApp returns false nothing below runs, so no loading, views or back-button
        // listener are set up.
        if (CutterUtils.restartApp(currentActivity))
        {
            CutterUtils.updateMoreAppVisibility(currentActivity, moreAppButton, shareButton);
            CutterUtils.loadBannerAd(currentActivity, adView);
            CutterUtils.setupShareButton(currentActivity, shareButton);
            CutterUtils.setupMoreAppButton(currentActivity, moreAppButton);
            albumRecycler = (RecyclerView) findViewById(R.id.listViewAlbum);
            noVideoText = (TextView) findViewById(R.id.noVideoFound);
            // Must exist before LoadAlbumsTask starts, since loadAlbums appends to it.
            albumList = new ArrayList<>();
            // Below API 23 the permission is granted at install, so loading starts at once;
            // otherwise it starts here only if already granted, or later in
            // onRequestPermissionsResult. Both rationale branches make the same request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

                    }
                    else
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

                    }
                }
                else
                {
                    new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Binding must precede setBackButtonListener, which dereferences backFolderButton.
            bindBackButton();
            setBackButtonListener();
        }
    }

    private void setBackButtonListener() {
        backFolderButton.setOnClickListener(this);
    }

    private void bindBackButton() {
        backFolderButton = (ImageView) findViewById(R.id.mbackfolder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mbackfolder:
                // Only the back arrow's id is handled; other views fall through the switch.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without calling setResult, so the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before indexing; a denial closes the screen since nothing can be listed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * onPreExecute shows a blocking dialog on the UI thread, doInBackground runs loadAlbums on the
     * thread pool, and onPostExecute shows the grid back on the UI thread; the String result is
     * always null.
     */
    public class LoadAlbumsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params)
        {
            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            onLoadFinished(result);
        }

        /**
         * Builds one AudioItem per bucket from its first, newest row. Example: rows A(bucket 5,
         * "Camera"), B(bucket 7, "Movies"), C(bucket 5) give two items, Camera with A's date and
         * path and Movies with B's; C is skipped because 5 is already in listedBuckets.
         */
        protected String loadAlbums(String... filter)
        {
            String[] projection = {MediaStore.Video.Media.BUCKET_ID,MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.DATE_TAKEN,MediaStore.Video.Media.DATA};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Rows come newest first; the first row of each bucket lists it, and later rows of a
            // listed bucket are skipped, so each bucket is returned only once.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            HashSet<Long> listedBuckets = new HashSet<>();
            // An empty result skips the loop, leaving albumList empty so showAlbums shows the
            // no-video text.
            if (cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndex(
                        MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                do {

                    String bucketName = cursor.getString(bucketColumn);
                    String bucketDate = cursor.getString(dateColumn);
                    String bucketData = cursor.getString(dataColumn);
                    // The bucket id is read as an int and widened to long for the set and the
                    // item.
                    long id = cursor.getInt(bucketIdColumn);

                    // Rows with a null or empty folder name are dropped; add returns false for an
                    // id already seen, which filters repeats.
                    if (bucketName != null && bucketName.length() > 0 && listedBuckets.add(id))
                    {
                        AudioItem album = new AudioItem();
                        album.setBucketId(id);
                        album.setTitle(bucketName);
                        album.setDate(bucketDate);
                        album.setPath(bucketData);
                        // Runs one extra query per new bucket, matching on display name rather
                        // than bucket id.
                        album.setCount(countVideosInBucket(bucketName));
                        albumList.add(album);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onLoadFinished dismisses it.
            progressDialog = new ProgressDialog(ExtractAudioGallery.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * The grid is shown before the dialog is dismissed; any exception from dismissing is
         * swallowed, and progressDialog is cleared on every path.
         */
        protected void onLoadFinished(String result) {
            showAlbums();
            try
            {
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }catch (IllegalArgumentException illegalArgumentException)
            {
                progressDialog = null;
            } catch (Exception exception)
            {
                progressDialog = null;
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Returns the number of videos whose BUCKET_DISPLAY_NAME equals the argument, or 0 when none
     * match or the query throws (a null cursor also ends in the catch). It stores the name in the
     * bucketName field and the cursor in the cursor field.
     */
    public int countVideosInBucket(String bucketName) {
        try {
            this.bucketName = bucketName;
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{this.bucketName}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor.getCount() >0)
            {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
            else
            {
                cursor.close();
                cursor.close();
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    private void showAlbums()
    {

        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // An empty list hides the grid and shows the no-video text instead.
        if (albumList.size() == 0)
        {
            noVideoText.setVisibility(View.VISIBLE);
            albumRecycler.setVisibility(View.GONE);
        }
        else if (albumList.size() > 0)
        {

            // The adapter is created on the first non-empty load; later loads only notify it of
            // changes.
            if (albumAdapter == null)
            {
                albumAdapter = new GalleryAlbumAdapter(this, albumList, app, this);
            }
            else
            {
                albumAdapter.notifyDataSetChanged();
            }
            albumRecycler.addItemDecoration(new CutterUtils.GridSpacingDecoration());
            albumRecycler.setLayoutManager(layoutManager);
            albumRecycler.setAdapter(albumAdapter);

            noVideoText.setVisibility(View.GONE);
            albumRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On RESULT_OK for code 100, the "path" extra is copied into this activity's own result
        // and the screen closes, sending the path one screen further back; data is assumed
        // non-null here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            String value = data.getStringExtra("path");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path",value);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }

    }
}
