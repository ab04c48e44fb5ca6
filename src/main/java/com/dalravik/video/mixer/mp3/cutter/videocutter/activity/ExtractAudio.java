/*
 * Previews a video picked from an album list and extracts the audio of a chosen time range with
 * ffmpeg into a file the user names, optionally alongside a separately loaded audio track.
 * onCreate reads the video from ExtractAudioAlbumWiseVideo.videoList, sets up the VideoView, the
 * plain seekbar and a RangeSeekBar, and starts a 100 ms loop that moves the seekbar and pauses
 * playback once it reaches the range end. onRangeChanged keeps rangeStart, rangeEnd, startTime,
 * durationText and totalDurationMs in step. The confirm button opens a name dialog, which starts
 * ExtractAudioTask, which starts a worker thread that calls runAudioExtraction. The ffmpeg
 * callbacks feed progress into the shared ProgressDialog, then open PlayAudio on success or show
 * an alert on failure, unless that run was cancelled.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.RangeSeekBar;
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.AudioFileInfo;
import com.media.ffmpeg.core.ExecuteHandler;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;
import com.media.ffmpeg.core.exceptions.HandlerException;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for button clicks, touches on the video, the video seekbar and
 * range changes; its onCompletion, attached to the loaded audio player, does nothing.
 */
public class ExtractAudio extends AppCompatActivity implements OnCompletionListener, OnClickListener, OnTouchListener, OnSeekBarChangeListener, RangeSeekBar.OnRangeChangeListener<Integer> {

	private Runnable videoProgressTask = new VideoProgressRunnable(); // Handler task for updating seekbar.
	TextView audioNameText, videoNameText, currentTimeText, maxDurText, minDurText, audioCurrentTimeText;
	int albumPosition;
	String outputPath;
	String outputFileName;
	MediaPlayer audioPlayer, videoMediaPlayer;
	String videoPath;
	String sourceVideoPath;
	String audioName;
	String videoName;
	ImageView playButton;
	/**
	 * Bounds of the selected range in milliseconds of the video; onCreate sets them to 0 and the
	 * full duration, and onRangeChanged updates both together.
	 */
	int rangeStart;
	int rangeEnd;
	/**
	 * startTime and durationText become the -ss and -t values passed to ffmpeg; onRangeChanged
	 * sets both with formatHmsMillis, while onCreate sets startTime with formatHms.
	 */
	String startTime;
	String durationText;
	File tempVideoFile, tempAudioFile;
	LinearLayout resultLayout;
	ImageView backButton;
	LinearLayout audioSelectLayout;
	Button actionButton;
	SeekBar audioSeekBar, videoSeekBar;
	Handler handler = new Handler(); // Handler for updating seekbar.
	Handler audioHandler = new Handler();
	/**
	 * Length in ms of the selected range, which scales ffmpeg's reported time= value into a
	 * percentage in onProgress.
	 */
	int totalDurationMs;
	String lastPath;
	boolean isMuted = false;
	LinearLayout bottomLayout;
	RelativeLayout rangeLayout;
	String audioFilePath;

	VideoView videoView;
	int videoDuration; // Duration of currently playing file.

	String pickedPath;
	String selectedPath;
	ProgressDialog progressDialog;
	int audioPosition = 0; // Last position chosen on the audio seekbar.
	boolean audioLoaded = false;
	FfmpegRunner ffmpeg = null;

	// Record whether video is ended.
	boolean videoCompleted = false;

	/**
	 * The run in progress; runFfmpegCommand copies it into a local so each set of callbacks checks
	 * the cancel flag of its own run.
	 */
	ExtractAudioTask extractTask;
	// Seekbar used to select the part of video whose audio
	// is to be extracted.
	RangeSeekBar<Integer> rangeSeekBar;
	ImageView okButton;
	String fileName;
	String outputFolder;

	/**
	 * Because -ss follows -i, ffmpeg applies it as an output option; -vn drops the video stream
	 * and -acodec copy copies the audio stream without re-encoding. For a range of 2000–9000 ms
	 * the arguments read -ss 00:00:02.000 -t 00:00:07.000.
	 */
	public void runAudioExtraction(File sourceVideo, File outputFile, String startTime, String duration) {
		String[] commandForCuttingAudio = { "-i", sourceVideo.getAbsolutePath(),
				"-ss", startTime, "-t", duration, "-vn", "-acodec", "copy", outputFile.getAbsolutePath() };
		runFfmpegCommand(commandForCuttingAudio, outputFile.getAbsolutePath());
	}

