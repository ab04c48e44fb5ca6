/*
 * Plays one audio file named by the "filePath" intent extra and mirrors playback in a seek bar and
 * mm:ss labels. onCreate builds the MediaPlayer, reads its duration, sets the seek bar maximum and
 * fills both time labels. Pressing play starts the player and posts progressUpdater, which copies
 * the player position into the static currentPosition that the forward and backward jumps then
 * read. Dragging the seek bar seeks the player when the drag ends. Back, completion and destroy
 * remove the updater from the handler; back and destroy release the player, and back also clears
 * the static state for the next screen.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.LoopingTask;

import java.util.concurrent.TimeUnit;

public class AudioPlayerActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    Handler handler = new Handler();
    /**
     * This is a one-shot guard for this screen's seekBar.setMax. It stays 1 after the first set,
     * until onBackPressed puts it back to 0.
     */
    public int seekBarMaxSet = 0;
    /**
     * Static, so it is shared by every instance of this screen: the last known playback position
     * in ms, written by the progress loop, the seek bar, the jumps and completion, and read by the
     * jump bounds checks.
     */
    public static int currentPosition = 0;
    /**
     * Track length in ms, static like currentPosition; it sets the seek bar maximum and bounds
     * forward jumps.
     */
    public static int duration = 0;
    /**
     * Jump steps in milliseconds for the forward and backward buttons.
     */
    public static int forwardTime = 5000;
    public static int backwardTime = 5000;
    MediaPlayer mediaPlayer;
    ImageView btnForward;
    ImageView btnBackward;
    ImageView btnPlayPause;
    TextView totalTimeText;
    TextView elapsedTimeText;
    TextView songNameText;
    ImageView backButton;
    ImageView blurredArt;
    private SeekBar seekBar;
    private AudioPlayerActivity activity;

    private static int playerState = 0;

    // Refreshes the elapsed time and seek bar every 100 ms while playing
    private LoopingTask progressUpdater = new LoopingTask() {
        @Override
        public void doWork() {
            // The position is read only while playing, so while paused the loop keeps redrawing
            // the last stored value.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.e("TAG==>>>>>", "stoppableRun: " + mediaPlayer.getCurrentPosition());
                currentPosition = mediaPlayer.getCurrentPosition();
            }
            // mm:ss from milliseconds: whole minutes, then total seconds minus those minutes'
            // seconds; 125000 ms gives 2 and 125 - 120 = 5, shown as "02:05".
            elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition), TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
            seekBar.setProgress(currentPosition);
            // The task reposts itself, so the loop keeps running while paused. Only onBackPressed,
            // onCompletion and onDestroy remove it from the handler.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player_save);
        activity = this;
        btnBackward = findViewById(R.id.btnBackward);
        backButton = findViewById(R.id.ibtn_backplay);
        btnForward = findViewById(R.id.btnForward);
        btnPlayPause = findViewById(R.id.iv_playpause);
        songNameText = findViewById(R.id.song_name);
        blurredArt = findViewById(R.id.mBlurredArt);
        elapsedTimeText = findViewById(R.id.song_elapsed_time);
        totalTimeText = findViewById(R.id.song_start_time);
        Log.e("TAG", "onCreate: " + getIntent().getStringExtra("filePath"));
        seekBar = findViewById(R.id.sBar);
        // With no "filePath" extra, or when MediaPlayer.create returns null for the URI,
        // mediaPlayer stays null and the screen finishes below.
        if (getIntent().getStringExtra("filePath") != null)
            mediaPlayer = MediaPlayer.create(AudioPlayerActivity.this, Uri.parse(getIntent().getStringExtra("filePath")));

        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
            currentPosition = mediaPlayer.getCurrentPosition();
        } else {
            // finish() does not return from onCreate, so the code below still runs; the seek bar
            // and completion listener setups check mediaPlayer for null.
            finish();
        }

        if (seekBarMaxSet == 0) {
            seekBar.setMax(duration);
            seekBarMaxSet = 1;
        }

        totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition), TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        songNameText.setText(getIntent().getStringExtra("name"));

        // The player seeks only when the drag ends, not on every progress change. currentPosition
        // is reread so the next jump starts from where the thumb was dropped.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
            }
        });

        btnPlayPause.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        if (mediaPlayer != null)
            mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onBackPressed() {
        // The static fields reset below outlive this instance, so clearing them lets the next
        // screen open at 00:00 with a fresh seek bar maximum.
        super.onBackPressed();
        progressUpdater.requestStop();
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            // stop() is called only while playing; release() frees the player in either case.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            seekBar.setProgress(0);
            seekBarMaxSet = 0;
            currentPosition = 0;
            duration = 0;
            playerState = 0;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Back has released the player already; a screen ended otherwise (rotation, system
        // finish) stops the updater and frees the player here.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Play state lives in the button's tag: integer 1 means paused and 2 means playing,
        // compared by string form, so getTag() must be non-null before the first click.
        if (view == btnPlayPause) {
            if (btnPlayPause.getTag().toString().equals("1")) {
                // Starting playback refreshes duration and position, fills the labels and seek
                // bar, then posts the progress loop after 100 ms.
                mediaPlayer.start();
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();

                if (seekBarMaxSet == 0) {
                    seekBar.setMax(duration);
                    seekBarMaxSet = 1;
                }

                totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
                elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition), TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
                seekBar.setProgress(currentPosition);
                handler.postDelayed(progressUpdater, 100);
                btnPlayPause.setImageResource(R.drawable.ic_playhome);
                btnPlayPause.setTag(2);
            } else if (btnPlayPause.getTag().toString().equals("2")) {
                btnPlayPause.setImageResource(R.drawable.ic_pushhome);
                mediaPlayer.pause();
                btnPlayPause.setTag(1);
            }
        } else if (view == btnBackward) {
            // A jump first resumes playback and shows the playing icon, so jumping from pause also
            // starts playing.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                btnPlayPause.setImageResource(R.drawable.ic_playhome);
                btnPlayPause.setTag(2);
            }
            // Bounds use the stored currentPosition, not the player's live position. At 12000 ms
            // it seeks to 7000; at 4000 ms, 4000 - 5000 is not above 0, so it pauses and shows the
            // dialog instead.
            if (currentPosition - backwardTime > 0) {
                currentPosition = currentPosition - backwardTime;
                mediaPlayer.seekTo(currentPosition);
            } else {

                // Position and progress are captured before pausing so OK can restore them. After
                // OK the player stays paused and the button shows the paused state.
                final int position = mediaPlayer.getCurrentPosition();
                final int progress = seekBar.getProgress();
                mediaPlayer.pause();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Cannot jump backward " + 5 + " seconds.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mediaPlayer.seekTo(position);
                        seekBar.setProgress(progress);
                        btnPlayPause.setTag(1);
                        btnPlayPause.setImageResource(R.drawable.ic_pushhome);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            if (!btnPlayPause.isEnabled()) {
                btnPlayPause.setEnabled(true);
            }
        } else if (view == btnForward) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                btnPlayPause.setImageResource(R.drawable.ic_playhome);
                btnPlayPause.setTag(2);
            }
            // Allowed while the target stays within duration: with duration 60000, 50000 moves to
            // 55000, but 56000 would reach 61000 and opens the dialog.
            if (currentPosition + forwardTime <= duration) {
                currentPosition = currentPosition + forwardTime;
                mediaPlayer.seekTo(currentPosition);
            } else {
                final int position = this.mediaPlayer.getCurrentPosition();
                final int progress = seekBar.getProgress();
                this.mediaPlayer.pause();
                this.btnPlayPause.setImageResource(R.drawable.ic_pushhome);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Cannot jump forward " + 5 + " seconds.");
                builder.setCancelable(false);
                // OK seeks back to the captured position and resumes playback, unlike the backward
                // dialog, which leaves it paused.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mediaPlayer.seekTo(position);
                        mediaPlayer.start();
                        seekBar.setProgress(progress);
                        btnPlayPause.setTag(2);
                        btnPlayPause.setImageResource(R.drawable.ic_playhome);
                    }
                });
                builder.create().show();
            }
            if (!this.btnPlayPause.isEnabled()) {
                this.btnPlayPause.setEnabled(true);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("onCompletion==>>", "onCompletion: " + mediaPlayer.getCurrentPosition());
        // The button returns to its paused state, and the loop is removed so it stops overwriting
        // the seek bar reset to 0 below.
        btnPlayPause.setTag(1);
        btnPlayPause.setImageResource(R.drawable.ic_pushhome);
        progressUpdater.requestStop();
        handler.removeCallbacks(progressUpdater);
        seekBar.setProgress(0);
        duration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();

        // seekBarMaxSet is normally already 1 here, so the maximum set in onCreate is kept.
        if (seekBarMaxSet == 0) {
            seekBar.setMax(duration);
            seekBarMaxSet = 1;
        }
        elapsedTimeText.setText("00:00");
    }
}
