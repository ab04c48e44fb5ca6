/*
 * Plays one audio file named by the "song_URI" intent extra, with play/pause, five-second skip
 * buttons, a seek bar, elapsed and total time labels, and a visualizer linked to the player.
 * onCreate builds the player and starts it at once, then a repeating task posted on the handler
 * every 100 ms copies the player position into currentPosition, the elapsed label and the seek
 * bar. The completion callback stops that task and resets the display. The play/pause button's tag
 * carries the state every handler reads and writes: 1 means paused with the play icon shown, 2
 * means playing. Back and onDestroy release the player, the visualizer and the pending updater.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.LoopingTask;
import com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer.VisualizerView;
import com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer.renderer.StrokeRenderer;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PlayAudio extends AppCompatActivity implements View.OnClickListener {
    private VisualizerView visualizerView;
    ImageView forwardButton;
    ImageView backwardButton;
    ImageView playPauseButton;
    ImageView backButton;
    ImageView shareButton;
    MediaPlayer mediaPlayer;
    TextView totalTimeText;
    TextView elapsedTimeText;
    TextView songNameText;
    private SeekBar seekBar;
    ImageView blurredArt;
    Handler handler = new Handler();
    /**
     * Guards seekBar.setMax so the bar's range is set from the duration once; 0 means not yet set,
     * 1 means set, and back resets it to 0.
     */
    public int maxSet = 0;
    /**
     * Position in milliseconds that the skip buttons step from; the updater refreshes it only
     * while playing, and seeks and skips also write it.
     */
    public int currentPosition = 0;
    public int duration = 0;
    /**
     * Skip sizes in milliseconds; 5000 ms matches the five seconds named in the dialog messages.
     */
    public int forwardStep = 5000;
    public int backwardStep = 5000;
    private Activity activity;
    /**
     * Reposts itself with a 100 ms delay on each run, so once posted it keeps refreshing the label
     * and bar until its callbacks are removed from the handler.
     */
    private LoopingTask progressUpdater = new LoopingTask() {

        @Override
        public void doWork() {
            // When paused, the position isn't re-read, so the display holds the last value written
            // by a seek or skip.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
            }
            // Formats milliseconds as mm:ss: whole minutes, then total seconds minus the seconds
            // in those minutes; e.g. 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
            // "02:05".
            elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                    TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition))));
            seekBar.setProgress(currentPosition);
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audio);
        activity = PlayAudio.this;

        backButton = (ImageView) findViewById(R.id.mIvBack);
        shareButton = (ImageView) findViewById(R.id.mIVSaveMixer);
        forwardButton = (ImageView) findViewById(R.id.btnForward);
        backwardButton = (ImageView) findViewById(R.id.btnBackward);
        playPauseButton = (ImageView) findViewById(R.id.iv_playpause);
        songNameText = (TextView) findViewById(R.id.song_name);
        blurredArt = (ImageView) findViewById(R.id.mBlurredArt);
        elapsedTimeText = (TextView) findViewById(R.id.song_elapsed_time);
        totalTimeText = (TextView) findViewById(R.id.song_start_time);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_audio_play);
                    playPauseButton.setTag(1);
                }
                // Any playing audio is paused first, with the tag set to 1, so the state stays
                // consistent while the chooser is in front.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplicationContext().getResources()
                        .getString(R.string.app_name));
                shareIntent.setType("audio/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "Make more video with app link \n https://play.google.com/store/apps/details?id=" + getPackageName());
                // The same extra given to MediaPlayer.create is read here as a file path and
                // wrapped as a file Uri for the shared stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("song_URI"))));
                startActivity(Intent.createChooser(shareIntent, "Share video"));
            }
        });

        seekBar = (SeekBar) findViewById(R.id.sBar);
        if (getIntent().getStringExtra("song_URI") != null) {
            mediaPlayer = new MediaPlayer();
        }
        // MediaPlayer.create returns a prepared player, or null when the source can't be opened,
        // which the next check turns into closing the screen before any view setup that uses the
        // player.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("song_URI")));
        if (mediaPlayer == null) {
            finish();
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackCompleted();

            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        // The visualizer is linked to this player before its renderer is added in setupVisualizer.
        visualizerView.link(mediaPlayer);
        setupVisualizer();

        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
            currentPosition = mediaPlayer.getCurrentPosition();
        } else {
            finish();
        }
        // maxSet is 0 on a fresh screen, so the bar's maximum becomes the duration in
        // milliseconds; bar progress then uses the same units as the player position.
        if (maxSet == 0) {
            seekBar.setMax(duration);
            maxSet = 1;
        }
        playPauseButton.setTag(1);

        // Total time uses the same mm:ss formula; a 210000 ms track shows "03:30".
        totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) duration),
                TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))));
        elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition))));
        songNameText.setText(getIntent().getStringExtra("song_Title"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each progress change installs a completion listener routed to
                // onPlaybackCompleted, the same target as the listener set at creation.
                mediaPlayer.setOnCompletionListener(mediaPlayer -> completePlayback(mediaPlayer));

            }

            private void completePlayback(MediaPlayer mediaPlayer) {
                onPlaybackCompleted();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the user lets go of the thumb, not on every progress change, then
            // reads back the position the player reports so the skip buttons step from there.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    currentPosition = mediaPlayer.getCurrentPosition();
                    Log.e("TAG==>", "onStopTrackingTouch: " + currentPosition);
                }
            }
        });
        playPauseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        seekBar.setProgress(currentPosition);
        // The first updater run comes 100 ms after creation; playback starts right away and the
        // tag is set to 2 so the next play/pause tap pauses.
        handler.postDelayed(progressUpdater, 100);
        mediaPlayer.start();
        playPauseButton.setImageResource(R.drawable.ic_pause_audio);
        playPauseButton.setTag(2);

    }

    /**
     * Puts the controls in the paused state, stops the updater, and rewinds the bar to 0 and the
     * label to "00:00"; onClick posts the updater again when play is tapped.
     */
    private void onPlaybackCompleted() {
        Log.e("onCompletion==>>", "onCompletion: " + mediaPlayer.getCurrentPosition());
        playPauseButton.setTag(1);
        playPauseButton.setImageResource(R.drawable.ic_audio_play);
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        duration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();

        // The maximum is reapplied here only if maxSet was reset to 0; otherwise the range from
        // creation stays.
        if (maxSet == 0) {
            if (seekBar != null) {
                seekBar.setMax(duration);
            }
            maxSet = 1;
        }
        elapsedTimeText.setText("00:00");
    }

    /**
     * Stops and releases the player, stops the updater, frees the visualizer and clears the fields
     * before finish. The handler is set to null here, so onDestroy skips its removeCallbacks step;
     * the player field holds a fresh MediaPlayer, which onDestroy releases.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            seekBar.setProgress(0);
            Log.e("Tobin--->>", "onBackPressed: " + duration);
            maxSet = 0;
            currentPosition = 0;
            duration = 0;
        }

        // The task's own stop request and the removal of its pending post both happen before the
        // handler reference is dropped below.
        progressUpdater.requestStop();
        handler.removeCallbacks(progressUpdater);

        if (visualizerView != null) {
            visualizerView.clearRenderers();
            visualizerView.release();
            visualizerView = null;
        }
        seekBar.setProgress(0);
        seekBar = null;
        progressUpdater = null;
        handler = null;
        maxSet = 0;
        currentPosition = 0;
        duration = 0;
        System.gc();
        finish();
    }

    @Override
    public void onClick(View v) {
        // setTag stored an Integer, so toString yields "1" or "2" for the string comparison.
        if (v == playPauseButton) {
            if (playPauseButton.getTag().toString().equals("1")) {
                //play music
                mediaPlayer.start();
                // Re-reading duration and position on each play lets the labels and bar catch up
                // with any seek made while paused.
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                if (maxSet == 0) {
                    seekBar.setMax(duration);
                    maxSet = 1;
                }
                totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) duration),
                        TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))));
                elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition))));
                seekBar.setProgress(currentPosition);
                // Posting the updater here restarts the refresh after onPlaybackCompleted removed
                // it.
                handler.postDelayed(progressUpdater, 100);
                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                playPauseButton.setTag(2);
            } else if (playPauseButton.getTag().toString().equals("2")) {
                //pause music
                playPauseButton.setImageResource(R.drawable.ic_audio_play);
                mediaPlayer.pause();
                playPauseButton.setTag(1);
            }
        } else if (v == backwardButton) {
            // The player is resumed at currentPosition first, so a skip works the same from a
            // paused state, and the controls switch to playing.
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.seekTo(currentPosition);
                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                playPauseButton.setTag(2);
                seekBar.setProgress(currentPosition);
                progressUpdater.run();
            }
            // Steps back only when the result stays above 0; e.g. at 12000 ms it moves to 7000,
            // while at 4000 ms, or exactly 5000, it pauses and shows the dialog instead.
            if ((currentPosition - backwardStep) > 0) {
                currentPosition = currentPosition - backwardStep;
                mediaPlayer.seekTo(currentPosition);
            } else {
                // The button is unclickable while the dialog is up, and the position and bar
                // progress are captured so Ok can restore them.
                backwardButton.setClickable(false);
                final int position = mediaPlayer.getCurrentPosition();
                final int progressInSeekBar = seekBar.getProgress();
                mediaPlayer.pause();
                playPauseButton.setTag(1);
                playPauseButton.setImageResource(R.drawable.ic_audio_play);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Cannot jump backward 5 seconds.");
                builder1.setCancelable(false);
                // The dialog isn't cancelable, so Ok is the only way out; it re-enables the
                // button, resumes at the captured position and restores the bar and the playing
                // state.
                builder1.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                backwardButton.setClickable(true);
                                dialog.cancel();
                                mediaPlayer.start();
                                mediaPlayer.seekTo(position);
                                seekBar.setProgress(progressInSeekBar);
                                playPauseButton.setTag(2);
                                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
            if (!playPauseButton.isEnabled()) {
                playPauseButton.setEnabled(true);
            }
        } else if (v == forwardButton) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.seekTo(currentPosition);
                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                playPauseButton.setTag(2);
                seekBar.setProgress(currentPosition);
            }
            // Forward may land exactly on the end: with a 60000 ms duration, 55000 steps to 60000,
            // but 56000 opens the dialog.
            if ((currentPosition + forwardStep) <= duration) {
                currentPosition = currentPosition + forwardStep;
                mediaPlayer.seekTo(currentPosition);
            } else {
                forwardButton.setClickable(false);
                final int position = mediaPlayer.getCurrentPosition();
                final int progressInSeekBar = seekBar.getProgress();
                mediaPlayer.pause();
                playPauseButton.setTag(1);
                playPauseButton.setImageResource(R.drawable.ic_audio_play);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Cannot jump forward 5 seconds.");
                builder1.setCancelable(false);
                // Same restore as the backward dialog, but here the seek happens before start.
                builder1.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                forwardButton.setClickable(true);
                                dialog.cancel();
                                mediaPlayer.seekTo(position);
                                mediaPlayer.start();
                                seekBar.setProgress(progressInSeekBar);
                                playPauseButton.setTag(2);
                                playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
            if (!playPauseButton.isEnabled()) {
                playPauseButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback and sets tag 1, so the icon matches the paused player
        // on return.
        playPauseButton.setImageResource(R.drawable.ic_audio_play);
        mediaPlayer.pause();
        playPauseButton.setTag(1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Back has released these already; a screen ended otherwise (rotation, system finish)
        // stops the updater and frees the player and the capture here.
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (visualizerView != null) {
            visualizerView.release();
        }
        super.onDestroy();
    }

    /**
     * Builds one anti-aliased opaque paint whose stroke width comes from a resource and adds a
     * single StrokeRenderer using it to the visualizer.
     */
    private void setupVisualizer() {
        Paint linePaint = new Paint();
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true so a referenced value is followed; getFloat then reads it as a plain
        // float, so the resource is expected to hold a float rather than a dp size.
        getResources().getValue(R.dimen.playEffect_StrokeWidth, typedValue, true);
        float paintStroke = typedValue.getFloat();
        Log.e("MP Stroke", "" + paintStroke);

        linePaint.setStrokeWidth(paintStroke);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(255, 222, 92, 143));


        StrokeRenderer lineRenderer = new StrokeRenderer(linePaint, true);
        visualizerView.addRenderer(lineRenderer);
    }
}
