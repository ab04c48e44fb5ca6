/*
 * Trims a single video file. The path of the file comes in the "videopath" intent extra, and a
 * throwaway MediaPlayer reads its length. The video is then shown in a VideoView, with a thumbnail
 * timeline and a range bar for picking the start and end seconds. startSecond and endSecond are
 * shared state: the range bar writes them, and playback, the 100 ms seek-bar poll and the ffmpeg
 * command all read them. Setup runs in a fixed order: onCreate calls bindViews, which also starts
 * loading the ffmpeg binary, then setupPlayer; initRange runs later from the VideoView's prepared
 * callback. Export runs in this order: OK, then audio and length checks, then the file-name dialog
 * that sets outputPath, then ExportTask, a worker thread and the ffmpeg stream copy. On success
 * the preview screen opens, after an interstitial ad when one is shown.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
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
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.UriHelper;
import com.media.ffmpeg.core.ExecuteHandler;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.media.ffmpeg.core.exceptions.HandlerException;
import com.media.ffmpeg.core.exceptions.NotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class VideoCutterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference to the latest instance, set in onCreate and onResume; dialogs, the progress
     * dialog and the ffmpeg runner are built from it.
     */
    public static Activity activity;
    /**
     * Created by ExportTask.onPreExecute before the cut starts, and dismissed from the ffmpeg
     * success or failure callback, so those callbacks run after it exists.
     */
    ProgressDialog progressDialog;
    ExportTask exportTask;
    /**
     * Full path of the file to write. The save button of the name dialog builds it, and
     * ExportRunnable reads it later on the worker thread.
     */
    String outputPath;
    private String outputExtension = ".mp4";
    private Uri videoUri;
    private LinearLayout playPauseLayout, mainLayout;
    private VideoView videoView;
    TextView maxDurationView, playTimeView, videoNameView;
    private TextView trimSecondsView;
    private ArrayList<String> videoNames;
    private ArrayList<String> albumNames;
    private SeekBar seekBar;
    private CustomRangeSeekBar timeLineBar;
    private Button addAudioButton;
    private ImageView playButton, pauseButton, okButton, backButton, prevButton, nextButton;
    private int savedPosition;
    private TileView timeLineView;
    private String quality = "Low";
    private int timeLineWidth;
    /**
     * Video length in milliseconds, as MediaPlayer reports it in setupPlayer.
     */
    private int duration = 0;
    /**
     * Whole seconds of the video, truncated from milliseconds: 65400 ms gives 65. The range bar's
     * percentages are scaled against this value.
     */
    private int totalSeconds = 0;
    private int selectedSeconds = 0;
    /**
     * Trim start in whole seconds. Together with endSecond it drives playback start, the progress
     * poll and the ffmpeg -ss and -t values.
     */
    private int startSecond = 0;
    private int endSecond = 0;
    /**
     * Upper bound of the selection. setupPlayer replaces the default of 60 with totalSeconds
     * before initRange can run.
     */
    private int maxSeconds = 60;
    private float startPercent = 1.0f;

    /**
     * Shared runner, obtained in bindViews, where its binary load is also started; cutVideo
     * executes commands through it.
     */
    public static FfmpegRunner ffmpeg;
    /**
     * Permissions that checkPermissions found missing; onCreate skips binding and player setup
     * while this list is non-empty.
     */
    private List<String> pendingPermissions = new ArrayList<>();
    private FirebaseAnalytics analytics;

    /**
     * Moves the seek bar so it tracks the playhead relative to the trim start, and stops playback
     * once the end of the selection is reached.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The seek bar maximum is the selection length in milliseconds, so reaching it means
            // the playhead has passed endSecond. With start 10 and end 25 the maximum is 15000; a
            // position of 25000 ms gives progress 15000, which rewinds to 10000 ms, pauses and
            // restores the play button.
            if (seekBar.getProgress() >= seekBar.getMax()) {
                seekBar.setProgress(videoView.getCurrentPosition() - startSecond * 1000);
                videoView.seekTo(startSecond * 1000);
                videoView.pause();
                seekBar.setProgress(0);
                playPauseLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                seekBar.setProgress(videoView.getCurrentPosition() - startSecond * 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the helpers and dialogs used during setup can reach this instance through
        // the static field.
        activity = this;
        analytics = FirebaseAnalytics.getInstance(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout and the rest of setup run only when CutterUtils.restartApp returns true.
        if (CutterUtils.restartApp(activity)) {
            setContentView(R.layout.activity_new_video_cutter);
            // Views are bound, and the player and click listeners are set up, only when both
            // storage permissions are already granted; otherwise every view field stays null.
            if (checkPermissions()) {
                bindViews();
                setupPlayer();
                setClickListeners();
            }
        }
    }

    /**
     * ExportTask calls this from its background method and returns at once, so the task completes
     * before ffmpeg does.
     */
    private void startCutThread() {
        new Thread(new ExportRunnable()).start();
    }

    public void cutVideo(String inputVideo, File outputFile, int startSeconds, int endSeconds) {
        // Builds the ffmpeg arguments: the input, a seek to startSeconds, a length of endSeconds
        // minus startSeconds, an 800x600 size option, stream copy, then the output. For start 5
        // and end 20 this gives "-ss 5 -t 15", a 15-second clip.
        String[] command = new String[]{"-i", inputVideo, "-ss", "" + startSeconds, "-t", "" + (endSeconds - startSeconds), "-s", "800x600", "-c", "copy",
                outputFile.getAbsolutePath()};
        // The output path is stored before the run starts. The onSuccess override below clears it
        // again.
        CutterUtils.lastPath = outputFile.getAbsolutePath();
        // The handler in runFfmpeg opens the preview with this same path when the run succeeds.
        runFfmpeg(command, outputFile.getAbsolutePath());
    }

    // Opens the preview screen, after the interstitial ad is closed when one is shown.
    private void openPreview(final String filePath) {
        // The preview opens right away when ads are disabled or no interstitial is shown.
        // Otherwise it opens from the onAdClosed override of the listener below.
        if (CutterUtils.areAdsEnabled(activity)) {
            if (AudioToVideoEditorApplication.getInstance() != null) {
                if (!AudioToVideoEditorApplication.getInstance().showInterstitial()) {
                    // The preview screen receives the output path under "filePath" and false under
                    // "flag"; all three navigation branches build this same intent.
                    Intent intent = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("flag", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // When an interstitial is shown, navigation waits for it to be closed.
                    AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Before navigating, the closed ad is detached and discarded, its
                            // request is cleared, and loadInterstitial is called for the next one.
                            AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
                            AudioToVideoEditorApplication.getInstance().interstitialAd = null;
                            AudioToVideoEditorApplication.getInstance().adRequest = null;
                            AudioToVideoEditorApplication.getInstance().loadInterstitial();
                            Intent intent = new Intent(VideoCutterActivity.this.getApplicationContext(),
                                    VideoPreviewActivityNew.class);
                            intent.putExtra("filePath", filePath);
                            intent.putExtra("flag", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            VideoCutterActivity.this.startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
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
                // With no application instance, the only action is a log line; no preview is
                // opened.
                Log.e("Load", "Load Error");
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("flag", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Runs one ffmpeg command. Its result arrives through the ExecuteHandler callbacks, which
     * dismiss ExportTask's progress dialog and then either open the preview or show a failure
     * alert.
     */
    private void runFfmpeg(String[] command, final String outputFilePath) {
        try {
            ffmpeg.execute(command, new ExecuteHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String s) throws HandlerException {
                    super.onSuccess(s);
                    // Paired with the assignment in cutVideo: after a successful run lastPath is
                    // empty, while a failed run leaves the path set.
                    CutterUtils.lastPath = "";
                    Log.e("TAG", "onSuccess: " + s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    openPreview(outputFilePath);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.e("Marlo--->>", "onFailure: KKKKKKKKKK");
                    // The partial output file is deleted only inside this branch, that is, only
                    // when the progress dialog is still showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        File file = new File(outputFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // The failure alert cannot be cancelled by tapping outside; its single button
                    // only closes it, which leaves the user on the trim screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoCutterActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage(R.string.inFailur);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (Exception e) {
            // An exception thrown by execute is logged and not rethrown.
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.videoView);
        mainLayout = (LinearLayout) findViewById(R.id.ly_main);
        playTimeView = (TextView) findViewById(R.id.txt_playTime);
        maxDurationView = (TextView) findViewById(R.id.max_dur);
        videoNameView = (TextView) findViewById(R.id.tvvideoname);
        playButton = (ImageView) findViewById(R.id.img_play);
        prevButton = (ImageView) findViewById(R.id.prev);
        nextButton = (ImageView) findViewById(R.id.next);
        playPauseLayout = (LinearLayout) findViewById(R.id.ly_stop_pause);
        pauseButton = (ImageView) findViewById(R.id.img_pause);
        okButton = (ImageView) findViewById(R.id.img_ok);
        timeLineBar = (CustomRangeSeekBar) findViewById(R.id.timeLineBar);
        timeLineView = (TileView) findViewById(R.id.timeLineView);
        trimSecondsView = (TextView) findViewById(R.id.txt_txtVideoTrimSeconds);
        seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        addAudioButton = (Button) findViewById(R.id.add_audio_button);
        backButton = (ImageView) findViewById(R.id.ibtn_back);
        videoNames = new ArrayList<String>();
        albumNames = new ArrayList<String>();
        // Singleton runner built from the static activity. The outcome of loadBinary is only
        // logged, and a NotSupportedException from it is caught below.
        ffmpeg = FfmpegRunner.getInstance(activity);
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

    private void setupPlayer() {
        // The starting intent must carry the "videopath" extra; the file's name is shown as the
        // title.
        String videopath = getIntent().getStringExtra("videopath");
        File file = new File(videopath);
        videoUri = Uri.fromFile(file);
        videoNameView.setText(file.getName());
        Bitmap thumbnail = null;

        // A thumbnail is made only on KitKat and later; on older versions the BitmapDrawable below
        // wraps a null bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String currentVideoLocation = UriHelper.getPath(activity, videoUri);
            thumbnail = ThumbnailUtils.createVideoThumbnail(currentVideoLocation, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        // A temporary MediaPlayer is used only to read the duration. If it cannot be created, the
        // video is treated as corrupted and the method returns before any listener or URI is
        // attached.
        MediaPlayer mp = MediaPlayer.create(activity, videoUri);
        if (mp != null) {
            duration = mp.getDuration();
        } else {
            showCorruptedVideoDialog();
        }
        if (mp != null) {
            // Because maxSeconds is set equal to totalSeconds, initRange takes its full-length
            // branch for this video.
            totalSeconds = mp.getDuration() / 1000;
            maxSeconds = totalSeconds;
        } else if (mp == null) {
            showCorruptedVideoDialog();
            return;
        }
        if (mp != null) {
            // Released at once, since playback uses the VideoView's own player.
            mp.release();
        } else if (mp == null) {
            showCorruptedVideoDialog();
            return;
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), thumbnail);
        videoView.setBackground(bitmapDrawable);

        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused and its position recorded before the gallery screen opens.
                if (videoView != null && videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    playPauseLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    savedPosition = videoView.getCurrentPosition();
                    videoView.pause();
                }
                Intent intent = new Intent(VideoCutterActivity.this, VideoCutterGallery.class);
                startActivity(intent);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps forward 5000 ms only if the target stays within the duration. At 58000 ms
                // in a 60000 ms video the jump is refused and a dialog is shown.
                if ((videoView.getCurrentPosition() + 5000) <= videoView.getDuration()) {
                    videoView.seekTo(videoView.getCurrentPosition() + 5000);
                } else {
                    // Position and seek-bar progress are captured before pausing; confirming the
                    // dialog restores both and resumes playback.
                    final int startPosition = videoView.getCurrentPosition();
                    final int progress = seekBar.getProgress();
                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoCutterActivity.this);
                    builder.setMessage("Cannot jump forward 5 seconds.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            videoView.seekTo(startPosition);
                            seekBar.setProgress(progress);
                            videoView.start();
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
                // The test is strict, so at exactly 5000 ms the jump is refused too: 5000 - 5000 =
                // 0, which is not greater than 0.
                if ((videoView.getCurrentPosition() - 5000) > 0) {
                    videoView.seekTo(videoView.getCurrentPosition() - 5000);
                } else {
                    final int startPosition = videoView.getCurrentPosition();
                    final int progress = seekBar.getProgress();
                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoCutterActivity.this);
                    builder.setMessage("Cannot jump backward 5 seconds.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            videoView.seekTo(startPosition);
                            seekBar.setProgress(progress);
                            videoView.start();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // post defers loading the timeline thumbnails to a later turn of the UI thread, after
        // setupPlayer returns.
        timeLineView.post(new Runnable() {
            @Override
            public void run() {
                loadTimeline(Uri.parse(videoUri.toString()));
            }
        });

        videoView.setVideoURI(videoUri);
        // initRange waits until the VideoView has prepared its media, so the range bar and seek
        // positions are set against a ready player.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                onVideoPrepared(mediaPlayer);
            }
        });
        // When the file ends, playback rewinds to the trim start and pauses.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resetPlayback();
            }
        });

        timeLineBar.setMinimumWidth(0);
        // Range-bar values are percentages from 0 to 100. onSeek turns them into seconds;
        // onSeekStart pauses playback and zeroes the progress, so the poll stops and the old
        // progress no longer applies.
        timeLineBar.addListener(new Listener() {
            @Override
            public void onCreate(CustomRangeSeekBar rangeSeekBar, int activeThumb, float value) {

            }

            @Override
            public void onSeek(CustomRangeSeekBar rangeSeekBar, int activeThumb, float value) {
                onRangeChanged(activeThumb, value);
            }

            @Override
            public void onSeekStart(CustomRangeSeekBar rangeSeekBar, int activeThumb, float value) {
                if (videoView != null) {
                    seekBar.setProgress(0);
                    videoView.pause();
                    if (playButton.getVisibility() == View.GONE) {
                        playPauseLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSeekStop(CustomRangeSeekBar rangeSeekBar, int activeThumb, float value) {

            }
        });
    }

    private void showCorruptedVideoDialog() {
        // The OK button finishes the album and gallery screens when their static references are
        // set, then closes this one with a slide animation.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alt_bld.setTitle("Alert!");
        alt_bld.setMessage(R.string.currpted_video);
        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (VideoCutterAlbumWiseVideo.activity != null) {
                    VideoCutterAlbumWiseVideo.activity.finish();
                }
                if (VideoCutterGallery.activity != null) {
                    VideoCutterGallery.activity.finish();
                }
                VideoCutterActivity.this.finish();
                VideoCutterActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                dialog.dismiss();
            }
        });
        alt_bld.show();
    }

    /**
     * Rewinds to the trim start (startSecond × 1000 ms), pauses, and restores the play button.
     */
    private void resetPlayback() {
        seekBar.setProgress(0);
        videoView.seekTo(startSecond * 1000);
        videoView.pause();
        playPauseLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only initRange runs here; the prepared MediaPlayer itself is not used.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        initRange();
    }

    /**
     * These five views share the activity's onClick, which dispatches on the view id.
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
            case R.id.ibtn_back:
                onBackPressed();
                break;
            // Export needs the video to have an audio track and a selection longer than zero
            // seconds. A video without audio shows an alert whose button closes this screen.
            case R.id.img_ok:
                playPauseLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                if (!CutterUtils.hasAudioTrack(videoUri)) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                    alt_bld.setTitle("Alert!");
                    alt_bld.setMessage(R.string.DoesnotAudio);
                    alt_bld.setPositiveButton(activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    VideoCutterActivity.this.finish();
                                    VideoCutterActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    dialog.dismiss();
                                }
                            });
                    alt_bld.show();
                } else {
                    // A zero-length selection, for example start and end both at 12 after the
                    // thumbs are dragged together, shows the selection error and exports nothing.
                    if ((endSecond - startSecond) == 0) {
                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                        alt_bld.setTitle("Alert!");
                        alt_bld.setMessage(R.string.select_error_message);
                        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alt_bld.show();
                    } else if ((endSecond - startSecond) == 0) {

                    } else {
                        // Playback is paused before the name dialog, whose save button starts the
                        // export.
                        if (videoView != null && videoView.isPlaying()) {
                            playButton.setImageResource(R.drawable.ic_audio_play);
                            playPauseLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            savedPosition = videoView.getCurrentPosition();
                            videoView.pause();
                        }

                        showFileNameDialog();
                    }
                }
                break;

            case R.id.img_play:
                // Play always restarts from the trim start rather than the paused position, and it
                // clears the thumbnail background so the video frames show.
                if (videoUri != null) {
                    if (!videoView.isPlaying()) {
                        videoView.setBackground(null);
                        videoView.seekTo(startSecond * 1000);
                        videoView.start();
                        Log.e("VideoView Start", String.valueOf(startSecond));
                        Log.e("VideoView End Position", String.valueOf(endSecond));
                        playButton.setVisibility(View.GONE);
                        playPauseLayout.setVisibility(View.VISIBLE);
                        // Starts the 100 ms poll that drives the seek bar.
                        onPlayStarted();
                    } else {
                        // Pressing play while the video is already playing only swaps the buttons;
                        // playback carries on.
                        playButton.setVisibility(View.VISIBLE);
                        playPauseLayout.setVisibility(View.GONE);
                    }
                } else
                    Toast.makeText(activity, "Please Select activity_new_video_cutter video first", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_pause:
                // Pausing keeps the position; the poll ends on its next tick because isPlaying is
                // then false.
                videoView.pause();
                playPauseLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the thread created by startCutThread. Looper.prepare gives that thread a message
     * queue before cutVideo runs, and Looper.loop then keeps the thread serving the queue until
     * its looper quits.
     */
    class ExportRunnable implements Runnable {
        @Override
        public void run() {
            Looper.prepare();
            cutVideo(videoUri.getPath(), new File(outputPath), startSecond, endSecond);
            Looper.loop();
        }
    }

    /**
     * Asks for the output file name, checks it, and starts ExportTask only when the name is valid
     * and not already taken.
     */
    public void showFileNameDialog() {
        View promptView = getLayoutInflater().inflate(R.layout.newfiledialog, null);
        AlertDialog.Builder build = new AlertDialog.Builder(VideoCutterActivity.this);
        build.setView(promptView);
        build.setCancelable(false);

        final EditText editText_filename = (EditText) promptView.findViewById(R.id.dialogfilename);
        TextView cancel_btn = (TextView) promptView.findViewById(R.id.filecancle);
        TextView save_btn = (TextView) promptView.findViewById(R.id.filenew);
        InputMethodManager inputMethodManager = (InputMethodManager) VideoCutterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before the dialog is created and shown.
        inputMethodManager.hideSoftInputFromWindow(editText_filename.getWindowToken(), 0);
        final AlertDialog alertD = build.create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.cancel();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_name = editText_filename.getText().toString();
                // Any character other than a letter, digit or space counts as special: "My Clip 2"
                // passes, while "clip_1" and "a.mp4" are rejected.
                Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                boolean hasSpecialChar = p.matcher(file_name).find();
                // A blank or whitespace-only name is rejected first, and the dialog stays open.
                if ((editText_filename.getText().toString().trim().length() == 0) || (editText_filename.getText().toString().equals(null))) {
                    InputMethodManager imm = (InputMethodManager) VideoCutterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText_filename.getWindowToken(), 0);
                    Toast.makeText(VideoCutterActivity.this.getBaseContext(), "File name can't Empty", Toast.LENGTH_SHORT).show();
                } else if (hasSpecialChar) {
                    Toast.makeText(VideoCutterActivity.this.getBaseContext(), R.string.contentsDot, Toast.LENGTH_SHORT).show();
                } else {
                    // The output folder under external storage is created if it is missing, and
                    // ".mp4" is appended to the entered name to form outputPath.
                    File folder = new File(createDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Video"));
                    outputPath = folder + File.separator + editText_filename.getText().toString() + ".mp4";
                    File f = new File(outputPath);
                    // If a file with that name already exists, it is refused and the dialog stays
                    // open for another name.
                    if (f.exists()) {
                        InputMethodManager imm = (InputMethodManager) VideoCutterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText_filename.getWindowToken(), 0);
                        Toast.makeText(getApplicationContext(), "Name already exists.!", Toast.LENGTH_LONG).show();
                    } else {
                        alertD.dismiss();

                        if (videoView.isPlaying()) {
                            playPauseLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            savedPosition = videoView.getCurrentPosition();
                            videoView.pause();
                        }
                        // outputPath is assigned above before the task starts, because
                        // ExportRunnable reads it on another thread.
                        exportTask = new ExportTask();
                        exportTask.execute(new String[0]);
                    }
                }
            }
        });
        alertD.show();
    }

    /**
     * Creates the folder and any missing parents. The result of mkdirs is not checked, and the
     * absolute path is returned in either case.
     */
    public static String createDirectory(String AppPath) {
        File mypath = new File(AppPath);
        if (!mypath.exists()) {
            mypath.mkdirs();
        }
        return mypath.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100 with RESULT_OK, the returned URI replaces videoUri and the
        // thumbnail and timeline are refreshed. totalSeconds, the trim range and the VideoView's
        // source are left unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = data.getData();
            Log.e("selectedVideoUri", String.valueOf(videoUri));
            Bitmap thumbnail = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String currentVideoLocation = UriHelper.getPath(activity, videoUri);
                thumbnail = ThumbnailUtils.createVideoThumbnail(currentVideoLocation, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), thumbnail);
            videoView.setBackground(bitmapDrawable);
            timeLineView.post(new Runnable() {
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
        activity = this;
        // On return, the player is moved back to the trim start, but only when restartApp allows
        // it and the views were bound.
        if (CutterUtils.restartApp(activity)) {
            if (videoView != null) {
                videoView.seekTo(startSecond * 1000);
            }
        }
    }

    private void loadTimeline(Uri videoUri) {
        timeLineView.setVideo(videoUri);
        // Whole seconds are converted to milliseconds: 65 s gives 65000.
        timeLineWidth = totalSeconds * 1000;
    }

    /**
     * value is a percentage from the range bar. Thumb 0 sets the start and thumb 1 the end; each
     * is truncated to whole seconds and the video seeks there. With totalSeconds 65 and value
     * 30.5, 65 × 30.5 / 100 = 19.825, which gives 19 and a seek to 19000 ms.
     */
    private void onRangeChanged(int activeThumb, float value) {
        switch (activeThumb) {
            case 0:
                startPercent = value;
                startSecond = (int) ((totalSeconds * value) / 100);
                videoView.seekTo(startSecond * 1000);
                break;
            case 1:
                endSecond = (int) ((totalSeconds * value) / 100);
                videoView.seekTo(endSecond * 1000);
                break;
            default:
                break;
        }
        // The seek bar maximum becomes the selection length in milliseconds, which
        // progressRunnable compares against; progress restarts at 0.
        selectedSeconds = endSecond - startSecond;
        seekBar.setMax(selectedSeconds * 1000);
        seekBar.setProgress(0);
        // Zero-padding followed by parseInt yields the same number ("07" becomes 7). Minutes and
        // seconds come from integer division and remainder: 125 gives 2 and 5, shown as "02:05".
        String startText = "" + startSecond;
        if (startSecond < 10) {
            startText = "0" + startSecond;
        }
        int startMin = Integer.parseInt(startText) / 60;
        int startSec = Integer.parseInt(startText) % 60;

        String endText = "" + endSecond;
        if (endSecond < 10) {
            endText = "0" + endSecond;
        }
        int endMin = Integer.parseInt(endText) / 60;
        int endSec = Integer.parseInt(endText) % 60;
        // Shows "start - end", so a start of 19 and an end of 125 read "00:19 - 02:05".
        trimSecondsView.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", startMin, startSec, endMin, endSec));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Called from onPrepared; it resets the selection to the whole video and refreshes the bar,
     * the seek bar and the time labels.
     */
    private void initRange() {
        // With maxSeconds equal to totalSeconds, this branch selects the whole video and moves the
        // thumbs to 0 and 100 percent.
        if (totalSeconds >= maxSeconds) {
            startSecond = 0;
            endSecond = maxSeconds;
            try {
                timeLineBar.setThumbValue(0, 0.0f);
                timeLineBar.setThumbValue(1, 100.0f);
            } catch (Exception e) {
                // If setting the thumbs throws, the error dialog's only button closes this screen
                // and the earlier picker screens.
                if (activity != null) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                    alt_bld.setTitle("Error");
                    alt_bld.setMessage("Failed to read input file.!");
                    alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (VideoCutterAlbumWiseVideo.activity != null) {
                                VideoCutterAlbumWiseVideo.activity.finish();
                            }
                            if (VideoCutterGallery.activity != null) {
                                VideoCutterGallery.activity.finish();
                            }
                            VideoCutterActivity.this.finish();
                            VideoCutterActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            dialog.dismiss();
                        }
                    });
                    alt_bld.show();
                }
            }
        } else {
            // Reached only when totalSeconds is below maxSeconds.
            startSecond = 0;
            endSecond = totalSeconds;
        }

        // The seek bar maximum is maxSeconds in milliseconds, which equals endSecond × 1000 in the
        // full-length branch. A 65 s video gives 65000, so the poll stops exactly at the end.
        selectedSeconds = totalSeconds;
        timeLineBar.refreshThumbs();
        seekBar.setMax(maxSeconds * 1000);
        videoView.seekTo(0);
        String startText = "" + startSecond;
        if (startSecond < 10) {
            startText = "0" + startSecond;
        }
        int startMin = Integer.parseInt(startText) / 60;
        int startSec = Integer.parseInt(startText) % 60;

        String endText = "" + endSecond;
        if (endSecond < 10) {
            endText = "0" + endSecond;
        }
        int endMin = Integer.parseInt(endText) / 60;
        int endSec = Integer.parseInt(endText) % 60;
        // Both labels use endSecond: a 65 s video shows "01:05" and "00:00 - 01:05".
        maxDurationView.setText(String.format(Locale.US, "%02d:%02d", endMin, endSec));
        playTimeView.setText("00:00");
        trimSecondsView.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", startMin, startSec, endMin, endSec));
    }

    @Override
    public void onBackPressed() {
        // Playback is paused before the confirmation dialog, and the position is kept. videoView
        // is null when a storage permission was missing at onCreate.
        if (videoView != null && videoView.isPlaying()) {
            playPauseLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        // "Yes" stops any playback, finishes the album and gallery screens when they are set, then
        // this one. "No" only closes the dialog, so playback stays paused.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
        alt_bld.setMessage(R.string.leave_page);
        alt_bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                if (VideoCutterAlbumWiseVideo.activity != null) {
                    VideoCutterAlbumWiseVideo.activity.finish();
                }
                if (VideoCutterGallery.activity != null) {
                    VideoCutterGallery.activity.finish();
                }
                VideoCutterActivity.this.finish();
                VideoCutterActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                dialog.cancel();
            }
        });
        alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alt_bld.show();
    }

    /**
     * Returns true only when both write and read storage are granted; each missing permission is
     * appended to pendingPermissions.
     */
    private boolean checkPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return pendingPermissions.size() == 0;
    }

    /**
     * Schedules a self-repeating 100 ms tick that updates the seek bar while the video plays. The
     * first tick that finds the video not playing ends the chain, so each press of play starts a
     * new chain.
     */
    private void onPlayStarted() {
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    progressRunnable.run();
                    videoView.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    /**
     * Raw AsyncTask. onPreExecute shows a non-cancellable spinner on the UI thread, and
     * doInBackground only starts the cut thread and returns null. The ffmpeg callbacks dismiss the
     * spinner; onPostExecute does not.
     */
    private class ExportTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return startExport((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishExport((String) o);
        }

        /**
         * Returns null right after starting the thread, so onPostExecute runs while ffmpeg may
         * still be working.
         */
        protected String startExport(String... sUrl) {
            startCutThread();
            return null;
        }

        /**
         * Passes the null result to AsyncTask's own onPostExecute; nothing is shown or changed
         * here.
         */
        protected void finishExport(String result) {
            super.onPostExecute(result);
        }
    }

}
