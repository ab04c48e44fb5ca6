/*
 * Previews a video chosen from a list, lets the user mark a time range on it, optionally pick an
 * audio file and a start offset into it, and then writes a new .mkv file by running an FFmpeg
 * command. The video's index arrives as the "position" extra and is looked up in
 * AddAudioToVideoAlbumWiseVideos.videoList. Picked audio comes back through onActivityResult with
 * request code 20 and is prepared by loadAudio. The range and offset (startTimeMs, endTimeMs,
 * audioOffsetMs) and the flags audioMode, videoMuted, hasAudioTrack and keepOriginalAudio are
 * shared by the preview controls and the save path. Saving runs from the save button to the
 * file-name dialog, an optional short-audio dialog, FfmpegTask, one of three worker-thread jobs,
 * runFfmpeg and, on success, openPreview.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.RangeSeekBar;
import com.media.ffmpeg.core.ExecuteHandler;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.media.ffmpeg.core.exceptions.HandlerException;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for the play button, the video view's touches, the video seek bar and
 * the video range bar. The audio seek bar and the audio range bar get anonymous listeners in
 * loadAudio instead.
 */
public class AddAudioToVideoActivity extends AppCompatActivity
        implements MediaPlayer.OnCompletionListener, OnClickListener,
        OnTouchListener, SeekBar.OnSeekBarChangeListener,
        RangeSeekBar.OnRangeChangeListener<Integer> {

    /**
     * Holds the base folder under external storage after onCreate. The new-file dialog replaces it
     * with the Video subfolder, created through ensureDirectory, before it builds outputFilePath.
     */
    String outputDirectory;

    /**
     * Runs the two audio seek-bar loops (audioProgressRunnable and audioProgressTick). onDestroy
     * removes every message queued on it.
     */
    Handler audioHandler = new Handler();

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the 100 ms PlaybackUpdater loop while the user drags, so its setProgress calls
        // don't fight the thumb; onStopTrackingTouch posts it again. The drag itself seeks
        // nothing, because onProgressChanged in this class is empty.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startPlaybackUpdates();
    }

    @Override
    public void onRangeChanged(RangeSeekBar<?> rangeSeekBar, Integer start,
                               Integer end) {
        // start and end are boxed Integers, unboxed for comparison with the int fields, so each
        // block runs only for the thumb that actually moved. A moved start thumb seeks the video,
        // so the preview shows the new first frame of the range.
        if (startTimeMs != start) {
            videoView.seekTo(start);
            startTimeView.setText(formatTime(start));
            positionView.setText(formatTime(start));
        }
        if (endTimeMs != end) {
            maxDurationView.setText(formatTime(end));
            // Moving the end thumb also resets the position label to the range start, which is
            // where the next play tap begins.
            positionView.setText(formatTime(start));
        }
        startTimeMs = start;
        endTimeMs = end;
        videoSeekBar.setSecondaryProgress(start);
        // startTimeString keeps milliseconds for the -ss value. endTimeString holds the range
        // length, not its end, because trimVideo passes it to -t. Example: start 5000 and end
        // 12500 give "00:00:05.000" and "00:00:07.500".
        startTimeString = formatTimeMillis(start);
        durationMs = (end - start) * 1000;
        endTimeString = formatTimeMillis(end - start);
        videoSeekBar.setProgress(start);
    }

    /**
     * Set from a request code 10 result in onActivityResult.
     */
    String pickedPath;
    int videoPosition;
    VideoView videoView;
    ImageView playButton;
    TextView startTimeView, positionView,
            currentDurationView, maxDurationView,
            videoNameView, audioNameView;
    SeekBar videoSeekBar, audioSeekBar;
    Button addAudioButton, muteButton;
    public Button crossButton;
    ImageView backButton, saveButton;
    /**
     * Copies the audio player's position into audioSeekBar and reposts itself every 100 ms.
     * startAudioProgress starts it, and a touch on the audio seek bar removes it until the drag
     * ends.
     */
    private Runnable audioProgressRunnable = new Runnable() {
        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioHandler.postDelayed(this, 100);
        }
    };
    RangeSeekBar<Integer> videoRangeBar;
    RangeSeekBar<Integer> audioRangeBar;
    RelativeLayout videoRangeContainer, audioRangeContainer;
    /**
     * Drives PlaybackUpdater, the loop that moves the video seek bar and stops playback at the
     * range end.
     */
    Handler handler = new Handler();
    /**
     * videoAudioPlayer is the VideoView's own MediaPlayer, captured in VideoPreparedListener; this
     * class calls only setVolume on it. audioPlayer plays the picked audio file and is replaced on
     * each successful loadAudio.
     */
    MediaPlayer videoAudioPlayer, audioPlayer;
    String videoPath, videoName, videoFileName;
    /**
     * audioPath is the file loadAudio opens. pendingAudioPath gives the name shown on screen.
     * currentAudioPath stays set so switching the keep switch off can reload the same file.
     */
    String currentAudioPath;
    String audioPath;
    String audioFileName;
    String pendingAudioPath;
    /**
     * The selected video range in ms. While endTimeMs is 0, PlaybackUpdater skips its end-of-range
     * pause.
     */
    int endTimeMs, startTimeMs;
    String endTimeString, startTimeString;
    /**
     * Scratch files under AudioVideoMixerCutter/temp; onCreate deletes any left from an earlier
     * run.
     */
    File tempVideoFile, tempAudioFile;
    /**
     * videoEnded is set by VideoCompletionListener and cleared by the next play tap. videoMuted
     * silences the video's sound in the preview and selects the trim job on save.
     */
    boolean pendingStart = false, videoEnded = false, videoMuted = false;
    private ProgressDialog progressDialog;
    private Activity activity;
    private int durationMs;
    /**
     * The single PlaybackUpdater instance, so removeCallbacks in onStartTrackingTouch can find the
     * posted runnable.
     */
    private Runnable progressRunnable = new PlaybackUpdater();
    LinearLayout buttonsLayout, controlsLayout, rangeLayout;

    Switch keepAudioSwitch;
    TextView keepLabel;
    /**
     * hasAudioTrack turns true once loadAudio has prepared a picked file; it does not describe the
     * video's own sound. keepOriginalAudio picks the -shortest mix over the trim mix. audioMode is
     * true while the keep switch is on and selects cutVideo, which keeps the video's own audio.
     */
    boolean hasAudioTrack = false, keepOriginalAudio = true, audioMode = false;
    FfmpegTask ffmpegTask;
    FfmpegRunner ffmpegInstance = null;
    int videoDurationMs;
    /**
     * Body of the second audio loop: updateAudioProgress posts this runnable again, so once called
     * it repeats every 100 ms until audioHandler is cleared.
     */
    Runnable audioProgressTick = new Runnable() {
        @Override
        public void run() {
            updateAudioProgress();
        }
    };
    /**
     * Labels for the two rows of the short-audio dialog. Row 0 leaves keepOriginalAudio true, and
     * row 1 sets it false.
     */
    CharSequence[] choiceItems = new CharSequence[2];
    /**
     * Start position in the picked audio, in ms, set by its range bar or by a drag on its seek
     * bar. It is used for preview seeks, for the second -ss and for the remaining-length check.
     */
    int audioOffsetMs = 0;
    String audioSourcePath = null;
    String outputFilePath;
    String inputVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        activity = this;
        // All setup below, including every listener and the back button, runs only when
        // CutterUtils.restartApp returns true. Otherwise the layout is shown with nothing
        // attached.
        if (CutterUtils.restartApp(activity)) {
            ffmpegInstance = FfmpegRunner.getInstance(this);
            try {
                // The load handler only logs its outcome, and nothing here waits for it before the
                // save path can reach ffmpegInstance.execute.
                ffmpegInstance.loadBinary(new LoadHandler() {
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
            // This base path is later overwritten with the Video subfolder when a file name is
            // accepted.
            outputDirectory = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter";

            choiceItems[0] = getResources().getString(R.string.trim_video_till_audio);
            choiceItems[1] = getResources().getString(R.string.mute_remaining);

            // mkdirs creates AudioVideoMixerCutter and its temp folder in one call if neither
            // exists.
            File tempDir = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            tempVideoFile = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp" + File.separator + "temp.mp4");
            if (tempVideoFile.exists()) {
                tempVideoFile.delete();
            }
            tempAudioFile = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp" + File.separator + "audio_temp.mp3");
            if (tempAudioFile.exists()) {
                tempAudioFile.delete();
            }
            Long.valueOf(System.currentTimeMillis() / 1000L)
                    .toString();
            Intent videoIntent = getIntent();
            // The value is -1 when the extra is absent, and then all video setup below is skipped.
            videoPosition = videoIntent.getIntExtra("position", -1);
            addAudioButton = (Button) findViewById(R.id.button);
            crossButton = (Button) findViewById(R.id.cross);
            muteButton = (Button) findViewById(R.id.button1);
            muteButton.setOnClickListener(new MuteClickListener());
            controlsLayout = (LinearLayout) findViewById(R.id.las);
            crossButton.setOnClickListener(new ResetClickListener());
            // controlsLayout and buttonsLayout are read from the same view id, so both fields
            // refer to one view.
            buttonsLayout = (LinearLayout) findViewById(R.id.las);
            rangeLayout = (LinearLayout) findViewById(R.id.linear);
            videoView = (VideoView) findViewById(R.id.videoView1);

            keepAudioSwitch = (Switch) findViewById(R.id.swichkeep);
            keepLabel = (TextView) findViewById(R.id.kepp);
            // The switch starts unclickable. loadAudio makes it clickable and ResetClickListener
            // turns that off again.
            keepAudioSwitch.setClickable(false);
            keepAudioSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {

                                // Checked means the video's own sound is kept. When audio had been
                                // loaded, the range end is reset to the full video length, the
                                // audio controls are hidden, and audioPlayer is swapped for a new
                                // MediaPlayer with no data source, so the picked file stops being
                                // used.
                                audioMode = true;
                                if (audioPlayer != null && hasAudioTrack) {
                                    endTimeMs = videoView.getDuration();

                                    // Clearing hasAudioTrack makes the next play tap send volume
                                    // to the video rather than to the picked audio.
                                    hasAudioTrack = false;
                                    controlsLayout.setVisibility(View.GONE);
                                    crossButton.setVisibility(View.GONE);
                                    rangeLayout.setVisibility(View.VISIBLE);
                                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                    }
                                    audioPlayer = new MediaPlayer();

                                    if (videoView.isPlaying()) {
                                        videoView.pause();
                                        playButton
                                                .setImageResource(R.drawable.ic_audio_play);

                                    }

                                }

                            } else {

                                // Turning the switch off reloads the previously picked file from
                                // audioPath through loadAudio, which restores hasAudioTrack and
                                // the audio controls. If no audio was ever picked, nothing
                                // changes.
                                if (currentAudioPath != null) {
                                    audioMode = false;
                                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                    }
                                    if (videoView.isPlaying()) {
                                        videoView.pause();
                                        playButton
                                                .setImageResource(R.drawable.ic_audio_play);
                                    }
                                    loadAudio();
                                }
                            }
                        }
                    });

            videoSeekBar = (SeekBar) findViewById(R.id.seekBar1);
            videoRangeContainer = (RelativeLayout) findViewById(R.id.seeklayout_new);
            audioRangeContainer = (RelativeLayout) findViewById(R.id.seeklayout_new1);
            playButton = (ImageView) findViewById(R.id.buttonplay);
            positionView = (TextView) findViewById(R.id.min_dur);
            maxDurationView = (TextView) findViewById(R.id.max_dur);
            startTimeView = (TextView) findViewById(R.id.min_dur1);
            videoNameView = (TextView) findViewById(R.id.tvvideoname);
            saveButton = (ImageView) findViewById(R.id.mIVSaveMixer);
            backButton = (ImageView) findViewById(R.id.back);
            currentDurationView = (TextView) findViewById(R.id.audiocurrentduration);

            // Without a valid position or list, no video is loaded and the save button gets no
            // listener.
            if (videoPosition == -1 || AddAudioToVideoAlbumWiseVideos.videoList == null) {
            } else {
                // The duration is cast to int milliseconds. It sets the seek bar maximum, the
                // range bar bounds, endTimeMs and the initial endTimeString.
                videoDurationMs = (int) AddAudioToVideoAlbumWiseVideos.videoList.get(videoPosition)
                        .getDuration();
                videoPath = AddAudioToVideoAlbumWiseVideos.videoList.get(videoPosition).getPath();
                videoName = AddAudioToVideoAlbumWiseVideos.videoList.get(videoPosition).getName();
                videoNameView.setText(videoName);
                final String path = AddAudioToVideoAlbumWiseVideos.videoList.get(videoPosition).getFullPath();
                // The file name is the last path segment, so "/storage/Movies/clip.mp4" gives
                // "clip.mp4".
                String[] splitPath = path.split("\\/");
                int size = splitPath.length;
                videoFileName = splitPath[size - 1];

                videoView.setVideoPath(videoPath);

                videoView.start();
                videoView.pause();
                if (!videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_audio_play);
                }
                // videoAudioPlayer is null until this listener runs; the play and mute handlers
                // check for that.
                videoView.setOnPreparedListener(new VideoPreparedListener());

                // inputVideoPath is the FFmpeg input file for all three jobs and the path given to
                // the audio-track check on save.
                inputVideoPath = videoPath;
                videoView
                        .setOnCompletionListener(new VideoCompletionListener());
                videoView.setOnTouchListener(this);
                playButton.setOnClickListener(this);

                videoSeekBar.setProgress(0);
                // With the maximum set to the duration in ms, a progress value is a playback
                // position in ms.
                videoSeekBar.setMax(videoDurationMs);
                // Starts the position loop now; it runs even while the video is paused, so the
                // label follows seeks from the range bar.
                startPlaybackUpdates();
                videoSeekBar.setOnSeekBarChangeListener(this);
                // The range bar spans 0 to the video length and reports its thumbs to
                // onRangeChanged on this activity.
                videoRangeBar = new RangeSeekBar<Integer>(0, videoDurationMs,
                        this);
                videoRangeContainer.addView(videoRangeBar);
                videoRangeBar.setOnRangeSeekBarChangeListener(this);

                // The initial range covers the whole video.
                endTimeMs = videoDurationMs;
                startTimeMs = 0;
                positionView.setText("00:00:00");
                maxDurationView.setText(formatTime(videoDurationMs));
                startTimeView.setText("00:00:00");

                startTimeString = "00:00:00";
                // Unlike the strings onRangeChanged writes, this one has no milliseconds; it is
                // the full length used as the -t value.
                endTimeString = formatTime(videoDurationMs);
                durationMs = videoDurationMs * 1000;

                addAudioButton.setOnClickListener(new PickAudioClickListener());
                saveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the keep switch on, saving goes straight to the name dialog and
                        // ignores the picked audio and mute state.
                        if (audioMode == true) {

                            if (videoView != null && videoView.isPlaying()) {
                                videoView.pause();
                                playButton.setImageResource(R.drawable.ic_audio_play);
                            }
                            if (audioPlayer != null && audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                            }
                            showNewFileDialog();
                        } else {
                            // The branches split on CutterUtils.hasAudioTrack for the input video.
                            // On false, the alert's OK closes this screen and both picker screens.
                            if (CutterUtils.hasAudioTrack(inputVideoPath)) {

                                if (videoView != null && videoView.isPlaying()) {
                                    videoView.pause();
                                    playButton.setImageResource(R.drawable.ic_audio_play);
                                }
                                if (audioPlayer != null && audioPlayer.isPlaying()) {
                                    audioPlayer.pause();
                                }

                                // With neither picked audio nor mute there is nothing to change,
                                // so an alert is shown and no name dialog follows.
                                if (hasAudioTrack == false && videoMuted == false) {

                                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                                    confirmDialog.setTitle("Alert!");
                                    confirmDialog.setMessage(R.string.Pleaseselectanaudiofileormuteoption);
                                    confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            return;
                                        }
                                    });

                                    confirmDialog.show();
                                } else {
                                    showNewFileDialog();
                                }

                            } else {

                                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                                confirmDialog.setTitle("Alert!");
                                confirmDialog.setMessage(R.string.DoesnotAudio);
                                confirmDialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (videoView != null && videoView.isPlaying()) {
                                            videoView.pause();
                                            playButton.setImageResource(R.drawable.ic_audio_play);
                                        }
                                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                                            audioPlayer.pause();
                                        }


                                        // Each picker screen is finished through its static
                                        // activity reference, and only when that reference is set.
                                        if (AddAudioToVideoAlbumWiseVideos.activity != null) {
                                            AddAudioToVideoAlbumWiseVideos.activity
                                                    .finish();
                                        }
                                        if (AddAudioToVideoGallary.activity != null) {
                                            AddAudioToVideoGallary.activity
                                                    .finish();
                                        }
                                        finish();

                                        overridePendingTransition(R.anim.left_in, R.anim.right_out);

                                        dialog.dismiss();

                                    }
                                });
                                confirmDialog.show();
                            }
                        }

                    }
                });
            }
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Posts one PlaybackUpdater tick after 100 ms. Each tick reposts itself, so calling this while
     * a loop is already queued starts a second loop.
     */
    public void startPlaybackUpdates() {
        handler.postDelayed(progressRunnable, 100);
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long millis) {

        // Hours wrap at 24, so 3723000 ms gives "01:02:03" and 25 hours gives "01:00:00". The
        // result is for labels only.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTimeMillis(long millis) {

        // Same fields plus the millisecond remainder, in the form FFmpeg accepts for -ss and -t.
        // Example: 3723456 ms gives "01:02:03.456".
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds,
                (int) (millis % 1000));

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // With no picked audio, a touch pauses the preview and hands the video file to an external
        // viewer. With audio loaded, this happens only while that audio is playing; otherwise the
        // touch does nothing.
        if (audioPlayer == null) {

            if (videoView.isPlaying()) {

                videoView.pause();
                playButton.setImageResource(R.drawable.ic_audio_play);
            }
            File outFile = new File(videoPath);
            Uri uri = Uri.fromFile(outFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        } else if (audioPlayer.isPlaying()) {

            audioPlayer.pause();
            if (videoView.isPlaying()) {

                videoView.pause();
                playButton.setImageResource(R.drawable.ic_audio_play);
            }
            File outFile = new File(videoPath);
            Uri uri = Uri.fromFile(outFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        }

        // Returning false leaves the touch unconsumed.
        return false;
    }

    public void showNewFileDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.newfiledialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        alert.setCancelable(false);
        final EditText text = (EditText) alertLayout
                .findViewById(R.id.dialogfilename);
        final TextView cancelTextView = (TextView) alertLayout
                .findViewById(R.id.filecancle);
        final TextView newTextView = (TextView) alertLayout
                .findViewById(R.id.filenew);
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the dialog opens, so it doesn't cover the dialog's
        // buttons.
        manager.hideSoftInputFromWindow(text.getWindowToken(), 0);

        final AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        newTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the mix choice to its default, so an earlier short-audio choice doesn't
                // carry over. This matches row 0, which the short-audio dialog preselects.
                keepOriginalAudio = true;

                // Only letters, digits and spaces are accepted in the file name
                Pattern pattern = Pattern.compile("[^a-z0-9 ]",
                        Pattern.CASE_INSENSITIVE);
                // find succeeds on the first character outside that set. For example, "clip.v2"
                // fails at the dot, while "my clip 2" passes.
                Matcher matcher = pattern.matcher(text.getText().toString());
                boolean containsSpecial = matcher.find();

                // The trimmed-length test catches both empty and all-space names.
                if (text.getText().toString().trim().length() == 0
                        || text.getText().toString().equals(null)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    Toast.makeText(getBaseContext(), "File name can't Empty",
                            Toast.LENGTH_SHORT).show();

                } else if (containsSpecial) {
                    Toast.makeText(getBaseContext(), R.string.contentsDot, Toast.LENGTH_SHORT).show();
                } else {
                    outputDirectory = Environment.getExternalStorageDirectory()
                            + "/AudioVideoMixerCutter/Video";
                    outputDirectory = ensureDirectory(outputDirectory);
                    // ".mkv" is appended to the typed name, so "my clip" becomes
                    // ".../AudioVideoMixerCutter/Video/my clip.mkv".
                    outputFilePath = outputDirectory
                            + File.separator
                            + text.getText().toString()
                            + ".mkv";

                    File fobj = new File(outputFilePath);
                    // An existing file of that name is not overwritten; the dialog stays open so
                    // another name can be typed.
                    if (fobj.exists()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        Toast.makeText(getApplicationContext(),
                                "Name already exists.!", Toast.LENGTH_LONG)
                                .show();

                    } else {

                        Log.e("Tobin--->>", "onClick: mContensAudio==>" + hasAudioTrack);
                        Log.e("Tobin--->>", "onClick:muteon==> " + videoMuted);
                        // runJob picks the job from audioMode and videoMuted. This branch only
                        // decides whether the short-audio dialog must come first.
                        if (audioMode == true) {
                            dialog.dismiss();
                            ffmpegTask = new FfmpegTask();
                            ffmpegTask.execute();
                        } else {
                            dialog.dismiss();
                            // With no picked audio, the save button lets this dialog open outside
                            // audioMode only when videoMuted is set, so runJob takes the trim job.
                            if (audioPlayer == null) {
                                Log.e("First", "onClick: ");
                                dialog.dismiss();
                                ffmpegTask = new FfmpegTask();
                                ffmpegTask.execute();
                            } else if (audioPlayer.getDuration()
                                    - audioOffsetMs >= endTimeMs
                                    - startTimeMs) {
                                Log.e("Second==>>", "onClick: ");

                                dialog.dismiss();
                                ffmpegTask = new FfmpegTask();
                                ffmpegTask.execute();
                            } else if (videoMuted == true) {
                                dialog.dismiss();
                                ffmpegTask = new FfmpegTask();
                                ffmpegTask.execute();
                            } else {
                                // The audio is shorter than the selected video range
                                dialog.dismiss();
                                showShortAudioDialog();
                            }

                        }

                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Row 0 is preselected, matching the keepOriginalAudio value set just before. OK starts the
     * task with whichever row is chosen, and cancelling the dialog starts nothing.
     */
    private void showShortAudioDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.small_audio_lenght));
        builder.setCancelable(true);

        builder.setPositiveButton(getResources().getString(R.string.ok),
                new StartTaskClickListener());
        builder.setSingleChoiceItems(choiceItems, 0,
                new ChoiceClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The two volume blocks below combine as follows. If muted, both are silent. If audio
            // was picked and the video is not muted, the picked audio plays at 0.75 and the
            // video's sound is off. Otherwise the video's sound plays at 0.75 and any picked audio
            // is silent. videoAudioPlayer is set only in VideoPreparedListener, and until then a
            // tap does nothing.
            case R.id.buttonplay:
                if (videoAudioPlayer == null) {
                    break;
                }
                if (hasAudioTrack == true) {
                    videoAudioPlayer.setVolume(0f, 0f);
                    if (audioPlayer != null) {
                        audioPlayer.setVolume(0.75f, 0.75f);
                    }
                } else {
                    videoAudioPlayer.setVolume(0.75f, 0.75f);
                    if (audioPlayer != null) {
                        audioPlayer.setVolume(0f, 0f);
                    }
                }
                if (videoMuted == true) {
                    videoAudioPlayer.setVolume(0f, 0f);
                    if (audioPlayer != null) {
                        audioPlayer.setVolume(0f, 0f);
                    }
                } else {
                    videoAudioPlayer.setVolume(0.75f, 0.75f);
                    if (audioPlayer != null) {
                        if (hasAudioTrack == true) {
                            audioPlayer.setVolume(0.75f, 0.75f);
                            videoAudioPlayer.setVolume(0f, 0f);
                        }
                    }
                }
                // After the video has completed, a tap restarts it, seeks to the range start and
                // restarts the picked audio at its offset.
                if (videoEnded) {

                    videoEnded = false;
                    // start() comes before seekTo, so the seek moves playback that is already
                    // running to the range start.
                    videoView.start();
                    videoView.seekTo(startTimeMs);
                    playButton.setImageResource(R.drawable.ic_pause_audio);
                    if (audioPlayer != null) {
                        if (audioPlayer != null) {
                            audioPlayer.start();
                            audioPlayer.seekTo(audioOffsetMs);
                        }
                    }
                } else if (videoView.isPlaying()) {
                    // Pausing also rewinds the video to startTimeMs and the audio to
                    // audioOffsetMs. Because all three branches seek, each play tap starts the
                    // preview from the range start rather than resuming.
                    videoView.pause();
                    videoView.seekTo(startTimeMs);
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                        audioPlayer.seekTo(audioOffsetMs);
                    }
                } else {
                    videoView.start();
                    videoView.seekTo(startTimeMs);
                    playButton.setImageResource(R.drawable.ic_pause_audio);
                    if (audioPlayer != null) {
                        audioPlayer.start();
                        audioPlayer.seekTo(audioOffsetMs);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the mute save on its own thread, with the strings onRangeChanged or onCreate left in
     * startTimeString and endTimeString.
     */
    private void startTrimJob() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker thread a message queue before runFfmpeg, and
                // Looper.loop then processes it. loop() does not return until that looper is quit,
                // which nothing in this class does.
                Looper.prepare();
                Log.e("doInBackground==>>", "ffmpegJob:");
                trimVideo(new File(inputVideoPath), new File(
                                outputFilePath),
                        startTimeString, endTimeString);
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * Runs the keep-audio save. Start and length are formatted here from the int fields rather
     * than read from the stored strings.
     */
    private void startCutJob() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                cutVideo(new File(inputVideoPath), new File(
                                outputFilePath),
                        formatTimeMillis(startTimeMs),
                        formatTimeMillis(endTimeMs - startTimeMs));
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * Here -ss follows -i, so it applies to the output, and -t takes the range length. -an drops
     * every audio stream, and the video is copied without re-encoding.
     */
    public void trimVideo(File input, File output, String time, String duration) {
        // Copies the video stream of the selected range and drops the audio
        String[] command = new String[]{"-i", input.getAbsolutePath(), "-ss",
                time, "-codec", "copy", "-t", duration, "-an",
                "-vcodec", "copy", output.getAbsolutePath()};
        // lastPath is set before the run; runFfmpeg clears it to "" on success only.
        CutterUtils.lastPath = output.getAbsolutePath();
        runFfmpeg(command, output.getAbsolutePath());
    }


    /**
     * Pauses both players before asking, so nothing plays behind the dialog. "No" only closes the
     * dialog, and playback stays paused.
     */
    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_audio_play);
        }
        if (audioPlayer != null) {

            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(
                activity, R.style.MyAlertDialog);
        quitDialog.setMessage(R.string.leave_page);
        quitDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                if (videoView != null && videoView.isPlaying()) {
                    // stopPlayback is reached only when the video is still playing, which the
                    // pause above normally prevents.
                    videoView.stopPlayback();

                }
                if (AddAudioToVideoAlbumWiseVideos.activity != null) {
                    AddAudioToVideoAlbumWiseVideos.activity
                            .finish();
                }
                if (AddAudioToVideoGallary.activity != null) {
                    AddAudioToVideoGallary.activity
                            .finish();
                }
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                dialog.cancel();
            }
        });

        quitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        quitDialog.show();
    }

    /**
     * Runs the audio-mix save on its own thread.
     */
    private void startMixJob() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read before Looper.prepare. Example: a 30000 ms file at offset 10000 gives
                // 20000, passed to FFmpeg as "00:00:20.000".
                int durationLeft = audioPlayer.getDuration()
                        - audioOffsetMs;

                Looper.prepare();
                // keepOriginalAudio true runs the -shortest command; false, chosen through row 1
                // of the short-audio dialog, runs the command without it.
                if (keepOriginalAudio == true) {
                    mixAudioShortest(new File(inputVideoPath),
                            audioSourcePath,
                            new File(outputFilePath),
                            formatTimeMillis(startTimeMs),
                            formatTimeMillis((endTimeMs - startTimeMs)),
                            formatTimeMillis(audioOffsetMs),
                            formatTimeMillis(durationLeft));
                } else {
                    mixAudioTrim(new File(inputVideoPath),
                            audioSourcePath,
                            new File(outputFilePath),
                            formatTimeMillis(startTimeMs),
                            formatTimeMillis((endTimeMs - startTimeMs)),
                            formatTimeMillis(audioOffsetMs),
                            formatTimeMillis(durationLeft));
                }
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * Each -ss and -t pair comes before its own -i, so it seeks and limits that input alone. The
     * maps take the first video stream of the video and the first audio stream of the picked file,
     * so the video's own sound is left out. Both streams are copied, and output length is not tied
     * to the shorter stream.
     */
    public void mixAudioTrim(final File inputVideo, String audioPath,
                             final File outVideo, String videoStart, String videoDuration,
                             String audioStart, String audioDuration) {
        String[] command = new String[]{"-ss", videoStart, "-t", videoDuration,
                "-i", inputVideo.getAbsolutePath(), "-ss", audioStart,
                "-t", audioDuration, "-i", audioPath, "-map", "0:v:0",
                "-map", "1:a:0", "-codec:v", "copy", "-codec:a",
                "copy",
                "-pix_fmt", "yuv420p", "-strict", "experimental",
                outVideo.getAbsolutePath()};
        CutterUtils.lastPath = outVideo.getAbsolutePath();
        runFfmpeg(command, outVideo.getAbsolutePath());
    }

    /**
     * Same inputs and maps as mixAudioTrim, but -shortest ends the output when the shorter of the
     * two streams ends, so a short audio clip also shortens the video.
     */
    public void mixAudioShortest(File inputVideo, String audioPath,
                                 File outVideo, String videoStart, String videoDuration,
                                 String audioStart, String audioDuration) {
        String[] command = new String[]{"-ss", videoStart, "-t", videoDuration,
                "-i", inputVideo.getAbsolutePath(), "-ss", audioStart,
                "-t", audioDuration, "-i", audioPath, "-map", "0:v:0",
                "-map", "1:a:0", "-codec:v", "copy", "-codec:a",
                "copy",
                "-strict", "experimental", "-shortest",
                outVideo.getAbsolutePath()};
        CutterUtils.lastPath = outVideo.getAbsolutePath();
        runFfmpeg(command, outVideo.getAbsolutePath());
    }


    /**
     * -ss before -i seeks in the input, and -y lets FFmpeg overwrite the output. Both codecs are
     * copied, so the video's own audio track is kept. endTime is the range length, not its end.
     */
    public void cutVideo(File input, File output, String startTime, String endTime) {
        String[] command = new String[]{"-ss", "" + startTime, "-y", "-i", input.getAbsolutePath(), "-strict", "experimental", "-t",
                "" + endTime, "-vcodec", "copy", "-acodec",
                "copy",
                output.getAbsolutePath()};
        CutterUtils.lastPath = output.getAbsolutePath();
        runFfmpeg(command, output.getAbsolutePath());
    }

    /**
     * With an ad loaded, it is shown and the preview is started only from its close callback. If
     * getInstance() is null, nothing is opened. When restartApp is false, the preview opens
     * directly.
     */
    private void openPreview(final String path) {
        if (CutterUtils.restartApp(activity)) {
            if (AudioToVideoEditorApplication.getInstance() != null) {
                if (AudioToVideoEditorApplication.getInstance().showInterstitial()) {
                    // The preview is opened once the ad has been closed
                    AudioToVideoEditorApplication.getInstance().interstitialAd
                            .setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // The listener and both ad references are cleared and a new
                                    // interstitial is requested before the preview intent is
                                    // started.
                                    AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
                                    AudioToVideoEditorApplication.getInstance().interstitialAd = null;
                                    AudioToVideoEditorApplication.getInstance().adRequest = null;
                                    AudioToVideoEditorApplication.getInstance().loadInterstitial();

                                    Intent videoPreviewActivity = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
                                    videoPreviewActivity.putExtra("filePath", path);
                                    videoPreviewActivity.putExtra("flag", false);
                                    videoPreviewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(videoPreviewActivity);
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
                } else {
                    Intent videoPreviewActivity = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
                    videoPreviewActivity.putExtra("filePath", path);
                    videoPreviewActivity.putExtra("flag", false);
                    videoPreviewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(videoPreviewActivity);
                }

            } else {
                Log.e("Load", "Load Error");
            }
        } else {
            Intent videoPreviewActivity = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
            videoPreviewActivity.putExtra("filePath", path);
            videoPreviewActivity.putExtra("flag", false);
            videoPreviewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(videoPreviewActivity);
        }
    }

    /**
     * Closes the progress dialog in both outcomes, then opens the preview on success or shows an
     * alert on failure. If execute throws, the dialog is closed and the failure shown as a toast.
     */
    private void runFfmpeg(String[] command, final String path) {
        try {
            ffmpegInstance.execute(command, new ExecuteHandler() {
                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }

                @Override
                public void onSuccess(String s) throws HandlerException {
                    super.onSuccess(s);
                    // Clears lastPath on success only; after a failure it still holds the output
                    // path set by the job.
                    CutterUtils.lastPath = "";
                    // isShowing guards the dismiss, so a dialog that is already closed is left
                    // alone.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    openPreview(path);

                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            AddAudioToVideoActivity.this);
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage(R.string.inFailur);

                    alertDialog
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }

                                    });

                    alertDialog.create().show();
                }
            });
        } catch (Exception e) {
            // A throw from execute is logged, then reported on the UI thread because this method
            // runs on a worker thread.
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
            // No callback will come, so the dialog is closed and the failure shown here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(activity, R.string.inFailur, Toast.LENGTH_LONG).show();
                }
            });
        }
    }



    /**
     * Static helper: creates the folder and any missing parents, then returns its absolute path.
     * The result of mkdirs is not checked, so the path is returned even if creation failed.
     */
    public static String ensureDirectory(String dir) {
        File workingDir = new File(dir);
        if (!workingDir.exists()) {
            workingDir.mkdirs();
        }
        return workingDir.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 only stores the returned path. Code 20 comes from PickAudioClickListener
        // and loads the picked audio at once.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            pickedPath = data.getStringExtra("path");
        }
        if (requestCode == 20 && resultCode == RESULT_OK) {
            audioPath = data.getStringExtra("path");
            pendingAudioPath = audioPath;
            currentAudioPath = audioPath;
            loadAudio();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Registered on audioPlayer in loadAudio, so when the picked audio ends the video pauses
        // as well.
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_audio_play);
        }
    }

    public void loadAudio() {
        // prepare() runs synchronously on the UI thread. On IOException an alert is shown and the
        // method returns, so the earlier audioPlayer and its controls stay in place.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            audioPlayer = player;
        } catch (IOException e) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    activity);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(R.string.currpted_Audio);
            alertDialog
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }

                            });

            alertDialog.create().show();
            return;
        }

        audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);

        // The old audio range bar is removed before the new one is added, so repeated picks don't
        // stack bars.
        audioRangeContainer.removeAllViews();
        audioRangeBar = new RangeSeekBar<Integer>(0, audioPlayer.getDuration(),
                this);
        audioRangeContainer.addView(audioRangeBar);

        audioNameView = (TextView) findViewById(R.id.nameaudio);
        hasAudioTrack = true;

        keepAudioSwitch.setClickable(true);
        keepAudioSwitch.setVisibility(View.VISIBLE);
        // If the switch was on, setChecked(false) fires its listener, which clears audioMode and
        // calls loadAudio once more. The nested call finds the switch already off, so it does not
        // recurse again.
        keepAudioSwitch.setChecked(false);
        keepLabel.setVisibility(View.VISIBLE);
        rangeLayout.setVisibility(View.GONE);
        // The shown name is the text after the last slash. A path without a slash gives
        // lastIndexOf -1, so the whole string is shown.
        audioFileName = pendingAudioPath.substring(pendingAudioPath
                .lastIndexOf("/") + 1);
        audioNameView.setText(audioFileName);
        controlsLayout.setVisibility(View.VISIBLE);
        crossButton.setVisibility(View.VISIBLE);

        audioSourcePath = audioPath;
        if (audioPlayer != null) {
            audioPlayer.setOnCompletionListener(this);
        } else {
            finish();
            Toast.makeText(this, "Corrupted File", Toast.LENGTH_LONG).show();
        }

        // The seek bar maximum is the audio length in ms, so progress values are positions in the
        // file.
        audioSeekBar.setMax(audioPlayer.getDuration());
        audioSeekBar.setProgress(0);
        audioRangeBar
                .setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener<Integer>() {
                    @Override
                    public void onRangeChanged(RangeSeekBar<?> rangeSeekBar,
                                               Integer start, Integer end) {
                        // Only the start thumb matters: it seeks the player and becomes the
                        // offset, and the end thumb has no effect on the save.
                        audioPlayer.seekTo(start);
                        audioOffsetMs = start;
                    }
                });
        currentDurationView.setText(formatTime(audioPlayer.getDuration()));
        audioSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Only a drag seeks and sets audioOffsetMs; the setProgress calls made every
                    // 100 ms by the progress runnables only follow playback.
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser) {
                            audioPlayer.seekTo(progress);
                            audioOffsetMs = progress;
                        }

                        currentDurationView.setText(formatTime(audioPlayer
                                .getCurrentPosition()));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        audioHandler
                                .removeCallbacks(audioProgressRunnable);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        startAudioProgress();
                    }
                });
    }

    /**
     * Like startPlaybackUpdates, each call queues another self-reposting runnable.
     */
    public void startAudioProgress() {
        audioHandler.postDelayed(audioProgressRunnable, 100);
    }

    /**
     * Updates once, then schedules audioProgressTick, which calls back here, forming a loop every
     * 100 ms.
     */
    public void updateAudioProgress() {
        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        audioHandler.postDelayed(audioProgressTick, 100);
    }

    /**
     * doInBackground starts a worker thread and returns at once, so onPostExecute runs before
     * FFmpeg finishes. The spinner from onPreExecute is closed by runFfmpeg's callbacks instead.
     */
    private class FfmpegTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            return runJob(urls);
        }

        /**
         * audioMode is checked first, then videoMuted, so with the keep switch on, mute and picked
         * audio are ignored. The result is null in every case.
         */
        protected String runJob(String... urls) {
            if (audioMode == true) {
                startCutJob();
            } else if (videoMuted == true) {
                startTrimJob();
            } else {
                startMixJob();

            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is created per task and stored in the field that runFfmpeg's callbacks
            // dismiss.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Reposts itself before the end check, so the loop keeps running after it pauses at the range
     * end. The loop stops only once videoView is null.
     */
    class PlaybackUpdater implements Runnable {
        @Override
        public void run() {

            if (videoView != null) {
                int currentPosition = videoView.getCurrentPosition();
                positionView.setText(formatTime(currentPosition));
                videoSeekBar.setProgress(currentPosition);
                handler.postDelayed(this, 100);
                if (endTimeMs == 0) {
                    return;
                }
                else if (endTimeMs == videoView.getCurrentPosition() || endTimeMs < videoView.getCurrentPosition()) {

                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    if (audioPlayer != null) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                    }
                }
            }
        }
    }

    class PickAudioClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Request code 20 routes the returned "path" extra to loadAudio in onActivityResult.
            startActivityForResult(new Intent(AddAudioToVideoActivity.this,
                    AudioListActivity.class), 20);
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playButton.setImageResource(R.drawable.ic_audio_play);
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            // Lets the next play tap restart from the range start instead of treating the video as
            // paused.
            videoEnded = true;
        }
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Until this runs, the play tap does nothing and the mute button only flips its flag.
            videoAudioPlayer = mp;
        }
    }

    class ChoiceClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Row 0 keeps the -shortest mix, and row 1 selects the trim mix. Any other index
            // leaves the flag unchanged.
            if (which == 0) {
                keepOriginalAudio = true;
            } else if (which == 1) {
                keepOriginalAudio = false;
            }
        }
    }

    class StartTaskClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Starts the save with the current keepOriginalAudio value, which is row 0's if the
            // user didn't change the selection.
            dialog.dismiss();
            ffmpegTask = new FfmpegTask();
            ffmpegTask.execute();
        }
    }

    class ResetClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // audioPlayer stays assigned, so later play taps still start it, but at volume 0
            // because hasAudioTrack is now false. The keep switch is hidden and unclickable until
            // the next loadAudio.
            keepAudioSwitch.setClickable(false);
            hasAudioTrack = false;
            videoMuted = false;
            controlsLayout.setVisibility(View.GONE);
            crossButton.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.VISIBLE);
            keepAudioSwitch.setVisibility(View.GONE);
            keepLabel.setVisibility(View.GONE);
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_audio_play);
            }
        }
    }

    /**
     * Toggles the video's own sound through videoAudioPlayer once the video is prepared; before
     * that only the flag changes, and the play tap applies it. Muting also pauses the picked audio.
     */
    class MuteClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The button label toggles between MuteV and "UnMute Video", and the background
            // drawable is the same in both branches.
            if (videoMuted == true) {
                videoMuted = false;
                muteButton.setText(getResources().getString(R.string.MuteV));
                if (videoAudioPlayer != null) {
                    videoAudioPlayer.setVolume(0.75f, 0.75f);
                }
                muteButton.setBackground(getResources().getDrawable(
                        R.drawable.gardian_for_button));
            } else {
                videoMuted = true;
                // The video is not paused here, so a playing preview continues silently.
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                }
                muteButton.setText("UnMute Video");
                if (videoAudioPlayer != null) {
                    videoAudioPlayer.setVolume(0f, 0f);
                }
                muteButton.setBackground(getResources().getDrawable(
                        R.drawable.gardian_for_button));

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both players are paused before the fields are dropped, so no sound continues from a
        // player that is no longer referenced.
        super.onDestroy();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_audio_play);
        }


        // PlaybackUpdater stops re-posting once videoView is null; the audio loops are removed
        // here, before the player and seek bar they read are dropped.
        audioHandler.removeCallbacksAndMessages(null);
        if (audioSeekBar != null) {
            audioSeekBar = null;
        }
        if (audioRangeBar != null) {
            audioRangeBar = null;
        }
        if (audioPlayer != null) {
            audioPlayer = null;
        }
        if (videoView != null) {
            videoView = null;
        }
        if (videoRangeBar != null) {
            videoRangeBar = null;
        }
        if (videoSeekBar != null) {
            videoSeekBar = null;
        }
        System.gc();
    }

    /**
     * The video is paused only inside that branch; with no picked audio playing, this method
     * leaves the video alone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        // Playback isn't resumed here, so the play icon is reset to match a paused preview.
        super.onRestart();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_audio_play);
        }
    }

}
