/*
 * Lists the device's audio files and turns the one the user picks into an mp3 copy through ffmpeg,
 * handing the copy back to the calling screen as the activity result. onCreate loads the ffmpeg
 * binary and checks the audio permissions. It then wires the views and starts AudioLoaderTask,
 * which on API 23 and later waits for READ_EXTERNAL_STORAGE. The task fills the static audioList
 * off the main thread and gives it to a SongAdapter, which reports picks through the SongListener
 * callbacks. The preview player is the static SongAdapter.currentPlayer, shared with the adapter,
 * and it is stopped before this screen closes.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.SongAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MovieItem;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectMergeAudioActivity extends AppCompatActivity implements SongAdapter.SongListener {

    /**
     * Set to the newest instance in onCreate and used as the context for the progress dialog, the
     * error alert, the list layout and the CutterUtils helpers.
     */
    public static Activity activity;
    private ProgressDialog progressDialog;
    RecyclerView recyclerView;
    Cursor cursor;
    /**
     * Replaced with a new list by each AudioLoaderTask before loading, then filled on the
     * background thread and handed to the adapter.
     */
    static ArrayList<MovieItem> audioList;
    private SongAdapter adapter;
    private ImageView backButton, moreAppButton, shareButton;
    FfmpegRunner ffmpeg;
    /**
     * Request code for READ_EXTERNAL_STORAGE, matched again in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 100;
    /**
     * Refilled from scratch on every hasAudioPermissions call.
     */
    private List<String> missingPermissions = new ArrayList<>();
    String outputFile;
    static String outputDirectory;
    /**
     * Creates any missing parent folders and returns the absolute path whether or not the folder
     * had to be made.
     */
    public static String createDirectory(String parentDirPath) {
        File file = new File(parentDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();


    }
    private AdView adView;

    /**
     * Called when a song is picked. It builds the temp output name from the picked file, shows a
     * spinner that cannot be dismissed and starts the conversion.
     */
    @Override
    public void onSongSelected(String path, String title, long duration) {

        // Loads the binary again only when no runner is held. onCreate normally sets one already.
        if (ffmpeg == null) {
            ffmpeg = FfmpegRunner.getInstance(this);
            try {
                ffmpeg.loadBinary(new LoadHandler() {

                    @Override
                    public void onFailure() {
                        Log.e("Failure", "onFailure in Initialize");
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("Success", "onSuccess in Initialize");
                    }

                    @Override
                    public void onStart() {


                    }

                    @Override
                    public void onFinish() {


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }





        Log.e("Tracer--->>" , "onClick: " + path.substring(path.lastIndexOf(".")));

        // Temp folder under external storage root, e.g. root + "/AudioVideoMixerCutter/temp".
        String tempPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter" + "/temp";
        createDirectory(tempPath);

        String tempDirectory = createDirectory(tempPath);

        String fileName = path.substring(path.lastIndexOf("/") +1);


        // Needs a dot in the file name, because the cut ends at the last dot.
        String fileWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
        Log.e("Tracer--->>" , "onClick: " + fileWithoutExt);


        String outputFileExt = ".mp3";
        // Example: path "/sdcard/Music/song.m4a" gives fileName "song.m4a", fileWithoutExt "song"
        // and outputFile "<temp>/song1.mp3".
        outputFile = tempDirectory + File.separator + fileWithoutExt + "1" + outputFileExt;
        File file = new File(outputFile);
        // Removes an earlier result with the same name before converting. If the file survives,
        // Context.deleteFile is tried with the same name in the app's private files folder.
        if (file.exists()) {
            file.delete();
            if (file.exists()) {
                getApplicationContext().deleteFile(file.getName());
            }
        }

        // Dismissed only by the success, failure or exception paths in runConversion.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.Converting));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();




        // Re-encode the selected audio to a 32 kHz mp3 in the temp folder
        String[] cmd = new String[]{"-i", path, "-ar", "32000", "-preset", "ultrafast", new File(outputFile).getAbsolutePath()};
        // Title and duration are passed through unchanged from the adapter, so the result carries
        // the source's duration rather than a re-measured one.
        runConversion(cmd, new File(outputFile).getAbsolutePath(), title, duration);

    }

    /**
     * On success, stops any preview playback, returns the converted path with the original title
     * and duration, and finishes. On failure, shows an alert and keeps the list open so another
     * file can be picked. An exception while starting is logged and dismisses the dialog.
     */
    private void runConversion(String[] cmd, final String outputFile, final String title, final long duration) {

        try {
            ffmpeg.execute(cmd, new com.media.ffmpeg.core.ExecuteHandler() {

                @Override
                public void onSuccess(String message) throws com.media.ffmpeg.core.exceptions.HandlerException {
                    super.onSuccess(message);
                    // The isShowing check guards against dismissing a dialog that is already gone.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // SongAdapter.currentPlayer is shared and static. A playing preview is stopped and
                    // replaced with a fresh MediaPlayer so later code still finds a non-null
                    // player.
                    if (adapter != null){
                        if (SongAdapter.currentPlayer != null){
                            if (SongAdapter.currentPlayer.isPlaying()){
                                SongAdapter.currentPlayer.stop();
                                SongAdapter.currentPlayer = new MediaPlayer();
                            }
                        }
                    }

                    // Result extras: "path" (String), "title" (String), "duration" (long).
                    Intent intent = new Intent();
                    intent.putExtra("path", outputFile);
                    intent.putExtra("title", title);
                    intent.putExtra("duration", duration);
                    setResult(RESULT_OK, intent);
                    finish();

                }

                @Override
                public void onProgress(String message) {
                    // Progress lines from ffmpeg are only logged. The spinner shows no percentage.
                    Log.e("Tracer--->>" , "onProgress: " + message);
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e("Tracer--->>" , "onFailure: " + message);
                    // The spinner is closed before the alert so the two dialogs do not stack.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectMergeAudioActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage(R.string.inFailur);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only closes the alert. The activity stays open with the list intact.
                            dialog.cancel();
                        }
                    });
                    android.app.AlertDialog errorDialog = builder.create();
                    errorDialog.show();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }
            });
        } catch (Exception e) {
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
            // Closes the spinner shown by onSongSelected, which would otherwise stay up because it
            // cannot be cancelled.
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the adapter's error text in a non-cancelable alert. The "" + concatenation turns a
     * null message into the text "null".
     */
    @Override
    public void onError(String errorMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Alert");
        builder.setMessage("" + errorMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        android.app.AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }


    /**
     * Returns true only when both MODIFY_AUDIO_SETTINGS and RECORD_AUDIO are granted. Each one
     * that is missing is recorded in missingPermissions.
     */
    private boolean hasAudioPermissions() {
        missingPermissions.clear();


        int requiredPermissionModifyAudio = android.support.v4.content.ContextCompat.checkSelfPermission(SelectMergeAudioActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int requiredPermissionRecordAudio = android.support.v4.content.ContextCompat.checkSelfPermission(SelectMergeAudioActivity.this, Manifest.permission.RECORD_AUDIO);

        if (requiredPermissionModifyAudio != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (requiredPermissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!missingPermissions.isEmpty()) {
            return false;
        }

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binary is loaded up front so that a later pick can run ffmpeg without waiting for
        // initialization.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_merge_audio);
        activity = this;
        ffmpeg = FfmpegRunner.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadHandler() {

                @Override
                public void onFailure() {
                    Log.e("Failure", "onFailure in Initialize");
                }

                @Override
                public void onSuccess() {
                    Log.e("Success", "onSuccess in Initialize");
                }

                @Override
                public void onStart() {


                }

                @Override
                public void onFinish() {


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views and the list are set up only when both audio permissions are held. Otherwise the
        // launcher activity is started instead.
        if (hasAudioPermissions()) {
            CutterUtils.updateMoreAppVisibility(activity, moreAppButton, shareButton);
            CutterUtils.loadBannerAd(activity, adView);
            CutterUtils.setupShareButton(activity, shareButton);
            CutterUtils.setupMoreAppButton(activity, moreAppButton);
            // recyclerView must be found before AudioLoaderTask finishes, because populateList
            // sets its layout and adapter.
            recyclerView = findViewById(R.id.mrecycle_audio_list);
            backButton = findViewById(R.id.iv_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Below API 23 storage access is granted at install time, so loading starts at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                new AudioLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            else {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(SelectMergeAudioActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both branches send the same request. The answer is handled in
                    // onRequestPermissionsResult, where a refusal closes the screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SelectMergeAudioActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(SelectMergeAudioActivity.this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    } else {
                        ActivityCompat.requestPermissions(SelectMergeAudioActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                } else
                    new AudioLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {

            if (!hasAudioPermissions()){
                // Relaunch the app from its launcher activity
                Intent launchIntent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                // CLEAR_TOP closes any activities above an existing launcher instance in the task
                // instead of stacking a second one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(launchIntent);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled. A grant starts loading. A denial, or an empty result array
        // from an interrupted request, finishes the activity.
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AudioLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It fills audioList from the MediaStore external audio
     * table, newest first by DATE_ADDED.
     */
    private void loadAudioFiles() {
        System.gc();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};
        MovieItem movie;

        Uri MUSIC_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        cursor = getContentResolver().query(MUSIC_URI, columns, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            File file = new File(path);
            // Skips MediaStore rows whose file is no longer on disk, so the list only offers files
            // ffmpeg can read.
            if (file.exists()) {
                // MovieItem is built from the cursor's current row, so it must be created before
                // moveToNext.
                movie = new MovieItem(cursor, this);
                audioList.add(movie);
            }
        }
        // Closed after the loop, once every row has been read.
        cursor.close();
    }

    public class AudioLoaderTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            loadAudioFiles();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list on each run means a second load, e.g. after a permission grant, replaces
            // entries instead of duplicating them.
            audioList = new ArrayList<>();
            progressDialog = new ProgressDialog(SelectMergeAudioActivity.this);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            populateList(aVoid);
        }

        /**
         * Runs on the main thread after the load. It shows the list in one column, with this
         * activity as the adapter's SongListener.
         */
        protected void populateList(Void body) {
            super.onPostExecute(body);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
            recyclerView.setLayoutManager(gridLayoutManager);

            adapter = new SongAdapter(getApplicationContext(), audioList, SelectMergeAudioActivity.this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Stops a playing preview and swaps in a fresh MediaPlayer so the shared static stays
     * non-null. It finishes directly rather than calling super.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null){
            if (SongAdapter.currentPlayer != null){
                if (SongAdapter.currentPlayer.isPlaying()){
                    SongAdapter.currentPlayer.stop();
                    SongAdapter.currentPlayer = new MediaPlayer();
                }
            }
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 20 with RESULT_OK is forwarded. Just the "path" extra is passed on to
        // this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 20)
        {
            String path =  data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
