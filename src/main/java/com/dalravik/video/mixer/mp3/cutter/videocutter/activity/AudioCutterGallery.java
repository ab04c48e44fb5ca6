/*
 * Lists the device's audio files from the media store, newest first, and hands the chosen one to
 * AudioPlayer. When the file's extension is not .mp3, ffmpeg converts it to MP3 first. onCreate
 * loads the ffmpeg binary and checks permissions; once storage read access is in place,
 * AudioLoadTask fills the static audioList on a worker thread and binds it to a MusicListAdapter
 * whose row taps come back through onSongChosen. A conversion runs in convertAudio behind a modal
 * progress dialog and writes into a temp folder on external storage; on success this screen closes
 * and the player opens on the converted file. Back presses and a forwarded result for request code
 * 20 stop the adapter's shared preview player before closing.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.MusicListAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MovieItem;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picker screen for audio files. Choosing an .mp3 opens AudioPlayer directly; any other
 * file is first converted to a temporary .mp3. currentActivity is a static handle to the latest
 * instance, used for dialogs and relaunching.
 */
public class AudioCutterGallery extends android.support.v7.app.AppCompatActivity implements MusicListAdapter.MusicActionListener {
    public static Activity currentActivity;
    RecyclerView audioRecycler;
    TextView noVideoText;
    private ImageView backButton;
    Cursor cursor;
    static String cachedPath;
    /**
     * Static, so every instance of this screen shares it; each AudioLoadTask replaces it with a
     * fresh list in onPreExecute, and adapter positions index into it.
     */
    static ArrayList<MovieItem> audioList;
    private MusicListAdapter adapter;
    /**
     * Absolute target path of the most recent conversion, rebuilt on each non-MP3 choice.
     */
    String outputPath;
    /**
     * Creates the directory and any missing parents when absent, and returns its absolute path in
     * both cases.
     */
    public static String ensureDirectory(String path) {
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    ProgressDialog progressDialog;
    /**
     * Request code for the storage permission prompt. As a final field with a constant initializer
     * it can serve as the case label in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 100;
    /**
     * Set in onCreate and reused for every conversion; the null checks elsewhere load the binary
     * only when no instance is held yet.
     */
    FfmpegRunner ffmpeg = null;

    private AdView adView;
    private ImageView moreAppButton,shareButton;

    /**
     * Receives the tapped row's index into audioList and branches on the file extension: .mp3
     * files go straight to AudioPlayer, and anything else is converted first.
     */
    @Override
    public void onSongChosen(final int position) {

        if(ffmpeg == null){
            ffmpeg = FfmpegRunner.getInstance(this);
            try {
                ffmpeg.loadBinary(new LoadHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure() {
                        Log.e("Failure", "onFailure in Initialize");
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("Success", "onSuccess in Initialize");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String spath =  audioList.get(position).getPath();
        // Keeps everything from the last dot on, e.g. /Music/Song.MP3 gives .MP3, which the
        // case-insensitive test below treats as MP3.
        spath = spath.substring(spath.lastIndexOf("."));

        if (!spath.equalsIgnoreCase(".mp3")) {
            String baseOutputPath = ensureDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp");
            // Worked example: /storage/Music/track.m4a gives inputFileName track.m4a, fileName
            // track and an outputPath ending in AudioVideoMixerCutter/temp/track.mp3, so sources
            // with the same base name map to the same output.
            String inputFileName = audioList.get(position).getPath().substring(audioList.get(position).getPath().lastIndexOf("/") + 1);
            String fileName = inputFileName.substring(0, inputFileName.lastIndexOf("."));
            outputPath = baseOutputPath + File.separator + fileName + ".mp3";
            File file = new File(outputPath);
            // Removes an earlier output of the same name so the encoder writes a fresh file, since
            // the command carries no -y flag. If the delete leaves the file in place, deleteFile
            // is tried with the bare name, which targets the app's private files directory.
            if (file.exists()) {
                file.delete();
                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
            // Non-cancelable, so the user cannot pick another file while ffmpeg runs; convertAudio
            // dismisses it on success, on failure or on a start-up exception.
            progressDialog = new ProgressDialog(currentActivity);
            progressDialog.setMessage(getResources().getString(R.string.Converting));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Encodes the source with libmp3lame to two-channel MP3 at variable quality level 2,
            // and passes the output path plus a title such as track.mp3 for the player screen.
            convertAudio(new String[]{"-i", audioList.get(position).getPath(), "-c:a", "libmp3lame", "-ac", "2", "-q:a", "2", new File(outputPath).getAbsolutePath()}, position, new File(outputPath).getAbsolutePath(), fileName + ".mp3");
        } else if (spath.equalsIgnoreCase(".mp3")) {

            // Closes this picker and any open AudioPlayer so a single player screen remains, then
            // opens a new one; the extra named pos holds the file path, not the row index.
            finish();
            if (AudioPlayer.currentActivity != null)
                AudioPlayer.currentActivity.finish();

            Intent intent = new Intent(this, AudioPlayer.class);
            intent.putExtra("pos", audioList.get(position).getPath());
            intent.putExtra("title", audioList.get(position).getTitle());
            startActivity(intent);
        }
    }

    /**
     * Runs the ffmpeg command. Callback onSuccess dismisses the dialog and opens the cutter on
     * outputFile under the given title. Callback onFailure dismisses the dialog and shows an
     * alert while the user stays on this screen.
     */
    private void convertAudio(final String[] command, final int position, final String outputFile, final String title) {
        try {

            ffmpeg.execute(command, new com.media.ffmpeg.core.ExecuteHandler() {
                @Override
                public void onSuccess(String s) throws com.media.ffmpeg.core.exceptions.HandlerException {
                    super.onSuccess(s);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Same hand-off as the direct MP3 branch of onSongChosen, except that the
                    // player receives the converted file and its new name.
                    finish();
                    if (AudioPlayer.currentActivity != null)
                        AudioPlayer.currentActivity.finish();

                    Intent intent = new Intent(AudioCutterGallery.this, AudioPlayer.class);
                    intent.putExtra("pos", outputFile);
                    intent.putExtra("title", title);
                    startActivity(intent);

                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);

                    if (ffmpeg == null) {
                        ffmpeg = FfmpegRunner.getInstance(AudioCutterGallery.this);
                        try {
                            ffmpeg.loadBinary(new LoadHandler() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onFailure() {
                                    Log.e("Failure", "onFailure in Initialize");
                                }

                                @Override
                                public void onSuccess() {
                                    Log.e("Success", "onSuccess in Initialize");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The tap disabled the chosen row; redrawing it enables it again.
                    adapter.notifyItemChanged(position);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(AudioCutterGallery.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage(R.string.inFailur);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    dialog.create().show();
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
            // Exceptions thrown while starting the command are logged and dismiss the dialog.
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Shows msg in a non-cancelable alert on the latest instance of this screen; the empty-string
     * concatenation turns a null msg into the text null.
     */
    @Override
    public void onError(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
        dialog.setTitle("Alert");
        dialog.setMessage("" + msg);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    private List<String> missingPermissions = new ArrayList<String>();
    /**
     * Rebuilds missingPermissions from scratch on each call, adding MODIFY_AUDIO_SETTINGS and
     * RECORD_AUDIO when they are not granted, and returns true only when both are granted.
     */
    private boolean checkAudioPermissions() {
        missingPermissions.clear();
        int modifyPermission = android.support.v4.content.ContextCompat
                .checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int recordPermission = android.support.v4.content.ContextCompat
                .checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (modifyPermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (recordPermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!missingPermissions.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Order matters here: currentActivity is set before the ffmpeg load and the CutterUtils calls
     * that receive it, and the views are looked up before AudioLoadTask is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        currentActivity = this;

        if (ffmpeg == null) {
            ffmpeg = FfmpegRunner.getInstance(this);
            try {
                ffmpeg.loadBinary(new LoadHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure() {
                        Log.e("Failure", "onFailure in Initialize");
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("Success", "onSuccess in Initialize");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The list is built only when both audio permissions are held.
        if (checkAudioPermissions()) {
            CutterUtils.updateMoreAppVisibility(currentActivity,moreAppButton,shareButton);
            CutterUtils.loadBannerAd(currentActivity, adView);
            CutterUtils.setupShareButton(currentActivity, shareButton);
            CutterUtils.setupMoreAppButton(currentActivity, moreAppButton);

            audioRecycler = (RecyclerView) findViewById(R.id.mrecycle_audio_list);
            noVideoText = (TextView) findViewById(R.id.noVideoFound);
            backButton = (ImageView) findViewById(R.id.iv_back);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Below API 23 permissions are granted at install time, so loading starts at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Until read access is granted, loading waits for onRequestPermissionsResult.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both branches send the same request with permissionRequestCode, so the
                    // answer arrives in onRequestPermissionsResult whether or not a rationale
                    // would be due.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    } else {
                        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                } else {
                    new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            if(!checkAudioPermissions()){
                // Audio permissions are missing: relaunch the app's launcher activity
                Intent i = currentActivity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( currentActivity.getBaseContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActivity.startActivity(i);
            }
        }
    }

    /**
     * Handles only the storage request. A grant in the first slot starts AudioLoadTask, while a
     * denial or an empty result, as from an interrupted prompt, closes the screen; other codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
                finish();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Loads audioList off the main thread: onPreExecute resets the list on the UI thread,
     * doInBackground fills it through loadAudioFiles, and onPostExecute shows it on the UI thread.
     */
    public class AudioLoadTask extends AsyncTask< Void, Void, Void> {
        ProgressDialog progressDialog;

        protected Void doInBackground(Void... param) {
            loadAudioFiles();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            audioList = new ArrayList<>();
            progressDialog = new ProgressDialog(AudioCutterGallery.this);
        }

        protected void onPostExecute(Void v) {
            displayResults(v);
        }

        /**
         * With no audio found, the list is hidden and the empty-state text shown. Otherwise a
         * one-column grid, in effect a vertical list, is bound to a new adapter that reports taps
         * back to this activity.
         */
        protected void displayResults(Void v) {
            super.onPostExecute(v);

            if (audioList.size() == 0) {
                audioRecycler.setVisibility(View.GONE);
                noVideoText.setVisibility(View.VISIBLE);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(currentActivity, 1);
                audioRecycler.setLayoutManager(gridLayoutManager);
                adapter = new MusicListAdapter(getApplicationContext(), audioList, AudioCutterGallery.this);
                audioRecycler.setAdapter(adapter);
                audioRecycler.setVisibility(View.VISIBLE);
                noVideoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the worker thread and appends to audioList, which onPreExecute has just replaced.
     */
    private void loadAudioFiles() {
        System.gc();
        String[] proj = {
                MediaStore.Audio.Media._ID,//0
                MediaStore.Audio.Media.DATA,//1
                MediaStore.Audio.Media.ALBUM,//2
                MediaStore.Audio.Media.ALBUM_ID,//3
                MediaStore.Audio.Media.DATE_ADDED,//4
                MediaStore.Audio.Media.DISPLAY_NAME,//5
                MediaStore.Audio.Media.MIME_TYPE,//6
                MediaStore.Audio.Media.SIZE,//7
                MediaStore.Audio.Media.DURATION,//8
        };

        // Queries external audio newest first by DATE_ADDED with the nine columns above; each
        // MovieItem reads the row the cursor is currently on.
        cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");

        while (cursor.moveToNext()) {

            String pathName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            File file = new File(pathName);
            // Skips media store rows whose file is not on disk, so only paths present at load time
            // are listed.
            if (file.exists()) {
                audioList.add(new MovieItem(cursor,this));
            }
        }
        // Closed after the loop so the query's rows are released.
        cursor.close();
    }

    /**
     * For request code 20 with RESULT_OK, stops the adapter's shared preview player if it is
     * playing, passes the returned path extra on as this screen's own result and closes; other
     * results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20){
            if (resultCode == Activity.RESULT_OK) {
                if (adapter != null && MusicListAdapter.player != null && MusicListAdapter.player.isPlaying()) {
                    MusicListAdapter.player.stop();
                    // A stopped MediaPlayer cannot start again without being prepared, so the
                    // static field is replaced with a fresh idle instance.
                    MusicListAdapter.player = new MediaPlayer();
                }
                String path = data.getStringExtra("path");
                Intent intent = new Intent();
                intent.putExtra("path",path);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    /**
     * Stops any running preview in the same way before closing, so its audio does not continue
     * after this screen is gone.
     */
    @Override
    public void onBackPressed() {

        if (adapter != null && MusicListAdapter.player != null && MusicListAdapter.player.isPlaying()) {
            MusicListAdapter.player.stop();
            MusicListAdapter.player = new MediaPlayer();
        }
        finish();
    }
}
