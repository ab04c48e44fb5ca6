/*
 * Plays one audio file, lets the user pick a start and end with a range bar, and cuts that span
 * into a new MP3 with ffmpeg. onCreate reads the path and length, builds the bars, and starts
 * playback once RECORD_AUDIO is granted, since the waveform visualizer depends on it. A 100 ms
 * poller moves the seek bar and pauses the player when it reaches the range end. onRangeChanged
 * keeps startPosition, endPosition, startTimeText, durationText and totalDuration in step. The
 * save button hands those values to ConversionTask, which runs ffmpeg on a separate Looper thread
 * and reports progress, success or failure in a dialog.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.VisualizerView;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.RangeSeekBar;
import com.media.ffmpeg.core.LoadHandler;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for play-pause clicks, seek-bar touches, range changes and player
 * completion; every time value it keeps is in milliseconds.
 */
public class AudioPlayer extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        android.view.View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        RangeSeekBar.OnRangeChangeListener<Integer> {

    Button addAudioButton;

    /**
     * Start of the selected range in ms; it begins at 0 and only onRangeChanged updates it.
     */
    int startPosition;

    /**
     * End of the selected range in ms; onCreate sets it to the file's length, and playback pauses
     * once the position reaches it.
     */
    int endPosition;

    RangeSeekBar<Integer> rangeSeekBar;

    /**
     * Static reference to the screen, set in onCreate.
     */
    public static android.app.Activity currentActivity;

    MediaPlayer mediaPlayer;

    ImageView playPauseButton;

    TextView fileNameView;

    private ImageView saveButton;


    SeekBar playSeekBar;
    SeekBar seekBar;



    TextView maxDurView;

    TextView minDurView;
    TextView currentView;


    RelativeLayout seekLayout;
    private ImageView backButton;


    String baseName;


    String fileName;
    String filePath;
    int duration;
    int position;

    /**
     * Request code matched in onRequestPermissionsResult to pick out the RECORD_AUDIO request.
     */
    private static final int permissionRequestCode = 9;

    int pendingCount = 0;

    /**
     * Target of the current cut; it is rebuilt on each save and read by the conversion thread when
     * the cut starts.
     */
    String outputPath;

    /**
     * When posted, polls playSeekBar and the end label through rangeHandler.
     */
    private Runnable rangeChecker = new RangeWatcher();
    com.media.ffmpeg.core.FfmpegRunner ffmpeg = null;
    Visualizer visualizer;
    VisualizerView visualizerView;
    /**
     * Set when the player reaches the end of the file; onClick checks it to restart playback on
     * the next press.
     */
    boolean completed = false;
    /**
     * Created during construction on the main thread, so ProgressUpdater runs there and may touch
     * views.
     */
    Handler progressHandler = new Handler();
    Handler rangeHandler = new Handler();

    private Runnable progressUpdater = new ProgressUpdater();