	/**
	 * Picks the largest 1024-based unit that keeps the value at 1 or more and shows at most one
	 * decimal. For example, 1536 bytes gives log1024 ≈ 1.06, so digitGroups is 1 and 1536/1024
	 * prints as "1.5 KB". Zero or negative sizes return "0 B" before log10 is reached.
	 */
	public String formatFileSize(long size) {
		if (size <= 0)
			return "0 B";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// log10(size)/log10(1024) is log base 1024; the int cast floors it to an index into units.
		int digitGroups = ((int) (Math.log10(size) / Math.log10(1024)));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Reads the finished file's metadata and size into an AudioFileInfo, copies its fields into
	 * the Intent extras, and starts the Intent. The caller supplies the Intent, which here targets
	 * PlayAudio.
	 */
	private void launchPlayerWithInfo(String url, Intent i) {
		File item = new File(url);
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(item));
		AudioFileInfo audioFileInfo = new AudioFileInfo();
		audioFileInfo.setType("abc");
		audioFileInfo.setUri(Uri.fromFile(item));
		audioFileInfo.setPath(item.getAbsolutePath());
		audioFileInfo.setTitle(item.getName());
		audioFileInfo.setFavorite(false);
		audioFileInfo.setSize(formatFileSize(item.length()));

		// second and minute are the parts left within the next larger unit. For 125000 ms:
		// toSeconds is 125, minus 2 whole minutes × 60 gives 5 seconds; toMinutes 2 minus 0 hours
		// gives 2, so the duration reads "02:05".
		long millSecond = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		long second = TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond));
		long minute = TimeUnit.MILLISECONDS.toMinutes(millSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond));

		long hours = TimeUnit.MILLISECONDS.toHours(millSecond);
		if (hours <= 0) {
			audioFileInfo.setDuration(String.format("%02d:%02d", minute, second));
		} else {
			audioFileInfo.setDuration(String.format("%02d:%02d:%2d", hours, minute, second));
		}
		Date lastModified = new Date(item.lastModified());
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		audioFileInfo.setDate(formater.format(lastModified));

		Log.e("file", String.valueOf(audioFileInfo.getUri()));
		// Intent extras live in a single Bundle keyed by name, so the later put of "type" replaces
		// the earlier one.
		i.putExtra("song_URI", item.getAbsolutePath())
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
		startActivity(i);

	}

	/**
	 * Starts the ffmpeg command and wires its callbacks to the progress dialog. outpath is deleted
	 * when the run fails, and also when a run that was cancelled still reports success.
	 */
	private void runFfmpegCommand(String[] cmd, final String outpath) {
		final ExtractAudioTask task = extractTask;
		try {
			ffmpeg.execute(cmd, new ExecuteHandler() {

				@Override
				public void onSuccess(String message) throws HandlerException {
					super.onSuccess(message);
					Log.e("TAG", "onSuccess: " + message);
					// After Cancel the run still ends here; its output is dropped and nothing opens.
					if (task.isCancelled()) {
						new File(outpath).delete();
						return;
					}
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Susesssss", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(ExtractAudio.this, PlayAudio.class);
					launchPlayerWithInfo(outputPath, intent);
				}

				@Override
				public void onFailure(String message) {
					super.onFailure(message);
					Log.e("TAG", "onfaillur: " + message);
					new File(outpath).delete();
					if (task.isCancelled())
						return;
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					new AlertDialog.Builder(ExtractAudio.this).setTitle("Alert").setMessage(R.string.inFailur)
							.setCancelable(false).setPositiveButton("Ok", null).show();
				}

				@Override
				public void onProgress(String message) {

					Log.e("TAG", "onProgress: " + message);

					// The lookbehind pattern captures only the digits, colons and dots that follow
					// "time=", so "time=00:01:05.40" yields "00:01:05.40". A line without that
					// token gives null and is skipped.
					String timeText = null;
					Scanner sc = new Scanner(message);
					String pattern = "(?<=time=)[\\d:.]*";
					timeText = sc.findWithinHorizon(pattern, 0);
					if (timeText != null) {
						String timeList[] = timeText.split(":");
						int hr = Integer.parseInt(timeList[0]);
						int min = Integer.parseInt(timeList[1]);
						float sec = Float.parseFloat(timeList[2]);
						// Converts h:m:s into seconds; 00:01:05.40 becomes 0×3600 + 1×60 + 5.4 =
						// 65.4.
						float onlySec = (float)(hr*3600+min*60)+sec;
						if(totalDurationMs!=1) {
							// Seconds ×1000 gives ms, divided by the range length and ×100 gives a
							// percentage. For example, 65.4 s into a 130800 ms range gives
							// 65400/130800×100 = 50.
							float progess = (onlySec * 1000 / totalDurationMs) * 100;
							Log.e("progress",String.valueOf(progess));
							progressDialog.setProgress((int) progess);
						}
						else
						{
							Log.e("totalDurationInsec","totalDurationInsec is empty");
						}
					}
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
			// If execute throws, the progress dialog is dismissed here, because no callback will
			// arrive to do it.
			Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
			e.printStackTrace();
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gets the shared runner and loads its binary before any command is run; load failures are
		// only logged, so execute later is the first place they would surface.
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
		// This dialog is the placeholder; ExtractAudioTask.onPreExecute replaces it with the
		// horizontal progress dialog used by the callbacks.
		progressDialog = new ProgressDialog(ExtractAudio.this);

		// Makes sure the temp folder exists and removes any temp.mp4 or audio_temp.mp3 left from
		// an earlier session.
		File mainfile = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp");
		if (!mainfile.exists()) {
			mainfile.mkdirs();
		}
		tempVideoFile = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp" + File.separator + "temp.mp4");
		if (tempVideoFile.exists()) {
			tempVideoFile.delete();
		}
		tempAudioFile = new File(
				Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp" + File.separator + "audio_temp.mp3");

		if (tempAudioFile.exists()) {
			tempAudioFile.delete();
		}

		// Index into ExtractAudioAlbumWiseVideo.videoList passed by the caller; -1 means no
		// position was given.
		albumPosition = getIntent().getIntExtra("position", -1);
		setContentView(R.layout.activity_extrect_audio);
		actionButton = (Button) findViewById(R.id.button);
		okButton = (ImageView) findViewById(R.id.img_ok);
		backButton = (ImageView) findViewById(R.id.ibtn_back);
		bottomLayout = (LinearLayout) findViewById(R.id.las);
		resultLayout = (LinearLayout) findViewById(R.id.las);
		audioSelectLayout = (LinearLayout) findViewById(R.id.linear);
		videoView = (VideoView) findViewById(R.id.videoView1);
		videoSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		rangeLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
		playButton = (ImageView) findViewById(R.id.buttonplay);
		currentTimeText = (TextView) findViewById(R.id.min_dur);
		maxDurText = (TextView) findViewById(R.id.max_dur);
		minDurText = (TextView) findViewById(R.id.min_dur1);
		videoNameText = (TextView) findViewById(R.id.tvvideoname);
		audioCurrentTimeText = (TextView) findViewById(R.id.audiocurrentduration);
		okButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// With no valid position or list, the screen keeps only the OK and back listeners and no
		// video, seekbar or range setup is done.
		if (albumPosition == -1 || ExtractAudioAlbumWiseVideo.videoList == null) {
			return;
		}
		videoDuration = (int) ExtractAudioAlbumWiseVideo.videoList.get(albumPosition).getDuration();
		videoPath = ExtractAudioAlbumWiseVideo.videoList.get(albumPosition).getVideoPath();
		videoName = ExtractAudioAlbumWiseVideo.videoList.get(albumPosition).getName();
		videoNameText.setText(videoName);
		String fileFind = ExtractAudioAlbumWiseVideo.videoList.get(albumPosition).getFilePath();
		// Keeps the last path segment, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4".
		String[] tempName = fileFind.split("\\/");
		fileName = tempName[tempName.length - 1];

		videoView.setVideoPath(videoPath);
		videoView.start();
		videoView.pause();
		if (!videoView.isPlaying()) {
			playButton.setImageResource(R.drawable.ic_audio_play);
		}
		videoView.setOnPreparedListener(new VideoPreparedListener());
		sourceVideoPath = videoPath;
		videoView.setOnCompletionListener(new VideoCompletionListener());
		videoView.setOnTouchListener(this);

		playButton.setOnClickListener(this);
		videoSeekBar.setProgress(0);
		// The seekbar, the range bar and every position used here share one unit: milliseconds of
		// the video.
		videoSeekBar.setMax(videoDuration);
		startVideoProgress();
		videoSeekBar.setOnSeekBarChangeListener(this);

		// The range bar spans 0 to the full duration, so the initial selection is the whole video,
		// which matches the rangeStart, rangeEnd and totalDurationMs values set below.
		rangeSeekBar = new RangeSeekBar<Integer>(0, videoDuration, this);

		rangeLayout.addView(rangeSeekBar);
		rangeSeekBar.setOnRangeSeekBarChangeListener(this);
		rangeEnd = videoDuration;
		rangeStart = 0;
		currentTimeText.setText(formatHms(0));
		maxDurText.setText(formatHms(videoDuration));
		minDurText.setText(formatHms(0));
		startTime = formatHms(rangeStart);
		durationText = formatHmsMillis(rangeEnd - rangeStart);
		totalDurationMs = videoDuration;
	}

	public void startVideoProgress() {
		handler.postDelayed(videoProgressTask, 100); // seekbar update after
														// every 100ms.
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String formatHms(long time) {
		int hours = (int) TimeUnit.MILLISECONDS.toHours(time) % 24;
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time) % 60;
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time) % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String formatHmsMillis(long time) {
		int hours = (int) TimeUnit.MILLISECONDS.toHours(time) % 24;
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time) % 60;
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time) % 60;
		int millis = (int) (time % 1000);
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (audioPlayer == null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}

			Intent callVideoPlayer = new Intent(Intent.ACTION_VIEW);
			File fileToPlay = new File(videoPath);
			Uri videoUri = Uri.fromFile(fileToPlay);
			callVideoPlayer.setDataAndType(videoUri, "video/*");
			startActivity(callVideoPlayer);
		} else if (audioPlayer.isPlaying()) {
			audioPlayer.pause();
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			Intent callVideoPlayer = new Intent(Intent.ACTION_VIEW);
			File fileToPlay = new File(videoPath);
			Uri videoUri = Uri.fromFile(fileToPlay);
			callVideoPlayer.setDataAndType(videoUri, "video/*");
			startActivity(callVideoPlayer);
		}
		return false;
	}

	/**
	 * Asks for the output name. Only a non-empty name made of letters, digits and spaces whose
	 * .mp4 path does not exist yet closes the dialog and starts extraction; every other input
	 * shows a toast and leaves the dialog open.
	 */
	public void showFileNameDialog() {

		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.newfiledialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(promptsView);
		builder.setCancelable(false);

		final EditText renameTextView = (EditText) promptsView.findViewById(R.id.dialogfilename);
		TextView cancle = (TextView) promptsView.findViewById(R.id.filecancle);
		TextView ok = (TextView) promptsView.findViewById(R.id.filenew);
		TextView txt_bottom = (TextView) promptsView.findViewById(R.id.txtbottom);
		txt_bottom.setText("Your audio will be save with this name");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(renameTextView.getWindowToken(), 0);

		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();

			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any character other than a–z, A–Z, 0–9 or a space counts as invalid, so
				// "clip.mp3" is rejected for the dot while "my clip 2" passes.
				Pattern sPattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
				boolean hasInvalidChar = sPattern.matcher(renameTextView.getText().toString()).find();

				if (renameTextView.getText().toString().trim().length() == 0
						|| renameTextView.getText().toString().equals(null)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(renameTextView.getWindowToken(), 0);
					Toast.makeText(getBaseContext(), "File name can't Empty", Toast.LENGTH_SHORT).show();
				} else if (hasInvalidChar) {
					Toast.makeText(getBaseContext(), R.string.contentsDot, Toast.LENGTH_SHORT).show();
				} else {

					// Save Converted File To SDcard
					outputFolder = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter";
					ensureDirectory(outputFolder);
					outputFileName = renameTextView.getText().toString() + ".aac";
					// outputPath is the file ffmpeg writes and later opens, built as
					// AudioVideoMixerCutter/<name>.mp4 on external storage.
					outputPath = outputFolder + File.separator + renameTextView.getText().toString() + ".mp4";

					// An existing file with that name blocks the run, so an earlier result is
					// never overwritten.
					if (new File(outputPath).exists()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(renameTextView.getWindowToken(), 0);
						Toast.makeText(getApplicationContext(), "Name already exists.!", Toast.LENGTH_LONG).show();
					} else {
						dialog.dismiss();
						extractTask = new ExtractAudioTask();
						extractTask.execute();
					}
				}
			}
		});

		dialog.show();
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {
		// Stops the 100 ms updater while the user drags, so it does not move the thumb under the
		// finger; onStopTrackingTouch restarts it.
		handler.removeCallbacks(videoProgressTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {
		startVideoProgress();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

		if (rangeStart != minValue) {
			videoView.seekTo(minValue);
			minDurText.setText(formatHms(minValue));
		}
		if (rangeEnd != maxValue) {
			// Moving the end shows the frame one second before it, so the preview lands inside the
			// selection.
			videoView.seekTo(maxValue - 1000);
		}
		rangeStart = minValue;
		rangeEnd = maxValue;

		videoSeekBar.setSecondaryProgress(minValue);
		startTime = formatHmsMillis(minValue);
		durationText = formatHmsMillis(maxValue - minValue);
		totalDurationMs = maxValue-minValue;
		videoSeekBar.setProgress(minValue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;

		case R.id.buttonplay:
			// videoMediaPlayer is only set in onPrepared, so a tap before the video is prepared
			// does nothing. When isMuted is set, it overrides the loaded-audio choice and silences
			// both players.
			if (videoMediaPlayer == null)
				break;
			if (audioLoaded) {
				videoMediaPlayer.setVolume(0, 0);
				if (audioPlayer != null) {
					audioPlayer.setVolume(0.75f, 0.75f);
				}
			} else {
				videoMediaPlayer.setVolume(0.75f, 0.75f);
				if (audioPlayer != null) {
					audioPlayer.setVolume(0, 0);
				}
			}

			if (isMuted) {
				videoMediaPlayer.setVolume(0, 0);
				if (audioPlayer != null) {
					audioPlayer.setVolume(0, 0);
				}
			} else {
				videoMediaPlayer.setVolume(0.75f, 0.75f);
				if (audioPlayer != null && audioLoaded) {
					audioPlayer.setVolume(0.75f, 0.75f);
					videoMediaPlayer.setVolume(0, 0);
				}
			}

			// Each branch plays from rangeStart: after completion it restarts, while playing it
			// pauses and rewinds to rangeStart, and otherwise it starts. The audio track follows
			// and resumes from audioPosition.
			if (videoCompleted) {
				videoCompleted = false;
				videoView.start();
				videoView.seekTo(rangeStart);

				playButton.setImageResource(R.drawable.ic_pause_audio);

				if (audioPlayer != null) {
					if (audioPlayer != null) {
						audioPlayer.start();
						audioPlayer.seekTo(this.audioPosition);
					}

				}
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();

					videoView.seekTo(rangeStart);
					playButton.setImageResource(R.drawable.ic_audio_play);

					if (audioPlayer != null) {
						audioPlayer.pause();
						audioPlayer.seekTo(this.audioPosition);
					}
				} else {
					videoView.start();
					videoView.seekTo(rangeStart);
					playButton.setImageResource(R.drawable.ic_pause_audio);

					if (audioPlayer != null) {
						audioPlayer.start();
						audioPlayer.seekTo(this.audioPosition);
					}
				}
			}
			break;
		
		case R.id.img_ok:
			// Pauses the preview before asking for a name, so it does not keep playing behind the
			// dialog.
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			showFileNameDialog();
			break;
		
		default:
			break;
		}
	}

	class VideoCompletionListener implements OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Marks the end of playback so the next play tap restarts from rangeStart instead of
			// toggling pause.
			playButton.setBackgroundResource(R.drawable.ic_audio_play);

			if (audioPlayer != null) {
				audioPlayer.pause();
			}
			videoCompleted = true;
		}
	}

	class VideoPreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Keeps the underlying MediaPlayer so the play button can set its volume; VideoView
			// exposes no volume control of its own.
			videoMediaPlayer = mp;
		}
	}

	// Runnable class to update the seekbar and maxDurText.
	class VideoProgressRunnable implements Runnable {
		@Override
		public void run() {
			int time = videoView.getCurrentPosition();
			maxDurText.setText(formatHms(rangeEnd));
			currentTimeText.setText(formatHms(time));
			videoSeekBar.setProgress(time);

			// Reposts before the range check, so the loop keeps running after the video is paused
			// at the range end.
			handler.postDelayed(this, 100);

			// With rangeEnd 0, every position would be at or past the end, so the pause check is
			// skipped.
			if (rangeEnd == 0) {
				return;
			}
			if (rangeEnd == videoView.getCurrentPosition() || rangeEnd < videoView.getCurrentPosition()) {
				videoView.pause();
			}
		}
	}

	private class ExtractAudioTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			startExtractionThread();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			onExtractionDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialog from onCreate; the ffmpeg callbacks read the progressDialog
			// field, so they update and dismiss this one.
			progressDialog = new ProgressDialog(ExtractAudio.this);
			progressDialog.setMessage("Please wait while progressing...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);

			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new CancelExtractListener());
			progressDialog.show();
		}

		protected void onExtractionDone(String result) {
			super.onPostExecute(result);
		}

		class CancelExtractListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.dismiss();
				// Marks the run cancelled, so its ffmpeg callbacks open nothing.
				cancel(false);
				// Removes any partial output at once; a run that ends afterwards deletes its own
				// file again in its callbacks.
				if (new File(outputPath).exists()) {
					new File(outputPath).delete();
				}
			}
		}
	}

	private void startExtractionThread() {
		new Thread(new ExtractRunnable()).start();
	}

	class ExtractRunnable implements Runnable {
		@Override
		public void run() {
			// Gives the worker thread its own message queue; Looper.loop then blocks to process
			// messages, so the thread stays alive after execute returns.
			Looper.prepare();
			runAudioExtraction(new File(sourceVideoPath), new File(outputPath), startTime, durationText);
			Looper.loop();
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
		builder.setMessage(R.string.leave_page);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				dialog.cancel();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Creates the folder and any missing parents when absent; the returned value is fixed at true.
	 */
	public static boolean ensureDirectory(String path) {
		boolean result = true;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 only stores the path, while request 20 loads it as audio.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			pickedPath = data.getStringExtra("path");
		}
		if (requestCode == 20 && resultCode == RESULT_OK) {

			audioFilePath = data.getStringExtra("path");
			selectedPath = audioFilePath;
			audioLoaded = true;
			audioSelectLayout.setVisibility(View.VISIBLE);
			initAudioPlayer();
			audioName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
			audioNameText.setText(audioName);
			resultLayout.setVisibility(View.VISIBLE);
			lastPath = audioFilePath;

		}
	}

	/**
	 * initAudioPlayer must run before audioNameText is used, since that view is first looked up
	 * here. If MediaPlayer.create cannot open the file, it returns null and the activity finishes.
	 */
	public void initAudioPlayer() {
		
		audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
		audioNameText = (TextView) findViewById(R.id.nameaudio);
		audioPlayer = MediaPlayer.create(ExtractAudio.this, Uri.fromFile(new File(audioFilePath)));
		if (audioPlayer != null) {
			audioPlayer.setOnCompletionListener(this);
		} else {
			finish();
			return;
		}
		audioSeekBar.setMax(audioPlayer.getDuration());
		audioSeekBar.setOnSeekBarChangeListener(new AudioSeekListener());
	}

	class AudioSeekListener implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is not checked, so each AudioProgressRunnable tick also passes through
			// here, seeks the player to its own position and keeps audioPosition following
			// playback.
			audioPlayer.seekTo(progress);
			audioPosition = progress;
			audioCurrentTimeText.setText(formatHms(audioPlayer.getCurrentPosition()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			audioHandler.removeCallbacks(audioProgressTask);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			startAudioProgress();
		}
	}

	private Runnable audioProgressTask = new AudioProgressRunnable();

	public void startAudioProgress() {
		audioHandler.postDelayed(audioProgressTask, 100); // seekbar update after
														// every 100ms.
	}

	class AudioProgressRunnable implements Runnable {
		@Override
		public void run() {
			// Mirrors the audio position onto its seekbar every 100 ms; it is started only when a
			// drag on that bar ends.
			audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
			audioHandler.postDelayed(this, 100);
		}
	}

	/**
	 * A separate one-second loop that reposts itself through audioUpdateTask on the same
	 * audioHandler, so onDestroy's removeCallbacksAndMessages stops it together with the 100 ms
	 * loop.
	 */
	public void updateAudioProgress() {
		audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
		audioHandler.postDelayed(audioUpdateTask, 1000);
	}

	// Runnable class to update the audio seekbar
	class AudioUpdateRunnable implements Runnable {
		@Override
		public void run() {
			updateAudioProgress();
		}
	}

	Runnable audioUpdateTask = new AudioUpdateRunnable();
	Handler rangeHandler = new Handler();
	boolean seekActive = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending post on both handlers, so no runnable touches the views or the
		// player after destruction; the audio player is then released.
		handler.removeCallbacksAndMessages(null);
		audioHandler.removeCallbacksAndMessages(null);
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();

				if (videoView.isPlaying()) {
					videoView.pause();
				}
			}
			audioPlayer.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the audio track, and the video with it, when the screen leaves the foreground; if
		// only the video is playing, this method leaves it unchanged.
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
		super.onRestart();
		// Shows the play icon again after the activity returns from the stopped state.
		playButton.setBackground(getResources().getDrawable(R.drawable.ic_audio_play));
	}
}
