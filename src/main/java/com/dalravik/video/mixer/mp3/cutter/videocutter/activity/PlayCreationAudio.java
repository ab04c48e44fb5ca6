/*
 * Plays an audio file named by the intent's "song_URI" extra, starting at once and mirroring
 * progress in a seek bar, two mm:ss labels and a stroke visualizer. A self-reposting
 * ProgressUpdater copies the player position into currentPosition every 100 ms while playing, and
 * seeking, jumping and track changes also write currentPosition. Next and previous rebuild the
 * MediaPlayer from songList at the static currentIndex. Forward and backward move by
 * forwardJumpMs/backwardJumpMs, pausing behind a dialog at either end. The play button's tag (1
 * paused, 2 playing) decides what a tap does. Back releases the player and visualizer and
 * finishes.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.LoopingTask;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;
import com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer.VisualizerView;
import com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer.renderer.StrokeRenderer;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayCreationAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Created with the activity on the main thread, so the updater it runs may touch views
     * directly.
     */
    Handler handler = new Handler();
    // 1 once the seek bar max has been set for the current track
    public int seekBarMaxSet = 0;
    /**
     * Last known playback position in milliseconds. The updater refreshes it only while playing,
     * and the jump buttons test their bounds against it, so it can trail the player by up to one
     * 100 ms tick.
     */
    public int currentPosition = 0;
    /**
     * Track length in milliseconds. It is also the seek bar max, so seek bar progress and player
     * positions share one unit.
     */
    public int duration = 0;
    /**
     * Step in milliseconds for one forward tap; backwardJumpMs below is the matching step back.
     */
    public int forwardJumpMs = 5000;
    public int backwardJumpMs = 5000;
    private PlayCreationAudio activity;
    TextView totalTimeText;
    TextView elapsedTimeText;
    TextView songNameText;
    ImageView blurredArt;
    ImageView playPauseButton;
    ImageView shareButton;
    ImageView backwardButton;
    ImageView forwardButton;
    private AdView adView;
    ImageView backButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private SeekBar seekBar;
    MediaPlayer mediaPlayer;
    private ArrayList<MyAlbumItem> songList;
    /**
     * Static, so it is shared by every instance of this activity. onCreate overwrites it from the
     * intent's "position" extra, and it indexes songList.
     */
    private static int currentIndex;
    /**
     * Kept in a field so the same instance can be posted and later removed with removeCallbacks.
     */
    private LoopingTask progressUpdater = new ProgressUpdater();
    private VisualizerView visualizerView;

    /**
     * Each run copies the position if the player is playing, shows it as mm:ss, moves the seek bar
     * and posts itself again after 100 ms, which is what makes it repeat.
     */
    class ProgressUpdater extends LoopingTask {
        @Override
        public void doWork() {
            if (PlayCreationAudio.this.mediaPlayer != null && PlayCreationAudio.this.mediaPlayer.isPlaying()) {
                Log.e("TAG==>>>>>", "stoppableRun: " + PlayCreationAudio.this.mediaPlayer.getCurrentPosition());
                PlayCreationAudio.this.currentPosition = PlayCreationAudio.this.mediaPlayer.getCurrentPosition();
            }
            // Example: 125000 ms gives toMinutes 2 and 125 - 120 = 5 seconds, shown as "02:05".
            // Minutes are not wrapped into hours, so 3725000 ms shows "62:05".
            PlayCreationAudio.this.elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(PlayCreationAudio.this.currentPosition), TimeUnit.MILLISECONDS.toSeconds(PlayCreationAudio.this.currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(PlayCreationAudio.this.currentPosition))));
            PlayCreationAudio.this.seekBar.setProgress(PlayCreationAudio.this.currentPosition);
            PlayCreationAudio.this.handler.postDelayed(this, 100L);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            PlayCreationAudio.this.onBackPressed();
        }
    }

    /**
     * Pauses playback first, then offers the file to other apps through a chooser. Here the
     * "song_URI" extra is read as a filesystem path.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (PlayCreationAudio.this.mediaPlayer != null && PlayCreationAudio.this.mediaPlayer.isPlaying()) {
                PlayCreationAudio.this.mediaPlayer.pause();
                PlayCreationAudio.this.playPauseButton.setImageResource(R.drawable.ic_audio_play);
                // Tag 1 makes the next play-button tap resume playback.
                PlayCreationAudio.this.playPauseButton.setTag(1);
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.SUBJECT", PlayCreationAudio.this.getApplicationContext().getResources().getString(R.string.app_name));
            intent.setType("audio/*");
            intent.putExtra("android.intent.extra.TEXT", "Make more video with app link \n https://play.google.com/store/apps/details?id=" + PlayCreationAudio.this.getPackageName());
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(PlayCreationAudio.this.getIntent().getStringExtra("song_URI"))));
            PlayCreationAudio.this.startActivity(Intent.createChooser(intent, "Share video"));
        }
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            PlayCreationAudio.this.mediaPlayer.setOnCompletionListener(PlayCreationAudio.this);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * On release, seeks to the chosen progress, which is already in milliseconds. It then
         * reads the position back so the updater and jump buttons continue from where the player
         * actually landed.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (PlayCreationAudio.this.mediaPlayer != null) {
                PlayCreationAudio.this.mediaPlayer.seekTo(seekBar.getProgress());
                PlayCreationAudio.this.currentPosition = PlayCreationAudio.this.mediaPlayer.getCurrentPosition();
            }
        }
    }

    /**
     * Closes the "no previous track" dialog and re-enables the button that was disabled while it
     * showed.
     */
    class PreviousDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            PlayCreationAudio.this.previousButton.setEnabled(true);
            dialog.cancel();
        }
    }

    /**
     * Same as above for the "no next track" dialog.
     */
    class NextDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            PlayCreationAudio.this.nextButton.setEnabled(true);
            dialog.cancel();
        }
    }

    /**
     * Holds the player position and seek bar progress captured just before the backward dialog
     * paused playback. Ok re-enables the buttons disabled then, seeks back to that position,
     * resumes and marks the button as playing (tag 2).
     */
    class BackwardDialogListener implements DialogInterface.OnClickListener {
        private final int position;
        private final int progress;

        BackwardDialogListener(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            PlayCreationAudio.this.backwardButton.setEnabled(true);
            PlayCreationAudio.this.nextButton.setEnabled(true);
            dialog.cancel();
            PlayCreationAudio.this.mediaPlayer.seekTo(this.position);
            PlayCreationAudio.this.mediaPlayer.start();
            PlayCreationAudio.this.seekBar.setProgress(this.progress);
            PlayCreationAudio.this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
            PlayCreationAudio.this.playPauseButton.setTag(2);
        }
    }

    /**
     * Creates the player from "song_URI" and finishes at once if none results. It then sets the
     * seek bar max and both labels, loads songList and currentIndex from the intent, wires the
     * buttons and starts playback with the updater running.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_play_creation_audio);
        this.activity = this;
        CutterUtils.loadBannerAd(this.activity, this.adView);
        this.backwardButton = (ImageView) findViewById(R.id.btnBackward);
        this.backButton = (ImageView) findViewById(R.id.mIvBack);
        this.shareButton = (ImageView) findViewById(R.id.mIVSaveMixer);
        this.forwardButton = (ImageView) findViewById(R.id.btnForward);
        this.playPauseButton = (ImageView) findViewById(R.id.iv_playpause);
        this.songNameText = (TextView) findViewById(R.id.song_name);
        this.previousButton = (ImageView) findViewById(R.id.btnprevius);
        this.nextButton = (ImageView) findViewById(R.id.btnnext);
        this.blurredArt = (ImageView) findViewById(R.id.mBlurredArt);
        this.elapsedTimeText = (TextView) findViewById(R.id.song_elapsed_time);
        this.totalTimeText = (TextView) findViewById(R.id.song_start_time);
        this.visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        this.backButton.setOnClickListener(new BackClickListener());
        this.shareButton.setOnClickListener(new ShareClickListener());
        Log.e("TAG", "onCreate: " + getIntent().getStringExtra("song_URI"));
        this.seekBar = (SeekBar) findViewById(R.id.sBar);
        // MediaPlayer.create returns null when the source cannot be prepared, which the check
        // below turns into finish().
        if (getIntent().getStringExtra("song_URI") != null) {
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("song_URI")));
        }
        this.visualizerView.link(this.mediaPlayer);
        setupVisualizer();
        if (this.mediaPlayer != null) {
            this.duration = this.mediaPlayer.getDuration();
            this.currentPosition = this.mediaPlayer.getCurrentPosition();
        } else {
            finish();
            return;
        }
        // Always 0 on a fresh activity, so the max becomes the track length in milliseconds and
        // the flag marks it as set for this track.
        if (this.seekBarMaxSet == 0) {
            this.seekBar.setMax(this.duration);
            this.seekBarMaxSet = 1;
        }
        this.playPauseButton.setTag(1);
        // Example: a 185000 ms track gives 3 minutes and 185 - 180 = 5 seconds, shown as "03:05".
        this.totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.duration), TimeUnit.MILLISECONDS.toSeconds(this.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.duration))));
        this.elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.currentPosition), TimeUnit.MILLISECONDS.toSeconds(this.currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.currentPosition))));
        if (this.songList != null) {
            this.songList.clear();
        }
        // When the list from the intent is empty, the shared CutterUtils.savedAudioItems list is used
        // as-is if present.
        this.songList = (ArrayList) getIntent().getSerializableExtra("songlist");
        if (this.songList.size() == 0 && CutterUtils.savedAudioItems != null) {
            this.songList = CutterUtils.savedAudioItems;
        }
        // Position of the current track in songList, 0 when the extra is absent.
        currentIndex = getIntent().getIntExtra("position", 0);
        this.songNameText.setText(getIntent().getStringExtra("song_Title"));
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        this.nextButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.forwardButton.setOnClickListener(this);
        this.backwardButton.setOnClickListener(this);
        // Playback starts immediately, so the tag 1 set earlier is replaced by tag 2 and the pause
        // icon below.
        this.mediaPlayer.start();
        this.seekBar.setProgress(this.currentPosition);
        // First post of the updater; after this it reposts itself.
        this.handler.postDelayed(this.progressUpdater, 100L);
        this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
        this.playPauseButton.setTag(2);
    }

    /**
     * Pauses when the screen leaves the foreground and sets tag 1, so a later play tap resumes
     * from the same spot.
     */
    @Override
    protected void onPause() {
        this.playPauseButton.setImageResource(R.drawable.ic_audio_play);
        this.mediaPlayer.pause();
        this.playPauseButton.setTag(1);
        super.onPause();
    }

    /**
     * Runs when a track ends. It stops the updater, resets the seek bar and elapsed label to zero
     * and sets tag 1, so the next play tap goes through the play branch of onClick and starts the
     * track again. The max is only reset if seekBarMaxSet was cleared.
     */
    private void handleCompletion() {
        Log.e("onCompletion==>>", "onCompletion: " + this.mediaPlayer.getCurrentPosition());
        this.playPauseButton.setTag(1);
        this.playPauseButton.setImageResource(R.drawable.ic_audio_play);
        if (this.progressUpdater != null) {
            this.handler.removeCallbacks(this.progressUpdater);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.duration = this.mediaPlayer.getDuration();
        this.currentPosition = this.mediaPlayer.getCurrentPosition();
        if (this.seekBarMaxSet == 0) {
            if (this.seekBar != null) {
                this.seekBar.setMax(this.duration);
            }
            this.seekBarMaxSet = 1;
        }
        this.elapsedTimeText.setText("00:00");
    }

    @Override
    public void onBackPressed() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            // A new idle player replaces the released one, so the field stays non-null and
            // onDestroy releases this one.
            this.mediaPlayer = new MediaPlayer();
            this.seekBar.setProgress(0);
            Log.e("Alden--->>", "onBackPressed: " + this.duration);
            this.seekBarMaxSet = 0;
            this.currentPosition = 0;
            this.duration = 0;
        }
        // Both stops are applied: requestStop on the task and removal of any pending post from the
        // handler.
        this.progressUpdater.requestStop();
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.visualizerView != null) {
            this.visualizerView.clearRenderers();
            this.visualizerView.release();
            this.visualizerView = null;
        }
        this.seekBar.setProgress(0);
        this.seekBar = null;
        this.progressUpdater = null;
        this.handler = null;
        this.seekBarMaxSet = 0;
        this.currentPosition = 0;
        this.duration = 0;
        System.gc();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Back has released these already; a screen ended otherwise (rotation, system finish)
        // stops the updater and frees the player and the capture here.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.progressUpdater);
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        if (this.visualizerView != null) {
            this.visualizerView.release();
        }
        super.onDestroy();
    }

    /**
     * Registered per track in the next/previous path, and for the first track through the seek bar
     * listener.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handleCompletion();
    }

    /**
     * All five playback controls share this handler, which dispatches on the tapped view.
     */
    @Override
    public void onClick(View view) {
        // Previous decrements first, then either refuses at the start of the list or rebuilds the
        // player. Example: at index 0 a tap makes -1, which shows the dialog and puts the index
        // back to 0.
        if (view == this.previousButton) {
            currentIndex--;
            if (currentIndex < 0) {
                this.previousButton.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Previous track not available.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new PreviousDialogListener());
                builder.create().show();
                currentIndex = 0;
                Log.e("TAG-->", "onClick: 000===>>" + currentIndex);
            } else if (currentIndex >= 0) {
                // Stops the updater and the current player before the new track is built.
                if (this.handler != null && this.progressUpdater != null) {
                    this.handler.removeCallbacks(this.progressUpdater);
                }
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                // The body runs only for i equal to currentIndex, so it acts once when the index
                // lies inside the list.
                for (int i = 0; i < this.songList.size(); i++) {
                    if (i == currentIndex) {
                        this.playPauseButton.setTag(2);
                        this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                        MyAlbumItem item = this.songList.get(currentIndex);
                        this.songNameText.setText(item.getName());
                        // Clearing seekBarMaxSet lets the block below set the max to the new
                        // track's duration.
                        this.seekBarMaxSet = 0;
                        this.currentPosition = 0;
                        this.duration = 0;
                        // The old player is released before the new one is created. The new player
                        // then gets the completion listener and is linked to the visualizer, which
                        // gets a renderer again.
                        this.mediaPlayer.release();
                        this.mediaPlayer = MediaPlayer.create(this, item.getUri());
                        this.mediaPlayer.setOnCompletionListener(this);
                        this.mediaPlayer.start();
                        this.visualizerView.link(this.mediaPlayer);
                        setupVisualizer();
                        this.duration = this.mediaPlayer.getDuration();
                        this.currentPosition = this.mediaPlayer.getCurrentPosition();
                        if (this.seekBarMaxSet == 0) {
                            this.seekBar.setMax(this.duration);
                            this.seekBarMaxSet = 1;
                        }
                        this.totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.duration), TimeUnit.MILLISECONDS.toSeconds(this.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.duration))));
                        this.elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.currentPosition), TimeUnit.MILLISECONDS.toSeconds(this.currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.currentPosition))));
                        this.seekBar.setProgress(this.currentPosition);
                        this.handler.postDelayed(this.progressUpdater, 100L);
                        this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                        this.playPauseButton.setTag(2);
                    }
                }
            }
        } else if (view == this.nextButton) {
            // Next increments first, and past the end the index is parked at songList.size().
            // Example: with 3 tracks at index 2, a tap makes 3, shows the dialog and leaves 3, so
            // a later previous tap goes to 2 and replays the last track.
            currentIndex++;
            Log.e("TAG-->next  ==>>", "onClick: " + currentIndex);
            Log.e("TAG-->next  ==>>", "onClick: " + this.songList.size());
            if (currentIndex >= this.songList.size()) {
                Log.e("TAG-->in alert  ==>>", "onClick: " + currentIndex);
                this.nextButton.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Next track not available.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new NextDialogListener());
                builder.create().show();
                currentIndex = this.songList.size();
            } else if (currentIndex <= this.songList.size()) {
                Log.e("TAG-->in else  ==>>", "onClick: " + currentIndex);
                if (this.handler != null && this.progressUpdater != null) {
                    this.handler.removeCallbacks(this.progressUpdater);
                }
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                // Same rebuild as the previous branch, for the incremented index.
                for (int i = 0; i < this.songList.size(); i++) {
                    if (i == currentIndex) {
                        this.playPauseButton.setTag(2);
                        this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                        MyAlbumItem item = this.songList.get(currentIndex);
                        this.songNameText.setText(item.getName());
                        this.seekBarMaxSet = 0;
                        this.currentPosition = 0;
                        this.duration = 0;
                        this.mediaPlayer.release();
                        this.mediaPlayer = MediaPlayer.create(this, item.getUri());
                        this.mediaPlayer.setOnCompletionListener(this);
                        this.mediaPlayer.start();
                        this.visualizerView.link(this.mediaPlayer);
                        setupVisualizer();
                        this.duration = this.mediaPlayer.getDuration();
                        this.currentPosition = this.mediaPlayer.getCurrentPosition();
                        if (this.seekBarMaxSet == 0) {
                            this.seekBar.setMax(this.duration);
                            this.seekBarMaxSet = 1;
                        }
                        this.totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.duration), TimeUnit.MILLISECONDS.toSeconds(this.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.duration))));
                        this.elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.currentPosition), TimeUnit.MILLISECONDS.toSeconds(this.currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.currentPosition))));
                        this.seekBar.setProgress(this.currentPosition);
                        this.handler.postDelayed(this.progressUpdater, 100L);
                        this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                        this.playPauseButton.setTag(2);
                    }
                }
            }
        } else if (view == this.playPauseButton) {
            // The tag is compared as text; the Integer tags 1 and 2 turn into "1" and "2". Tag 1
            // resumes and refreshes the duration, labels and updater, and tag 2 pauses.
            if (this.playPauseButton.getTag().toString().equals("1")) {
                this.mediaPlayer.start();
                this.duration = this.mediaPlayer.getDuration();
                this.currentPosition = this.mediaPlayer.getCurrentPosition();
                if (this.seekBarMaxSet == 0) {
                    this.seekBar.setMax(this.duration);
                    this.seekBarMaxSet = 1;
                }
                this.totalTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.duration), TimeUnit.MILLISECONDS.toSeconds(this.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.duration))));
                this.elapsedTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this.currentPosition), TimeUnit.MILLISECONDS.toSeconds(this.currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this.currentPosition))));
                this.seekBar.setProgress(this.currentPosition);
                this.handler.postDelayed(this.progressUpdater, 100L);
                this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                this.playPauseButton.setTag(2);
            } else if (this.playPauseButton.getTag().toString().equals("2")) {
                this.playPauseButton.setImageResource(R.drawable.ic_audio_play);
                this.mediaPlayer.pause();
                this.playPauseButton.setTag(1);
            }
        } else if (view == this.backwardButton) {
            // Backward starts playback and posts the updater before checking the bound, then jumps
            // only if the result stays above zero. Example: at 7000 ms the jump lands on 2000, but
            // at exactly 5000 ms, 5000 - 5000 = 0 is not above zero, so the dialog shows instead.
            Log.e("TAG-->next  ==>>", "onClick: " + this.songList.size());
            if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
                this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                this.playPauseButton.setTag(2);
                this.seekBar.setProgress(this.currentPosition);
                this.handler.postDelayed(this.progressUpdater, 100L);
            }
            if (this.currentPosition - this.backwardJumpMs > 0) {
                this.currentPosition -= this.backwardJumpMs;
                this.mediaPlayer.seekTo(this.currentPosition);
            } else {
                // At the lower bound this disables next and backward and saves the position and
                // progress. It then pauses with tag 1, and the dialog listener restores playback
                // on Ok.
                this.nextButton.setEnabled(false);
                this.backwardButton.setEnabled(false);
                int position = this.mediaPlayer.getCurrentPosition();
                int progress = this.seekBar.getProgress();
                this.mediaPlayer.pause();
                this.playPauseButton.setTag(1);
                this.playPauseButton.setImageResource(R.drawable.ic_audio_play);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Cannot jump backward 5 seconds.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new BackwardDialogListener(position, progress));
                builder.create().show();
            }
            // Makes sure the play button is usable after a jump.
            if (!this.playPauseButton.isEnabled()) {
                this.playPauseButton.setEnabled(true);
            }
        } else if (view == this.forwardButton) {
            // Same pattern as backward, but the bound lets the jump land exactly on the end.
            // Example: with duration 180000 ms, 175000 + 5000 = 180000 jumps, while 176000 + 5000
            // = 181000 shows the dialog.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
                this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                this.playPauseButton.setTag(2);
                this.seekBar.setProgress(this.currentPosition);
                this.handler.postDelayed(this.progressUpdater, 100L);
            }
            if (this.currentPosition + this.forwardJumpMs <= this.duration) {
                this.currentPosition += this.forwardJumpMs;
                this.mediaPlayer.seekTo(this.currentPosition);
            } else {
                // Only the forward button is disabled here. The anonymous Ok listener re-enables
                // it and seeks back to the captured position before resuming.
                this.forwardButton.setEnabled(false);
                final int position = this.mediaPlayer.getCurrentPosition();
                final int progress = this.seekBar.getProgress();
                this.mediaPlayer.pause();
                this.playPauseButton.setTag(1);
                this.playPauseButton.setImageResource(R.drawable.ic_audio_play);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Cannot jump forward 5 seconds.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PlayCreationAudio.this.forwardButton.setEnabled(true);
                        dialog.cancel();
                        PlayCreationAudio.this.mediaPlayer.seekTo(position);
                        PlayCreationAudio.this.mediaPlayer.start();
                        PlayCreationAudio.this.seekBar.setProgress(progress);
                        PlayCreationAudio.this.playPauseButton.setImageResource(R.drawable.ic_pause_audio);
                        PlayCreationAudio.this.playPauseButton.setTag(2);
                    }
                });
                builder.create().show();
            }
            if (!this.playPauseButton.isEnabled()) {
                this.playPauseButton.setEnabled(true);
            }
        }
    }

    /**
     * Builds an anti-aliased paint whose stroke width is the playEffect_StrokeWidth dimension read
     * as a raw float through TypedValue.getFloat. A StrokeRenderer with that paint is then added
     * to the visualizer, after every link of a player.
     */
    private void setupVisualizer() {
        Paint paint = new Paint();
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.playEffect_StrokeWidth, typedValue, true);
        float strokeWidth = typedValue.getFloat();
        Log.e("MP Stroke", "" + strokeWidth);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));
        this.visualizerView.addRenderer(new StrokeRenderer(paint, true));
    }
}