    /**
     * doInBackground only starts another thread and returns at once, so onPostExecute runs before
     * the cut ends. The dialog stays open until a callback of the cut or Cancel dismisses it.
     */
    private class ConversionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return convertAudio(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Starts the cut on its own thread and returns null at once, so the task's result carries
         * nothing.
         */
        protected String convertAudio(String... strings) {
            startConversionThread();
            return null;
        }

        /**
         * Passes the result to the default AsyncTask handler; closing the dialog is left to the
         * ffmpeg callbacks.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog for each run replaces the shared field, which the ffmpeg callbacks read
            // to update and dismiss it.
            progressDialog = new ProgressDialog(AudioPlayer.this);
            progressDialog.setMessage("Please wait while progressing...");
            // The horizontal style shows a bar whose default maximum of 100 matches the percent
            // set in onProgress.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelListener());
            progressDialog.show();
        }

        class CancelListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.dismiss();
                // Marks the run cancelled, so its ffmpeg callbacks report nothing.
                cancel(false);
                // The partial output is removed at once; the run's own callbacks delete that file
                // again when ffmpeg ends.
                if (new File(outputPath).exists())
                    new File(outputPath).delete();
            }
        }
    }

    /**
     * Task of the latest save; runFfmpeg copies it so each run checks its own cancel flag.
     */
    ConversionTask conversionTask;
    ProgressDialog progressDialog;

    /**
     * Example: a range of 5000 to 20000 ms arrives as "00:00:05" and "00:00:15", so ffmpeg starts
     * at 5 s and keeps 15 s.
     */
    public void cutAudio(File input, File output, String startTime, String duration) {
        // With -ss before -i ffmpeg seeks in the input, -c copy copies the streams without
        // re-encoding, and -y overwrites an existing output of the same name.
        runFfmpeg(new String[]{"-ss", startTime, "-y", "-i", input.getAbsolutePath(), "-t", duration, "-c", "copy", output.getAbsolutePath()});
    }

    private void runFfmpeg(String[] command) {
        // Copies of the task and output path, so a later save that replaces both fields doesn't
        // change which run these callbacks check or which file they delete.
        final ConversionTask task = conversionTask;
        final String output = outputPath;
        try {

            ffmpeg.execute(command, new com.media.ffmpeg.core.ExecuteHandler() {
                public void onSuccess(String str) throws com.media.ffmpeg.core.exceptions.HandlerException {
                    super.onSuccess(str);

                    Log.e("TAG", "onSuccess: " + str);
                    // After Cancel the run still ends here; its output is dropped.
                    if (task.isCancelled()) {
                        new File(output).delete();
                        return;
                    }

                    // Only a run that was not cancelled closes the dialog and reports success.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getApplicationContext(), "Susesssss", Toast.LENGTH_LONG).show();

                }


                public void onProgress(String input) {

                    Log.e("TAG", "onProgress: " + input);
                    // Pull the elapsed "time=hh:mm:ss.xx" value out of the ffmpeg output line
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    // A horizon of 0 searches the whole line; lines with no time= value are
                    // ignored.
                    Scanner sc = new Scanner(input);
                    String match;
                    if ((match = sc.findWithinHorizon(timePattern, 0)) != null) {
                        String[] matchSplit = match.split(":");
                        if (totalDuration != 1) {

                            // Parts are hours, minutes and seconds with a fraction. For example,
                            // "time=00:01:05.50" gives 65.5 seconds, which in ms is divided by
                            // totalDuration and scaled by 100 for the dialog's percent bar.
                            float progress = (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) * 1000 / totalDuration * 100;
                            Log.e("progress", String.valueOf(progress));

                            // Casting truncates, so 65.5 s of a 131000 ms range gives 50.
                            progressDialog.setProgress((int) progress);
                        } else {

                            Log.e("totalDurationInsec", "totalDurationInsec is empty");
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e("TAG", "onfaillur: " + message);
                    // The output is removed on every failure, cancelled or not, before the cancel
                    // check returns early.
                    new File(output).delete();
                    if (task.isCancelled())
                        return;
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The alert appears only when the user did not cancel.
                    new AlertDialog.Builder(AudioPlayer.this).setTitle("Alert").setMessage(R.string.inFailur)
                            .setCancelable(false).setPositiveButton("Ok", null).show();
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
            // If execute throws, the dialog is closed so the screen is not left blocked behind it.
            progressDialog.dismiss();
        }
    }

    /**
     * Length of the selected range in ms and the divisor for the progress percent; it covers the
     * whole file until a range is chosen.
     */
    int totalDuration;
    /**
     * Start and length of the range as hh:mm:ss strings passed to ffmpeg; formatDuration drops the
     * milliseconds, so cut points fall on whole seconds.
     */
    String startTimeText;
    String durationText;

    @Override
    public void onRangeChanged(RangeSeekBar<?> rangeBar, Integer startPointValue, Integer endPointValue) {

        // The moved thumb is found by comparing with the stored positions; a new start, such as
        // 5000 replacing 0, seeks the player there.
        if (startPosition != startPointValue) {
            mediaPlayer.seekTo(startPointValue);
            minDurView.setText(formatDuration(startPointValue));
        }

        if (endPosition != endPointValue) {
            // Seeks 1000 ms before a moved end, so playing from there reaches the end after about
            // a second and the poller pauses it.
            mediaPlayer.seekTo(endPointValue - 1000);
            maxDurView.setText(formatDuration(endPointValue));
        }

        startPosition = startPointValue;
        endPosition = endPointValue;

        // The secondary progress marks the range start on the playback seek bar.
        seekBar.setSecondaryProgress(startPointValue);

        startTimeText = formatDuration(startPointValue);
        durationText = formatDuration(endPointValue - startPointValue);
        // Example: 5000 to 20000 gives "00:00:05", "00:00:15" and totalDuration 15000.
        totalDuration = endPointValue - startPointValue;

        seekBar.setProgress(startPointValue);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the ffmpeg binary first; a load failure is only logged and does not stop the
        // screen.
        ffmpeg = com.media.ffmpeg.core.FfmpegRunner.getInstance(AudioPlayer.this);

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

        setContentView(R.layout.activity_audio_player2);

        // Creates the output folder on external storage before any cut writes there.
        ensureDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter");

        // Gives progressDialog a value from the start, so runFfmpeg's catch has a dialog to
        // dismiss.
        progressDialog = new ProgressDialog(AudioPlayer.this);


        currentActivity = this;
        // The file path arrives in the "pos" extra; METADATA_KEY_DURATION gives its length in ms
        // as text.
        filePath = getIntent().getStringExtra("pos");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));


        // Until the range bar moves, a save cuts the whole file from zero.
        startTimeText = "00:00:00";
        durationText = formatDuration(duration);
        totalDuration = duration;


        if (filePath != null) {

            // The regex strips the last extension from the title, so "track.mp3" becomes "track"
            // and "a.b.c" becomes "a.b".
            baseName = getIntent().getStringExtra("title").replaceFirst("\\.[^.]*$", "");


            // The name adds the current time in seconds, so saves made in different seconds get
            // different files.
            outputPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter" + File.separator + baseName + System.currentTimeMillis() / 1000 + ".mp3";

            // The shown name is the text after the last slash of the path.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            fileNameView = (TextView) findViewById(R.id.tvvideoname);
            fileNameView.setText(fileName);

            seekBar = (SeekBar) findViewById(R.id.seekBar1);

            backButton = (ImageView) findViewById(R.id.mIvBack);
            addAudioButton = (Button) findViewById(R.id.add_audio_button);
            saveButton = (ImageView) findViewById(R.id.mIVSaveMixer);

            visualizerView = (VisualizerView) findViewById(R.id.myvisualizerview);


            playPauseButton = (ImageView) findViewById(R.id.play_pause_button);
            seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);

            playPauseButton.setOnClickListener(this);

            seekBar.setProgress(0);
            // Seek bar units are ms, matching player positions.
            seekBar.setMax(duration);
            // Starts the poller now; with no player yet it stops on its first tick, and the
            // permission result restarts it.
            scheduleProgressUpdate();

            seekBar.setOnSeekBarChangeListener(this);

            // The range bar spans 0 to the file length in ms.
            rangeSeekBar = new RangeSeekBar<>(0, duration, this);

            seekLayout.addView(rangeSeekBar);

            rangeSeekBar.setOnRangeSeekBarChangeListener(this);

            endPosition = duration;

            maxDurView = (TextView) findViewById(R.id.max_dur);
            minDurView = (TextView) findViewById(R.id.min_dur1);
            currentView = (TextView) findViewById(R.id.current);

            maxDurView.setText(formatDuration(duration));
            minDurView.setText("00:00:00");
            currentView.setText("00:00:00");

            // Below Android M, permissions are granted at install, so playback starts at once;
            // otherwise RECORD_AUDIO, which the Visualizer needs, is requested first if not
            // already held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startPlayback();
            } else {
                if (ContextCompat.checkSelfPermission(AudioPlayer.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Both branches make the same request; no rationale is shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AudioPlayer.this, android.Manifest.permission.RECORD_AUDIO)) {
                        ActivityCompat.requestPermissions(AudioPlayer.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
                    } else {
                        ActivityCompat.requestPermissions(AudioPlayer.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
                    }
                } else {
                    startPlayback();
                }
            }

        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.ic_audio_play);
                    }
                }

                // A fresh name for each save, so a later cut does not overwrite an earlier one.
                outputPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter" + File.separator + baseName + System.currentTimeMillis() / 1000 + ".mp3";
                // A new task each time, since an AsyncTask instance can run only once.
                conversionTask = new ConversionTask();
                conversionTask.execute();
            }
        });


        addAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes this screen and opens the gallery to choose another file.
                finish();
                startActivity(new Intent(AudioPlayer.this, AudioCutterGallery.class));
            }
        });

    }

    /**
     * Creates the folder and any parents if missing; it returns true in every case, whatever
     * mkdirs reports.
     */
    public static boolean ensureDirectory(String path) {
        File myNewFolder = new File(path);
        if (!myNewFolder.exists())
            myNewFolder.mkdirs();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Pauses playback before asking whether to leave; only "Yes" finishes the screen, with a
        // slide animation.
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_audio_play);
            mediaPlayer.pause();
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(AudioPlayer.this, R.style.MyAlertDialog);
        builder1.setMessage(R.string.leave_page);
        builder1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        dialog.cancel();

                    }
                });

        builder1.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    private void startConversionThread() {
        new Thread(new ConversionRunnable()).start();
    }

    class ConversionRunnable implements Runnable {
        @Override
        public void run() {

            // prepare gives this thread a message queue, which any Handler created on it needs;
            // loop then serves that queue and does not return until the looper is quit.
            Looper.prepare();

            // Reads filePath, outputPath and the range strings from the fields at the moment the
            // thread runs.
            cutAudio(new File(filePath), new File(outputPath), startTimeText, durationText);
            Looper.loop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the base class.
        if (requestCode != permissionRequestCode) {
            return;
        }
        // An empty result means the request was interrupted. Both that and a denial close the
        // screen.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            startPlayback();
            // The updater ended on its first tick, while there was no player yet.
            scheduleProgressUpdate();
        }
    }


    /**
     * Posts one tick 100 ms from now; the updater reposts itself while a player exists.
     */
    public void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressUpdater, 100);
    }


    @SuppressLint({"DefaultLocale"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", (int) TimeUnit.MILLISECONDS.toHours(millis) % 24, (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60, (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    private void startPlayback() {
        // The hardware volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // MediaPlayer.create returns null when the file can't be opened, which leads to the finish
        // and toast below.
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(filePath)));
        if (mediaPlayer != null) {
            // The visualizer is attached to the player's audio session before playback begins.
            setupVisualizer();
            this.visualizer.setEnabled(true);
            mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_pause_audio);
            // Replaces the metadata-based length text with the player's own duration.
            this.durationText = formatDuration(this.mediaPlayer.getDuration());
            return;
        }
        finish();
        Toast.makeText(this, "Corrupted File", Toast.LENGTH_LONG).show();
    }


    private void setupVisualizer() {
        this.visualizer = new Visualizer(this.mediaPlayer.getAudioSessionId());
        // Index 1 of the range is the largest capture size allowed.
        this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at half the maximum rate, which is given in milliHertz, with waveform data only
        // and no FFT.
        this.visualizer.setDataCaptureListener(new VisualizerListener(), Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * Dragging the bar doesn't seek the player; its thumb only follows playback.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the poller while the thumb is held, so it doesn't pull the thumb back; release
        // restarts it.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scheduleProgressUpdate();
    }

    /**
     * Every 100 ms moves the seek bar and time label to the player position and pauses once the
     * position reaches endPosition.
     */
    class ProgressUpdater implements Runnable {
        public void run() {
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // Reposts before the stop check, so polling goes on after a pause.
                progressHandler.postDelayed(this, 100);

                currentView.setText(formatDuration(mediaPlayer.getCurrentPosition()));

                // An end of 0 skips the stop check.
                if (endPosition == 0) {
                    return;
                }

                // Greater-or-equal, so a tick that lands past the end still pauses, as when it
                // reads 20040 with an end of 20000.
                if (endPosition == mediaPlayer.getCurrentPosition() || endPosition < mediaPlayer.getCurrentPosition()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_audio_play);
                }
            }
        }
    }

    /**
     * Applies the same stop rule as ProgressUpdater to playSeekBar, refreshing the end label on
     * each tick through rangeHandler.
     */
    class RangeWatcher implements Runnable {

        public void run() {
            int currentPos = AudioPlayer.this.mediaPlayer.getCurrentPosition();

                AudioPlayer.this.maxDurView.setText(AudioPlayer.this.formatDuration(AudioPlayer.this.endPosition));

            AudioPlayer.this.playSeekBar.setProgress(currentPos);
            AudioPlayer.this.rangeHandler.postDelayed(this, 100);

            if (endPosition == 0) {
                return;
            }

            if (endPosition == mediaPlayer.getCurrentPosition() || endPosition < mediaPlayer.getCurrentPosition()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.ic_audio_play);
            }


        }
    }

    public void onCompletion(MediaPlayer player) {
        // Only sets the flag; nothing here clears it again.
        this.completed = true;
    }

    public void onClick(View view) {

        // Checks run in order: at or past the range end replays from the range start; after
        // completion a press starts again; otherwise the press toggles play and pause, turning the
        // visualizer on or off with it.
        if (view.getId() == R.id.play_pause_button) {

            if (endPosition == mediaPlayer.getCurrentPosition() || endPosition < mediaPlayer.getCurrentPosition()) {

                mediaPlayer.seekTo(startPosition);

                this.seekBar.setProgress(startPosition);
                this.seekBar.setSecondaryProgress(startPosition);

                mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                this.visualizer.setEnabled(true);
            } else if (this.completed) {
                // After completion, start() plays the file again from its beginning.
                this.mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_audio);

            } else if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.ic_audio_play);
                this.visualizer.setEnabled(false);
            } else {
                this.mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                this.visualizer.setEnabled(true);
            }


        }
    }

    private class VisualizerListener implements Visualizer.OnDataCaptureListener {
        /**
         * FFT data is not requested in setupVisualizer, so this stays empty.
         */
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        }

        private VisualizerListener() {
        }

        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            // Each waveform capture is handed to the view to draw.
            AudioPlayer.this.visualizerView.setWaveform(waveform);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the periodic position updates so they don't touch a released player
        progressHandler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.ic_audio_play);
            }
            // The visualizer is released before the player whose session it reads.
            visualizer.release();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.ic_audio_play);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onPause left playback paused, so the button shows play on return.
        playPauseButton.setImageResource(R.drawable.ic_audio_play);
    }
}
