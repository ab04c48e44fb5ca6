/*
 * Lets the caller pick an audio file from the device and returns its path as the activity result
 * under the key path, converting non-MP3 files to MP3 with ffmpeg first. onCreate loads the ffmpeg
 * binary, wires the back button and starts AudioLoadTask, which fills the static audioList from
 * the media store on a worker thread and binds it to a MusicListAdapter. Row taps arrive in
 * onSongChosen: an MP3 returns at once, and any other file goes through convertAudio, which
 * returns the converted path on success. Unlike AudioCutterGallery, it asks for no permissions and
 * opens no player screen.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.MusicListAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MovieItem;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * A result-returning picker; the activity field holds this instance for dialogs and is set in
 * onCreate.
 */
public class AudioListActivity extends android.support.v7.app.AppCompatActivity implements MusicListAdapter.MusicActionListener {
    RecyclerView audioRecycler;
    private ImageView backButton;
    Cursor cursor;
    static String selectedPath;
    /**
     * Set to this instance in onCreate. The dialogs in onError, onSongChosen and AudioLoadTask are
     * built on it, so those must run after onCreate.
     */
    private Activity activity;
    /**
     * Static and shared across instances; it is reset by each AudioLoadTask and indexed by adapter
     * positions.
     */
    static ArrayList<MovieItem> audioList;
    private MusicListAdapter adapter;
    String outputPath;
    /**
     * Creates the directory and any missing parents when absent, and returns the absolute path
     * either way.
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
     * Set in onCreate; the null check in onSongChosen loads the binary only when no instance is
     * held yet.
     */
    FfmpegRunner ffmpeg = null;
    private ImageView moreAppButton,shareButton;
    private AdView adView;

    /**
     * Shows the message in a non-cancelable alert whose Ok button only closes it; a null error
     * prints as null.
     */
    @Override
    public void onError(String error) {


        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Alert");
        dialog.setMessage("" + error);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();




    }

    /**
     * Receives the tapped row's index into audioList; the extension taken from the last dot
     * decides between returning the path directly and converting first.
     */
    @Override
    public void onSongChosen(final int pos) {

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

        String spath =  audioList.get(pos).getPath();
        spath = spath.substring(spath.lastIndexOf("."));

        // Output naming matches AudioCutterGallery: /Music/clip.wav becomes
        // AudioVideoMixerCutter/temp/clip.mp3 under external storage, and any earlier file of that
        // name is removed first.
        if (!spath.equalsIgnoreCase(".mp3")) {
            String baseOutputPath = ensureDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp");
            String inputFileName = audioList.get(pos).getPath().substring(audioList.get(pos).getPath().lastIndexOf("/") + 1);
            String fileName = inputFileName.substring(0, inputFileName.lastIndexOf("."));
            outputPath = baseOutputPath + File.separator + fileName + ".mp3";
            File f = new File(outputPath);
            if (f.exists()) {
                f.delete();
                if (f.exists()) {
                    getApplicationContext().deleteFile(f.getName());
                }
            }
            // Modal while ffmpeg runs; convertAudio dismisses it on success, on failure or on a
            // start-up exception.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.Converting));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Same LAME encode as the other picker, with two channels and variable quality level
            // 2; the absolute output path is what gets returned to the caller.
            convertAudio(new String[]{"-i", audioList.get(pos).getPath(), "-c:a", "libmp3lame", "-ac", "2", "-q:a", "2", new File(outputPath).getAbsolutePath()}, pos, new File(outputPath).getAbsolutePath());
        } else if (spath.equalsIgnoreCase(".mp3")) {

            // An MP3 needs no conversion, so its original path is returned with RESULT_OK and the
            // screen closes.
            Intent intent = new Intent();
            intent.putExtra("path",audioList.get(pos).getPath());
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Callback onSuccess dismisses the dialog, returns path with RESULT_OK and closes. Callback
     * onFailure dismisses the dialog, shows an alert and leaves no result set.
     */
    private void convertAudio(final String[] command, final int pos, final String path) {
        try {

            ffmpeg.execute(command, new com.media.ffmpeg.core.ExecuteHandler() {
                @Override
                public void onSuccess(String s) throws com.media.ffmpeg.core.exceptions.HandlerException {
                    super.onSuccess(s);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("path",path);
                    setResult(RESULT_OK,intent);
                    finish();
                }

                @Override
                public void onProgress(String s) {


                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The tap disabled the chosen row; redrawing it enables it again.
                    adapter.notifyItemChanged(pos);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(AudioListActivity.this);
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
     * Loads the ffmpeg binary up front, sets activity before the CutterUtils calls that take it,
     * and starts loading without any permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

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

        activity = this;
        CutterUtils.loadBannerAd(activity, adView);
        audioRecycler = (RecyclerView) findViewById(R.id.mrecycle_audio_list);
        backButton = (ImageView) findViewById(R.id.iv_back);

        CutterUtils.updateMoreAppVisibility(activity,moreAppButton,shareButton);
        CutterUtils.setupShareButton(activity, shareButton);
        CutterUtils.setupMoreAppButton(activity, moreAppButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same three-step load as in AudioCutterGallery: reset the list on the UI thread, query on a
     * worker thread, then bind on the UI thread.
     */
    public class AudioLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        protected Void doInBackground(Void... param) {
            loadAudioFiles();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            audioList = new ArrayList<>();
            progressDialog = new ProgressDialog(activity);
        }

        protected void onPostExecute(Void v) {
            displayResults(v);
        }

        /**
         * Binds an adapter even to an empty list, as there is no empty-list branch here; the
         * spacing decoration comes from CutterUtils.
         */
        protected void displayResults(Void v) {
            super.onPostExecute(v);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
            audioRecycler.addItemDecoration(new CutterUtils.GridSpacingDecoration());
            audioRecycler.setLayoutManager(gridLayoutManager);
            adapter = new MusicListAdapter(getApplicationContext(), audioList, AudioListActivity.this);
            audioRecycler.setAdapter(adapter);

        }
    }

    /**
     * Same media store query as the gallery: external audio, newest first, with rows kept only
     * when the file exists.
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
        cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");

        while (cursor.moveToNext()) {
            String pathName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            File file = new File(pathName);
            if (file.exists()) {
                audioList.add(new MovieItem(cursor,this));
            }
        }
        cursor.close();
    }

    /**
     * For request code 20 with RESULT_OK, relays the returned path extra unchanged as this
     * screen's result and closes; unlike the gallery, it leaves the preview player alone.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20){
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("path");
                Intent intent = new Intent();
                intent.putExtra("path",path);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    /**
     * Stops a running preview and swaps in a fresh MediaPlayer before closing, as the gallery
     * does, since a stopped player cannot restart unprepared.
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
