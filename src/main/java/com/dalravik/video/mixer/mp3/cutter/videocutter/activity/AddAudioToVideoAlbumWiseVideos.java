/*
 * Shows the videos of one media-store bucket in a two-column grid and sends the chosen video on to
 * the next screen. onCreate reads the bucket name from the intent and starts VideoLoadTask. That
 * task queries the media store off the UI thread into the static videoList, and onPostExecute
 * binds the list to AlbumWiseVideoAdapter, which calls back onVideoSelected. A selected video is
 * first checked for an audio track. With one, it goes to MeregeVideoActivity when the
 * "isfrom_merege" extra is "yes", or else opens in AddAudioToVideoActivity; without one, an alert
 * is shown.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.AlbumWiseVideoAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.VideoItem;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Activity : for display video album wise in grid view.
 */
public class AddAudioToVideoAlbumWiseVideos extends AppCompatActivity implements AlbumWiseVideoAdapter.OnVideoSelectedListener {

    /**
     * Static, so it is shared by the loading task, the thumbnail task, the adapter and the
     * selection callback; VideoLoadTask replaces it with a fresh list on each load.
     */
    static ArrayList<VideoItem> videoList;
    public static Activity activity;
    static String currentLabel;
    String bucketName;
    AlbumWiseVideoAdapter videoAdapter;
    TextView titleView;
    /**
     * ThumbnailTask reads videoList and notifies videoAdapter, so it can run only after
     * onVideosLoaded has set the adapter.
     */
    ThumbnailTask thumbnailTask;
    private RecyclerView videoGrid;
    private AudioToVideoEditorApplication app;
    private ScreenSize screenSize;
    /**
     * Value of the "isfrom_merege" extra; "yes", compared ignoring case, sends the chosen video to
     * the merge screen instead of the editor.
     */
    private String isFromMerge;
    private ImageView backButton;
    private ImageView adHolderImage;
    private ImageView adCloseImage;

    private AdView adView;

    // A video is accepted only when it reports an audio track.
    private boolean hasAudioTrack(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // The constant is compared first, so a null metadata value counts as no audio instead
            // of throwing.
            return "yes".equals(hasAudio);
        } catch (RuntimeException e) {
            // A file the retriever cannot open counts as having no audio, so the alert is shown.
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoSelected(String path, int position) {
        Log.e("Rowan--->>", "onclickForAdpter: " + hasAudioTrack(path));
        // The position indexes videoList, the same list the adapter was built from, so the two
        // must stay in the same order.
        if (hasAudioTrack(path)) {
            if (isFromMerge.equalsIgnoreCase("yes")) {
                // Merge flow: the item's path, title, thumbnail and duration go to the merge
                // screen's addItem, then this screen closes with a slide animation.
                MeregeVideoActivity.addItem(videoList.get(position).getPath(), videoList.get(position).getTitle(), videoList.get(position).getThumbnail(), videoList.get(position).getDuration());
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                // Editor flow: this screen stays open under the editor, which receives the file
                // path and the grid position.
                Intent intent = new Intent(getApplicationContext(), AddAudioToVideoActivity.class);
                intent.putExtra("videopath", videoList.get(position).getPath());
                intent.putExtra("position", position);
                startActivity(intent);

            }
        } else {
            // No audio track, or a file that could not be read: a one-button alert that only
            // closes itself.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
            builder.setMessage(R.string.currpted_video1);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        isFromMerge = getIntent().getStringExtra("isfrom_merege");

        app = (AudioToVideoEditorApplication) getApplication();
        titleView  = (TextView)findViewById(R.id.txtName);
        screenSize = app.getScreenSize();
        activity = this;
        // All setup below runs only when CutterUtils.restartApp returns true; otherwise the grid
        // is never bound and no loading starts.
        if (CutterUtils.restartApp(activity)) {
            CutterUtils.loadBannerAd(activity, adView);
            CutterUtils.updateMoreAppVisibility(activity, adHolderImage, adCloseImage);
            CutterUtils.setupShareButton(activity, adCloseImage);
            CutterUtils.setupMoreAppButton(activity, adHolderImage);
            videoGrid = (RecyclerView) findViewById(R.id.album_wise_images_gridview);
            backButton = (ImageView) findViewById(R.id.ibtn_back);

            thumbnailTask = new ThumbnailTask();
            final Bundle extras = getIntent().getExtras();
            // The bucket display name, which VideoLoadTask uses as its media-store filter.
            bucketName = extras.getString("Bucket name");

            videoList = new ArrayList<>();
            VideoLoadTask vt = new VideoLoadTask();
            vt.execute();
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm of the size: for 1536, log10(1536)/log10(1024)
     * is about 1.06, which truncates to 1, so 1536/1024 gives "1.5 KB". Zero or negative sizes
     * return "0".
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each taken modulo its next unit, so
     * 3,725,000 ms becomes "01:02:05". Hours wrap at 24, so 25 hours shows as "01".
     */
    public static String formatDuration(long duration) {
        int hr = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1000 and RESULT_OK passes its "path" extra back to this
        // screen's caller as its own result and closes this screen.
        if (requestCode == 1000  && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", filePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Loads the bucket's videos on a background thread, then builds the grid on the UI thread.
     */
    public class VideoLoadTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            try {
                String selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ?";
                String[] selectionArgs = new String[]{bucketName};
                Uri selectedvideofile = Uri.parse(new File(bucketName).getAbsolutePath());
                videoList = new ArrayList<>();
                final String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA };
                final String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                // Selects rows whose bucket display name equals bucketName, newest date taken
                // first.
                Cursor cursor = getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, orderBy);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            String videoSelection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
                            // For each video, a second query fetches its thumbnail rows by video
                            // id; the thumbnail cursor is closed right after VideoItem is built
                            // from both cursors.
                            Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, videoSelection, new String[]{String.valueOf(videoId)}, null);
                            videoList.add(new VideoItem(cursor, thumbCursor, AddAudioToVideoAlbumWiseVideos.this));
                            thumbCursor.close();
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(AddAudioToVideoAlbumWiseVideos.this);
                progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                // Not cancellable, so the dialog stays until onVideosLoaded cancels it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onVideosLoaded(result);
        }

        protected void onVideosLoaded(String result) {
            try {
                progressDialog.cancel();
                GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                videoGrid.setLayoutManager(mLayoutManager);
                // The adapter gets videoList and this activity as its selection listener, which
                // leads back to onVideoSelected.
                videoAdapter = new AlbumWiseVideoAdapter(AddAudioToVideoAlbumWiseVideos.this, videoList, app, AddAudioToVideoAlbumWiseVideos.this);
                videoGrid.addItemDecoration(new CutterUtils.GridSpacingDecoration());
                videoGrid.setAdapter(videoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        Bitmap thumbnail;

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches a MINI_KIND thumbnail for each video by its media-store id and stores it on
            // the item.
            for (int i = 0; i < videoList.size(); i++) {
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoList.get(i).getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                videoList.get(i).setThumbnail(thumbnail);
                // Each item triggers a progress update, so the grid refreshes on the UI thread
                // after every thumbnail.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
            videoAdapter.notifyDataSetChanged();
        }
    }
}
