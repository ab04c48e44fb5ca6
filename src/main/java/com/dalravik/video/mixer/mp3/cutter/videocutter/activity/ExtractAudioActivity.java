/*
 * Lets the user mark a time range of a chosen video and save that range's audio, copied without
 * re-encoding, as an .aac file through ffmpeg, then opens the result in the PlayAudio screen.
 * onCreate binds the views, loads the ffmpeg binary and reads the video's duration. Once the
 * VideoView is prepared, setupTrimRange selects the whole video, and each drag of a range-bar
 * thumb rewrites startSec and endSec through updateRange. The tick button checks for an audio
 * track, a non-empty range and two audio permissions, then asks for a file name; that sets
 * outputPath before SaveAudioTask shows a spinner and starts a thread that builds and runs the
 * ffmpeg command. ffmpeg's success callback dismisses the spinner and passes outputPath to
 * playAfterAd, which may show an interstitial ad before launchPlayer opens the player.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CustomRangeSeekBar;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.Listener;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.TileView;
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.AudioFileInfo;
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.UriHelper;
import com.media.ffmpeg.core.ExecuteHandler;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.media.ffmpeg.core.exceptions.HandlerException;
import com.media.ffmpeg.core.exceptions.NotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractAudioActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and again in onResume, and used as the Context for dialogs, toasts, the
     * ffmpeg runner and permission requests.
     */
    public static Activity currentActivity;
    /**
     * Assigned in bindViews from FfmpegRunner.getInstance and used by runFfmpeg to execute the
     * extraction command.
     */
    public static FfmpegRunner ffmpeg;

    SaveAudioTask saveTask;
    /**
     * Created and shown by SaveAudioTask.onPreExecute and dismissed by the ffmpeg callbacks in
     * runFfmpeg, so runFfmpeg relies on the task having run first.
     */
    ProgressDialog progressDialog;
    /**
     * Written by the file-name dialog just before SaveAudioTask starts, and read later on the
     * extraction thread by ExtractRunnable.
     */
    String outputPath;
    /**
     * Read from the launching intent's "position" extra, -1 when that extra is absent.
     */
    int itemPosition;
    TextView fileNameText;

    //firebase analytics
    private FirebaseAnalytics analytics;
    //view reference
    private VideoView videoView;
    private ImageView playButton;
    private Button addAudioButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private LinearLayout stopPauseLayout;
    private ImageView pauseButton;
    private ImageView okButton;
    private CustomRangeSeekBar rangeSeekBar;
    private TileView tileView;
    private TextView trimTimeText;
    private SeekBar videoSeekBar;
    private ImageView backButton;


    /**
     * Set by loadTimeline to durationSec times 1000.
     */
    private int videoDurationMs;
    /**
     * Recorded each time an action pauses running playback before leaving or opening another
     * dialog or screen.
     */
    private int savedPosition;

    /**
     * File Uri built from the "videopath" extra, or replaced by the Uri returned to
     * onActivityResult.
     */
    private Uri videoUri;
    /**
     * Emptied and refilled by each checkPermissions call; onClick passes its contents to
     * requestPermissions.
     */
    private List<String> permissionsNeeded = new ArrayList<>();

    private String extension = ".mp4";
    private String quality = "Low";

    private ArrayList<String> fileList;
    private ArrayList<String> tempList;

    /**
     * Full duration in milliseconds as reported by a MediaPlayer in setupViews.
     */
    private int totalDurationMs = 0;
    /**
     * Whole seconds of the video, truncated: 95,700 ms gives 95.
     */
    private int durationSec = 0;
    private int selectedLength = 0;
    /**
     * Range start in whole seconds; becomes ffmpeg's -ss value and the point that playback
     * restarts from.
     */
    private int startSec = 0;
    /**
     * Range end in whole seconds; endSec minus startSec becomes ffmpeg's -t value.
     */
    private int endSec = 0;
    /**
     * Starts at 60, but setupViews overwrites it with durationSec before the range is first set
     * up.
     */
    private int maxSelectSec = 60;
    /**
     * Last percent value reported by the start thumb.
     */
    private float startPercent = 1f;

    // Keeps the playback seek bar in step with the selected range
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            // A SeekBar clamps its progress to its max, so the end of the range shows up as
            // progress equal to max (selectedLength * 1000); the check then rewinds to startSec,
            // pauses and brings back the play button.
            if (videoSeekBar.getProgress() >= videoSeekBar.getMax()) {
                videoSeekBar.setProgress(videoView.getCurrentPosition() - startSec * 1000);
                videoView.seekTo(startSec * 1000);
                videoView.pause();
                videoSeekBar.setProgress(0);
                stopPauseLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                // Progress counts milliseconds past the range start: with startSec 10 and the
                // player at 17,500 ms it becomes 7,500.
                videoSeekBar.setProgress(videoView.getCurrentPosition() - startSec * 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before restartApp so that call, and every later user of the static field, sees
        // this instance.
        currentActivity = this;
        analytics = FirebaseAnalytics.getInstance(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The screen is only built when CutterUtils.restartApp returns true; otherwise no layout
        // is set and the view fields stay null. bindViews must run before setupViews, which uses
        // the bound views.
        if (CutterUtils.restartApp(currentActivity)) {
            setContentView(R.layout.activity_extract_audio);
            bindViews();
            setupViews();
            setClickListeners();
        }
    }

    /**
     * onPreExecute shows a non-cancelable spinner on the UI thread. doInBackground merely starts a
     * separate thread and returns null at once, so onPostExecute runs while ffmpeg is still
     * working; the spinner is dismissed by runFfmpeg's callbacks, not by this task.
     */
    private class SaveAudioTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(currentActivity);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            startExtraction();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onExtractionDone(result);
        }

        /**
         * Only forwards to AsyncTask's own onPostExecute; no UI is changed here.
         */
        protected void onExtractionDone(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reads videoUri, outputPath, startSec and endSec when the thread runs, so they hold the
     * values set by the name dialog and the range bar at that moment.
     */
    class ExtractRunnable implements Runnable {
        @Override
        public void run() {
            // The ffmpeg callbacks need a looper on this thread
            Looper.prepare();
            extractAudio(videoUri.getPath(), new File(outputPath), startSec, endSec);
            // Looper.loop keeps this thread in its message loop after extractAudio returns, so the
            // callbacks bound to this looper can be delivered.
            Looper.loop();
        }
    }

    /**
     * Each call starts a new thread; ffmpeg's command runs from there rather than on the
     * AsyncTask's worker.
     */
    private void startExtraction() {
        Thread thread = new Thread(new ExtractRunnable());
        thread.start();
    }

    public void extractAudio(String originalVideoPath, File outputFile, int startInSec, int endInSec) {
        // The command is given a length, not an end point: start 10 and end 25 give "-ss 10 -t
        // 15".
        int trimDurationInSec = endInSec - startInSec;

        // "-vn" drops the video stream and "-acodec copy" copies the audio stream unchanged; the
        // output container follows the path's extension. With -ss placed after -i, ffmpeg reads
        // from the beginning and discards input up to the start point.
        String command[] = new String[]{
                "-i", originalVideoPath,
                "-ss", "" + startInSec,
                "-t", "" + trimDurationInSec,
                "-vn",
                "-acodec", "copy",
                outputFile.getAbsolutePath()};

        // Recorded before the command starts. The onSuccess callback in runFfmpeg resets it to an
        // empty string.
        CutterUtils.lastPath = outputFile.getAbsolutePath();
        runFfmpeg(command, outputFile.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // Pauses running playback and records where it stopped before the confirmation dialog
        // appears; choosing "No" leaves the video paused.
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_audio_play);
            stopPauseLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ExtractAudioActivity.this, R.style.MyAlertDialog);
        builder.setMessage(R.string.leave_page);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "Yes" stops playback, closes the gallery screen if one is still open, then
                // finishes this screen with a slide animation.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                if (ExtractAudioGallery.currentActivity != null) {
                    ExtractAudioGallery.currentActivity.finish();
                }
                if (ExtractAudioGallery.currentActivity != null) {
                    ExtractAudioGallery.currentActivity.finish();
                }
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public String formatSize(long size) {
        // Sizes of zero or below return early, which keeps a zero out of the logarithm below.
        if (size <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the whole part of log base 1024 of the size: 1,536,000 bytes gives 2.05,
        // so 2, and 1,536,000 / 1,048,576 formats as "1.5 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Gathers file details for the saved audio into an AudioFileInfo, copies them into extras on
     * the given intent and starts it; playAfterAd supplies an intent for PlayAudio.
     */
    private void launchPlayer(String outputPath, Intent intent) {
        File file = new File(outputPath);

        // The retriever reads the new file's metadata; only its duration is used below.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource
                (getApplicationContext(), Uri.fromFile(file));

        AudioFileInfo audioFileInfo = new AudioFileInfo();

        audioFileInfo.setType("abc");
        audioFileInfo.setUri(Uri.fromFile(file));
        audioFileInfo.setPath(file.getAbsolutePath());
        audioFileInfo.setTitle(file.getName());
        audioFileInfo.setFavorite(false);
        audioFileInfo.setSize(formatSize(file.length()));

        // Long.parseLong needs the retriever to report a duration; a missing value throws
        // NumberFormatException.
        long durationMs = Long.parseLong
                (mediaMetadataRetriever.extractMetadata
                        (MediaMetadataRetriever.METADATA_KEY_DURATION));

        // Each unit keeps only its remainder: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and
        // 3,725 - 3,720 = 5 seconds.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs));
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);

        // Under an hour the duration is shown as mm:ss (95,000 ms gives "01:35"); from an hour up
        // as hh:mm:ss ("01:02:05").
        if (hours <= 0) {
            @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d", minutes, seconds);
            audioFileInfo.setDuration(hms);
        } else {
            @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            audioFileInfo.setDuration(hms);
        }

        Date date = new Date(file.lastModified());
        // Uses the 12-hour hh field and the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        audioFileInfo.setDate(formatter.format(date));

        Log.e("file", String.valueOf(audioFileInfo.getUri()));

        // "type" is put twice; the later value "myname" replaces the first one in the intent's
        // extras.
        intent.putExtra("song_URI", file.getAbsolutePath())
                .putExtra("song_Title", audioFileInfo.getTitle())
                .putExtra("song_size", audioFileInfo.getSize())
                .putExtra("song_Duration", audioFileInfo.getDuration())
                .putExtra("song_Date", audioFileInfo.getDuration())
                .putExtra("song_Path", audioFileInfo.getPath())
                .putExtra("isFavorite", false)
                .putExtra("isFromFav", true)
                .putExtra("type", audioFileInfo.getType())
                .putExtra("default", "false")
                .putExtra("position", 0)
                .putExtra("type", "myname");
        startActivity(intent);
    }

    /**
     * With ads enabled and an ad loaded, the ad is shown and the player opens only from the
     * listener's onAdClosed override below. If the application instance is null, nothing is opened.
     */
    private void playAfterAd(final String outputPath) {
        // With ads disabled the player opens at once; with ads enabled it depends on whether an
        // interstitial can be shown.
        if (CutterUtils.areAdsEnabled(currentActivity)) {
            if (AudioToVideoEditorApplication.getInstance() != null) {
                // showInterstitial returning false means no ad appeared, so the player opens
                // without waiting.
                if (!AudioToVideoEditorApplication.getInstance().showInterstitial()) {
                    Intent intent = new Intent(ExtractAudioActivity.this, PlayAudio.class);
                    launchPlayer(outputPath, intent);
                } else {
                    // The listener is attached right after the ad has been shown, so its
                    // onAdClosed fires when the user leaves that ad.
                    AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The used ad and its request are cleared before loadInterstitial() so that a
                            // new request is made. The player opens afterwards.
                            AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
                            AudioToVideoEditorApplication.getInstance().interstitialAd = null;
                            AudioToVideoEditorApplication.getInstance().adRequest = null;
                            AudioToVideoEditorApplication.getInstance().loadInterstitial();
                            Intent intent = new Intent(ExtractAudioActivity.this, PlayAudio.class);
                            launchPlayer(outputPath, intent);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            Log.e("TAG", "onAdFailedToLoad: ");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("TAG", "onAdLoaded: ");
                        }
                    });
                }
            } else {
                Log.e("Load", "Load Error");
            }
        } else {
            Intent intent = new Intent(ExtractAudioActivity.this, PlayAudio.class);
            launchPlayer(outputPath, intent);
        }
    }

    /**
     * Passes the command to ffmpeg.execute. The onSuccess override clears the pending path, dismisses
     * the spinner and opens the result. The onFailure override dismisses the spinner and shows an
     * alert that cannot be cancelled. An exception thrown by the call itself is logged and
     * dismisses the spinner.
     */
    private void runFfmpeg(String[] command, final String outputPath) {
        try {
            // The command array goes to the runner as is; the handler's callbacks report the
            // outcome.
            ffmpeg.execute(command, new ExecuteHandler() {
                @Override
                public void onSuccess(String s) throws HandlerException {
                    super.onSuccess(s);
                    // An empty lastPath marks that the output file named before the command
                    // started has been written.
                    CutterUtils.lastPath = "";
                    Log.e("TAG", "onSuccess: " + s);
                    // isShowing guards the dismiss in case the spinner is already gone.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The activity's method is named explicitly because the call comes from inside
                    // the anonymous handler.
                    ExtractAudioActivity.this.playAfterAd(outputPath);
                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The failure alert has one "Ok" button that only closes it; the screen stays
                    // open with its range unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExtractAudioActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage(R.string.inFailur);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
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
            // Any exception from execute lands here; progressDialog must exist, which holds when
            // runFfmpeg is reached through SaveAudioTask.
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Looks up every view that later methods use and prepares the ffmpeg runner; it must run
     * before setupViews and setClickListeners.
     */
    private void bindViews() {
        videoView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.img_play);
        prevButton = findViewById(R.id.prev);

        nextButton = findViewById(R.id.next);

        stopPauseLayout = findViewById(R.id.ly_stop_pause);
        pauseButton = findViewById(R.id.img_pause);
        okButton = findViewById(R.id.img_ok);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        tileView = findViewById(R.id.timeLineView);
        trimTimeText = findViewById(R.id.txt_txtVideoTrimSeconds);
        videoSeekBar = findViewById(R.id.seekBarVideo);
        fileNameText = findViewById(R.id.tvvideoname);
        addAudioButton = findViewById(R.id.add_audio_button);
        backButton = findViewById(R.id.ibtn_back);
        // Both lists start empty here and are not filled in this class.
        fileList = new ArrayList<>();
        tempList = new ArrayList<>();

        // The static field is replaced on each creation of this screen. The LoadHandler callbacks registered
        // below only log.
        ffmpeg = FfmpegRunner.getInstance(currentActivity);
        // A NotSupportedException from loadBinary is logged and the screen carries on being built.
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
                    Log.e("Failure", "onFailure");
                }

                @Override
                public void onSuccess() {
                    Log.e("Success", "onSuccess");
                }
            });
        } catch (NotSupportedException e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Reads the chosen video from the intent, measures it, sets its thumbnail and wires the
     * navigation buttons, timeline, player listeners and range bar.
     */
    private void setupViews() {

        itemPosition = getIntent().getIntExtra("position", -1);

        // The "videopath" extra has to be present, since new File(null) throws
        // NullPointerException.
        File file = new File(getIntent().getStringExtra("videopath"));

        videoUri = Uri.fromFile(file);
        fileNameText.setText("" + file.getName());

        Bitmap thumbnail = null;
        // Below KitKat the thumbnail stays null and the BitmapDrawable below wraps no bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            thumbnail = ThumbnailUtils.createVideoThumbnail(UriHelper.getPath(currentActivity, videoUri),
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        // MediaPlayer.create returns null when the file can't be opened; then the corrupted-video
        // dialog appears and the method returns before any listener is attached or the video is
        // loaded.
        MediaPlayer mediaPlayer = MediaPlayer.create(currentActivity, videoUri);
        if (mediaPlayer != null) {
            totalDurationMs = mediaPlayer.getDuration();
        } else {
            showCorruptedVideoDialog();
        }
        if (mediaPlayer != null) {
            durationSec = mediaPlayer.getDuration() / 1000;
            // Making the selection limit equal to the video's length lets setupTrimRange select
            // the whole video.
            maxSelectSec = durationSec;
        } else if (mediaPlayer == null) {
            showCorruptedVideoDialog();
            return;
        }
        if (mediaPlayer != null) {
            // The player is used only to read the duration, so it is released once that is done.
            mediaPlayer.release();
        } else if (mediaPlayer == null) {
            showCorruptedVideoDialog();
            return;
        }
        Drawable drawable = new BitmapDrawable(getResources(), thumbnail);
        videoView.setBackground(drawable);

        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback is paused and its position recorded before the gallery screen opens
                // over this one.
                if (videoView != null && videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    stopPauseLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    savedPosition = videoView.getCurrentPosition();
                    videoView.pause();

                }

                Intent intent = new Intent(ExtractAudioActivity.this, ExtractAudioGallery.class);
                startActivity(intent);

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tobin--->>", "onClick: ==>>>>>" + videoView.getCurrentPosition());
                Log.e("Tobin--->>", "onClick: videoView.getDuration()==>>> " + videoView.getDuration());

                // A jump of 10,000 ms is allowed when it still lands inside the video: at 48,000
                // of 60,000 ms it goes to 58,000, while at 52,000 the 62,000 ms target is refused
                // and the dialog below appears.
                if (videoView.getCurrentPosition() + 10000 <= videoView.getDuration()) {
                    int currentPos = videoView.getCurrentPosition() + 10000;
                    Log.e("Tobin--->>", "onClick: ==>>>>>inner-" + currentPos);
                    videoView.seekTo(currentPos);

                } else {
                    Log.e("Tobin--->>", "onClick: ==>>>>>else-" + startSec);
                    int currentPos = videoView.getCurrentPosition();
                    int progress = videoSeekBar.getProgress();
                    // When paused at seek-bar progress 0, the player is moved to the range end and
                    // the seek bar is set to startSec * 1000 once "Ok" is pressed.
                    if (videoView != null && !videoView.isPlaying() && progress == 0) {
                        videoView.setBackground(null);
                        progress = startSec * 1000;
                        videoView.seekTo(endSec * 1000);
                    }
                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    // The button stays unclickable until the dialog's "Ok" is pressed, which stops
                    // repeated taps stacking dialogs.
                    nextButton.setClickable(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExtractAudioActivity.this);
                    builder.setMessage("Cannot jump forward 10 seconds.");
                    builder.setCancelable(false);
                    final int finalProgress = progress;
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    nextButton.setClickable(true);
                                    dialog.cancel();
                                    videoSeekBar.setProgress(finalProgress);
                                    videoView.start();
                                    // currentPos was captured before the pause, so "Ok" resumes
                                    // from where the refused jump started.
                                    videoView.seekTo(currentPos);
                                    stopPauseLayout.setVisibility(View.VISIBLE);
                                    playButton.setVisibility(View.GONE);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tobin--->>", "onClick: " + videoView.getCurrentPosition());
                // The position must stay strictly above zero: at 8,000 ms the target is -2,000 and
                // at 10,000 ms it is 0, so both show the dialog.
                if (videoView.getCurrentPosition() - 10000 > 0) {
                    int currentPos = videoView.getCurrentPosition() - 10000;
                    videoView.seekTo(currentPos);
                } else {
                    int currentPos = videoView.getCurrentPosition();
                    int progress = videoSeekBar.getProgress();

                    videoView.pause();
                    prevButton.setClickable(false);

                    // When paused at seek-bar progress 0, the player is moved to the range start
                    // and the seek bar to startSec * 1000 once "Ok" is pressed.
                    if (videoView != null && !videoView.isPlaying() && progress == 0) {
                        videoView.setBackground(null);
                        progress = startSec * 1000;
                        videoView.seekTo(startSec * 1000);
                    }
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExtractAudioActivity.this);
                    builder.setMessage("Cannot jump backward 10 seconds.");
                    builder.setCancelable(false);
                    final int finalProgress1 = progress;
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    prevButton.setClickable(true);
                                    dialog.cancel();
                                    // "Ok" restarts playback from the start of the video, position
                                    // 0, and re-enables the button.
                                    videoView.start();
                                    videoView.seekTo(0);
                                    videoSeekBar.setProgress(finalProgress1);
                                    stopPauseLayout.setVisibility(View.VISIBLE);
                                    playButton.setVisibility(View.GONE);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();


                }


            }
        });

        // Posting runs the timeline load later on the UI thread, after setupViews has returned.
        tileView.post(new Runnable() {
            @Override
            public void run() {
                loadTimeline(Uri.parse(videoUri.toString()));
            }
        });

        videoView.setVideoURI(videoUri);
        // Every prepare of the video runs setupTrimRange, which resets the selection to the full
        // length.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                ExtractAudioActivity.this.onVideoPrepared(mediaPlayer);
            }
        });
        // When playback reaches the end of the file, the player rewinds to the range start and
        // pauses.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resetPlayback();
            }
        });

        rangeSeekBar.addListener(new Listener() {
            @Override
            public void onCreate(CustomRangeSeekBar customRangeSeekBar, int whichOne, float value) {
            }

            // whichOne is 0 for the start thumb and 1 for the end thumb; value is a percent of the
            // video's length.
            @Override
            public void onSeek(CustomRangeSeekBar customRangeSeekBar, int whichOne, float value) {
                ExtractAudioActivity.this.updateRange(whichOne, value);
            }

            @Override
            public void onSeekStart(CustomRangeSeekBar customRangeSeekBar, int whichOne, float value) {
                // Dragging a thumb pauses playback and clears the seek bar so the preview restarts
                // from the new range.
                if (videoView != null) {
                    videoSeekBar.setProgress(0);
                    videoView.pause();

                    if (playButton.getVisibility() == View.GONE) {
                        stopPauseLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSeekStop(CustomRangeSeekBar customRangeSeekBar, int whichOne, float value) {
                Log.e("sdbnjs", "onSeekStop: ");
            }
        });
    }

    /**
     * Puts playback back at the range start, paused, with the seek bar at zero and the play button
     * visible.
     */
    private void resetPlayback() {
        videoSeekBar.setProgress(0);
        videoView.seekTo(startSec * 1000);
        videoView.pause();
        stopPauseLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the prepared listener, so the range is only set up once the player has loaded
     * the video.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        setupTrimRange();
    }

    /**
     * Routes clicks on five views to this activity's onClick, which switches on the view id.
     */
    private void setClickListeners() {
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_play:
                if (videoUri != null) {
                    if (!videoView.isPlaying()) {
                        // The thumbnail set as the background is removed so the video frames can
                        // be seen.
                        videoView.setBackground(null);
                        videoView.seekTo(startSec * 1000);
                        videoView.start();
                        Log.e("VideoView Start", String.valueOf(startSec));
                        Log.e("VideoView End Position", String.valueOf(endSec));
                        playButton.setVisibility(View.GONE);
                        stopPauseLayout.setVisibility(View.VISIBLE);
                        // Polls every 100 ms while the video plays, moving the seek bar through
                        // seekBarUpdater; once playback stops the poller stops rescheduling
                        // itself.
                        videoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoView.isPlaying()) {
                                    seekBarUpdater.run();
                                    videoView.postDelayed(this, 100);
                                }
                            }
                        }, 100);
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                        stopPauseLayout.setVisibility(View.GONE);

                    }
                } else {
                    Toast.makeText(currentActivity, "Please Select activity_new_video_cutter video first", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.img_pause:
                videoView.pause();
                stopPauseLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;

            case R.id.img_ok:
                stopPauseLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                // Checks run in order: an audio track must exist (its absence closes the screen),
                // then the range must be at least one second long, and only then are the
                // permissions checked.
                if (!CutterUtils.hasAudioTrack(videoUri)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity, R.style.AppCompatAlertDialogStyle);
                    alertDialogBuilder.setTitle("Alert!");
                    alertDialogBuilder.setMessage(R.string.DoesnotAudio)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.show();
                } else if ((endSec - startSec) == 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity, R.style.AppCompatAlertDialogStyle);
                    alertDialogBuilder.setTitle("Alert!");
                    alertDialogBuilder.setMessage(R.string.select_error_message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.show();
                } else if ((endSec - startSec) == 0) {
                } else {

                    if (videoView != null && videoView.isPlaying()) {
                        playButton.setImageResource(R.drawable.ic_audio_play);
                        stopPauseLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        savedPosition = videoView.getCurrentPosition();
                        videoView.pause();
                    }

                    // With both permissions granted the name dialog opens at once; otherwise the
                    // missing ones are requested with request code 1.
                    if (checkPermissions()) {
                        showFileNameDialog();
                    } else if (!checkPermissions()) {
                        ActivityCompat.requestPermissions(currentActivity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
                    }

                }
                break;
            case R.id.ibtn_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Request code 1 comes from the tick button. Both permissions granted opens the name dialog.
     * If both are refused with no rationale to show, a dialog points the user to the app's
     * settings page; any other refusal is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissions()) {
                        showFileNameDialog();
                    }
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ExtractAudioActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(ExtractAudioActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        Log.e("TAG", "onRequestPermissionsResult: dont ask again");
                        new AlertDialog.Builder(ExtractAudioActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("Please allow permission for recored audio ")
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }).setCancelable(false).create().show();
                    } else {

                        Log.e("TAG", "onRequestPermissionsResult: deny");
                    }
                }
            }
        }

    }

    /**
     * Builds a non-cancelable dialog that asks for the output name. A valid, unused name stores
     * the full path in outputPath, pauses playback and starts SaveAudioTask; any other input
     * leaves the dialog open with a toast.
     */
    public void showFileNameDialog() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.newfiledialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        final EditText text = dialogView.findViewById(R.id.dialogfilename);
        TextView cancel = dialogView.findViewById(R.id.filecancle);
        TextView ok = dialogView.findViewById(R.id.filenew);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        TextView txtBottom = dialogView.findViewById(R.id.txtbottom);
        txtBottom.setText("Your audio will be save with this name");

        final AlertDialog dialog = builder.create();
        // Only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Anything but letters, digits and spaces counts as invalid, in either case: "My
                // song 2" passes, "my_song" and "song.mp3" do not.
                Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(text.getText().toString());
                boolean hasInvalidChar = m.find();
                // A name that is empty or only spaces is refused before the character check.
                if (text.getText().toString().trim().length() == 0 || text.getText().toString().equals(null)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    Toast.makeText(getBaseContext(), "File name can't Empty", Toast.LENGTH_SHORT).show();

                } else if (hasInvalidChar) {
                    Toast.makeText(getBaseContext(), R.string.contentsDot, Toast.LENGTH_SHORT).show();
                } else {

                    // The Music folder is created under external storage before the path is built
                    // inside it.
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/AudioVideoMixerCutter/Music");
                    ensureDirectory(file.getAbsolutePath());

                    // The name is used exactly as typed plus ".aac": "My song" becomes <external
                    // storage>/AudioVideoMixerCutter/Music/My song.aac.
                    outputPath =
                            Environment.getExternalStorageDirectory()
                                    + "/AudioVideoMixerCutter/Music"
                                    + File.separator + text.getText().toString() + ".aac";

                    boolean exist = new File(outputPath).exists();

                    // An existing file with that name is never overwritten; the dialog stays open
                    // for another name.
                    if (exist) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        Toast.makeText(getApplicationContext(), "Name already exists.!", Toast.LENGTH_LONG).show();
                    } else {
                        outputPath =
                                Environment.getExternalStorageDirectory()
                                        + "/AudioVideoMixerCutter/Music"
                                        + File.separator + text.getText().toString() + ".aac";

                        dialog.dismiss();
                        if (videoView.isPlaying()) {
                            playButton.setImageResource(R.drawable.ic_audio_play);
                            stopPauseLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            savedPosition = videoView.getCurrentPosition();

                            videoView.pause();
                        }
                        // A new task is created for each save, since an AsyncTask can be executed
                        // only once.
                        saveTask = new SaveAudioTask();
                        saveTask.execute();
                    }
                }
            }
        });
        dialog.show();

    }

    /**
     * mkdirs also creates missing parent folders. Its result is not checked; the absolute path is
     * returned whether or not the folder now exists, and the log shows which.
     */
    public static String ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.e("MERLO", "createDirIfNotExists: " + file.exists());
        return file.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled: the returned Uri replaces videoUri and
        // the thumbnail and timeline are rebuilt, while durationSec and the range keep their
        // values.
        if (resultCode == RESULT_OK && requestCode == 100) {

            videoUri = data.getData();
            Log.e("selectedVideoUri", String.valueOf(videoUri));
            Bitmap thumbnail = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(UriHelper.getPath(currentActivity, videoUri),
                        MediaStore.Video.Thumbnails.MINI_KIND);
            }

            Drawable drawable = new BitmapDrawable(getResources(), thumbnail);
            videoView.setBackground(drawable);

            tileView.post(new Runnable() {
                @Override
                public void run() {
                    loadTimeline(Uri.parse(videoUri.toString()));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned on each return to this screen so the static reference points at the visible
        // instance.
        currentActivity = this;
        if (CutterUtils.restartApp(currentActivity)) {
            // Returning to the screen puts the video back at the range start; videoView is null
            // here when onCreate skipped building the screen.
            if (videoView != null) {
                videoView.seekTo(startSec * 1000);
            }
        }
    }

    /**
     * Hands the Uri to the tile view for the thumbnail strip and records the duration in
     * milliseconds: 95 seconds gives 95,000.
     */
    private void loadTimeline(Uri uri) {
        tileView.setVideo(uri);
        videoDurationMs = durationSec * 1000;
    }

    private void updateRange(int whichOne, float value) {
        switch (whichOne) {
            case 0:
                startPercent = value;
                // Percent to seconds, truncated: with a 95-second video a start value of 40 gives
                // 38.
                startSec = (int) ((startPercent * durationSec) / 100);
                videoView.seekTo(startSec * 1000);
                break;
            case 1:
                endSec = (int) ((value * durationSec) / 100);
                // The player seeks to the thumb just moved so the frame at that point is
                // previewed.
                videoView.seekTo(endSec * 1000);
                break;
        }

        // The seek bar's max becomes the range length in milliseconds: start 38 and end 76 give
        // 38,000.
        selectedLength = endSec - startSec;

        videoSeekBar.setMax(selectedLength * 1000);
        videoSeekBar.setProgress(0);

        // The zero padding does not change the number parsed back; 76 seconds splits into 1 minute
        // and 16 seconds, so the label reads "00:38 - 01:16".
        String start = startSec < 10 ? "0" + startSec : "" + startSec;
        int minutes = Integer.parseInt(start) / 60;
        int seconds = Integer.parseInt(start) % 60;

        String end = endSec < 10 ? "0" + endSec : "" + endSec;
        int endMinutes = Integer.parseInt(end) / 60;
        int endSeconds = Integer.parseInt(end) % 60;

        trimTimeText.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", minutes, seconds, endMinutes, endSeconds));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A dialog whose "OK" closes this screen with the slide-out animation.
     */
    private void showCorruptedVideoDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle("Alert!");
        alertDialogBuilder.setMessage(R.string.currpted_video)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Runs after the video is prepared. It places the thumbs at 0 and 100 percent, sets
     * selectedLength and the seek bar's max, rewinds to the start and writes the range label: a
     * 95-second video shows "00:00 - 01:35".
     */
    private void setupTrimRange() {


        // setupViews made maxSelectSec equal to durationSec, so this branch selects the whole
        // video.
        if (durationSec >= maxSelectSec) {
            startSec = 0;
            endSec = maxSelectSec;
            endSec = maxSelectSec;

            try {
                // Integer percent math: end 95 of 95 seconds gives 100. A video under one second
                // has durationSec 0, so this division throws ArithmeticException and the catch
                // shows the error dialog.
                rangeSeekBar.setThumbValue(0, (startSec * 100) / durationSec);
                rangeSeekBar.setThumbValue(1, (endSec * 100) / durationSec);
            } catch (Exception e) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle("Error");
                dialogBuilder.setMessage("Failed to read input file.!");
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "OK" closes the album and gallery screens when they are still open, then
                        // this one.
                        if (ExtractAudioAlbumWiseVideo.instance != null) {
                            ExtractAudioAlbumWiseVideo.instance.finish();
                        }
                        if (ExtractAudioGallery.currentActivity != null) {
                            ExtractAudioGallery.currentActivity.finish();
                        }
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        } else {
            startSec = 0;
            endSec = durationSec;
        }
        selectedLength = durationSec;
        rangeSeekBar.refreshThumbs();
        // The seek bar measures playback in milliseconds from the range start.
        videoSeekBar.setMax(maxSelectSec * 1000);

        videoView.seekTo(0);

        String start = startSec < 10 ? "0" + startSec : "" + startSec;
        int minutes = Integer.parseInt(start) / 60;
        int seconds = Integer.parseInt(start) % 60;

        String end = endSec < 10 ? "0" + endSec : "" + endSec;
        int endMinutes = Integer.parseInt(end) / 60;
        int endSeconds = Integer.parseInt(end) % 60;

        trimTimeText.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", minutes, seconds, endMinutes, endSeconds));
    }

    /**
     * Rebuilds permissionsNeeded with each of the two audio permissions not yet granted and
     * returns true only when that list is empty; onClick then requests exactly what is listed.
     */
    private boolean checkPermissions() {
        int recordPermission, modifyPermission;

        permissionsNeeded.clear();
        modifyPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (modifyPermission != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (recordPermission != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);

        if (!permissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }
}
