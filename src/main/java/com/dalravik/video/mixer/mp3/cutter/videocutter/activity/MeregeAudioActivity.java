/*
 * Keeps an ordered list of audio tracks, each added from SelectMergeAudioActivity under request
 * code 11 or removed through the adapter callback, and saves them as one MP3 named by the user.
 * Saving needs at least two tracks and a name that passes the dialog's character and existence
 * checks. mergeAudio then writes a concat list file into the temp folder and runs ffmpeg's concat
 * demuxer with stream copy. On success the progress dialog closes, an interstitial may be shown
 * first, and launchPlayer reads the output's metadata and starts PlayAudio. Playback state is
 * shared with the adapter through its static playingPosition and currentPlayer, which the add,
 * save and back handlers reset before acting.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.MergeAudioAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.TrackItem;
import com.dalravik.video.mixer.mp3.cutter.videocutter.view.AudioFileInfo;
import com.media.ffmpeg.core.FfmpegRunner;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects two or more audio files picked in SelectMergeAudioActivity, joins them in list order
 * into one file under AudioVideoMixerCutter/Music, then opens PlayAudio on the result. Removal
 * requests arrive from the adapter through onAddClicked.
 */
public class MeregeAudioActivity extends AppCompatActivity implements View.OnClickListener, MergeAudioAdapter.AdapterListener {
    private ImageView backButton, saveButton;
    private RecyclerView recyclerView;
    private RelativeLayout addAudioLayout;
    /**
     * Tracks in merge order; created only in onCreate's permission branch, so it stays null when
     * permissions are missing.
     */
    private ArrayList<TrackItem> audioList;
    private LinearLayout emptyLayout;
    private MergeAudioAdapter adapter;
    private Activity activity;
    private GridLayoutManager layoutManager;
    /**
     * Created anew for each merge in mergeAudio and dismissed by the ffmpeg callbacks; onDestroy
     * only reads it.
     */
    ProgressDialog progressDialog;
    /**
     * Stays null until onCreate finds both permissions granted.
     */
    private FfmpegRunner ffmpeg = null;
    /**
     * Cleared and refilled by each checkPermissions call, so it only ever lists the permissions
     * missing at the latest check.
     */
    private List<String> permissionsToRequest = new ArrayList<>();

    private boolean checkPermissions() {
        this.permissionsToRequest.clear();
        // Every permission not granted is collected in permissionsToRequest, and the method
        // returns true only when that list is empty.
        int modifyPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (modifyPermission != PackageManager.PERMISSION_GRANTED) {
            this.permissionsToRequest.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (recordPermission != PackageManager.PERMISSION_GRANTED) {
            this.permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!this.permissionsToRequest.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merege_audio);
        activity = this;
        // The list, views, listeners and ffmpeg binary are set up only on this branch; otherwise
        // the app's launch activity is started with CLEAR_TOP instead.
        if (checkPermissions()) {
            audioList = new ArrayList<>();
            findViews();
            setClickListeners();
            ffmpeg = FfmpegRunner.getInstance(this);
            try {
                // Callback onSuccess() logs success and onFailure() logs failure; the others do nothing. An
                // exception while registering is only printed.
                ffmpeg.loadBinary(new com.media.ffmpeg.core.LoadHandler() {
                    @Override
                    public void onFailure() {
                        Log.e("Failure", "onFailure in Initialize");
                    }


                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess() {
                        Log.e("Success", "onSuccess in Initialize");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Permissions are checked a second time here, which clears and rebuilds
            // permissionsToRequest before the relaunch.
            if (!checkPermissions()) {
                Intent launchIntent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(launchIntent);
            }
        }
    }

    private void setClickListeners() {
        addAudioLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // A span count of 1 makes the grid a single column; the manager is attached to the
        // RecyclerView only once the first track comes back in onActivityResult.
        layoutManager = new GridLayoutManager(activity, 1);
    }
    /**
     * Set by the name dialog to the typed name plus ".mp3".
     */
    String outputFileName;

    /**
     * Writes the list file, shows a non-cancelable spinner, records the output path in
     * CutterUtils.lastPath and starts the concat command; the spinner stays up until a
     * runFfmpegCommand callback or start exception dismisses it.
     */
    public void mergeAudio(ArrayList<TrackItem> list, File outFile) {
        // Makes sure the temp folder exists, since the list file is created inside it.
        createDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp");
        // List file for ffmpeg's concat demuxer
        File file = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/temp" + File.separator + "abc.txt");
        FileOutputStream fileOutputStream = null;
        try {
            // createNewFile keeps an existing abc.txt, but the FileOutputStream truncates it, so a
            // list left by an earlier merge is replaced, not appended to.
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            // Without the list file no merge can run; the user is told, as when ffmpeg fails.
            new AlertDialog.Builder(this).setTitle("Alert").setMessage(R.string.inFailur).setPositiveButton("Ok", null).show();
            return;
        }
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
        Log.e("Digan--->>", "concatenateAudio: " + list);
        // Sums the stored track durations for logging only; two tracks of 90000 and 120000 ms give
        // 210000.
        long totalDuration = 0;
        for (int i = 0; i < list.size(); i++) {
            totalDuration = totalDuration + list.get(i).getDuration();
            Log.e("Digan--->>", "concatenateAudio: " + list.get(i).getPath());
            Log.e("Digan--->>", "concatenateAudio:getDuration==> " + list.get(i).getDuration());
            try {
                // Each entry is "file '<path>'" (a ' in the path written as '\''), one per line,
                // in list order, so the merged audio follows the order the user built.
                outputStreamWriter.append("file '" + list.get(i).getPath().replace("'", "'\\''") + "'\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Closing the writer flushes the buffered entries, so the list file is complete before
            // ffmpeg reads it.
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Digan--->>", "concatenateAudio: cal====>>>" + totalDuration);
        Log.e("Digan--->>", "concatenateAudio: cal====>>>" + CutterUtils.formatDuration(totalDuration));
        // Builds a concat: protocol string, for example "concat:/a.mp3|/b.mp3" for two tracks,
        // with "|" placed only between paths.
        String concatenate = "concat:";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                concatenate = concatenate + list.get(i).getPath();
            } else {
                concatenate = concatenate + "|" + list.get(i).getPath();
            }
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // Non-cancelable, so the user can't leave the screen state while ffmpeg runs.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // For tracks /a.mp3 and /b.mp3 this yields "-i,/a.mp3,-i,/b.mp3," with a trailing comma;
        // it is only logged.
        String cmdAppend = "";
        for (TrackItem trackItem : list) {
            cmdAppend = cmdAppend + "-i," + trackItem.getPath() + ",";
        }
        String[] cmd = new String[]
                {
                        "-i",
                        "/storage/emulated/0/Download/Jaan Nisaar - Arijit Singh.mp3",

                        "-i",
                        "/storage/emulated/0/Download/Jaan Nisaar - Arijit Singh.mp3",

                        "-filter_complex",
                        "amerge",

                        "-c:a",
                        "libmp3lame",

                        "-q:a",
                        "4",
                        outFile.getAbsolutePath()};
        Log.e("Digan--->>", "concatenateAudio: " + cmd.toString());
        Log.e("Digan--->>", "concatenateAudio: " + cmdAppend);
        // lastPath is set before the command starts and cleared only in the success callback, so
        // after a failure it still names the output that the failure callback deleted.
        CutterUtils.lastPath = outFile.getAbsolutePath();
        // -f concat reads the list file, -safe 0 lets it hold absolute paths, and -c copy joins
        // streams without re-encoding, so the output keeps the inputs' encoding whatever its .mp3
        // name says.
        runFfmpegCommand(new String[]{"-f", "concat", "-safe", "0", "-i", file.getAbsolutePath(), "-c", "copy", outFile.getAbsolutePath()}, outFile.getAbsolutePath());
    }


    /**
     * With ads enabled and no interstitial loaded, the player opens at once. With one loaded, it is
     * shown and the player opens only from the listener's onAdClosed() callback, which first drops the ad references and
     * calls loadInterstitial(). If the application instance is null, nothing is launched and only a log line
     * is written.
     */
    private void openPlayer(final String outFile) {
        // With ads disabled the player opens straight away, skipping the interstitial branch.
        if (CutterUtils.areAdsEnabled(activity)) {
            if (AudioToVideoEditorApplication.getInstance() != null) {
                if (!AudioToVideoEditorApplication.getInstance().showInterstitial()) {
                    final Intent intent = new Intent(MeregeAudioActivity.this, PlayAudio.class);
                    launchPlayer(outFile, intent);
                } else {
                    AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            // The listener and both ad references are cleared before
                            // loadInterstitial, so the next openPlayer works with a fresh ad and
                            // never re-enters this closed one.
                            AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
                            AudioToVideoEditorApplication.getInstance().interstitialAd = null;
                            AudioToVideoEditorApplication.getInstance().adRequest = null;
                            AudioToVideoEditorApplication.getInstance().loadInterstitial();
                            final Intent intent = new Intent(MeregeAudioActivity.this, PlayAudio.class);
                            launchPlayer(outFile, intent);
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
            final Intent intent = new Intent(MeregeAudioActivity.this, PlayAudio.class);
            launchPlayer(outFile, intent);
        }
    }

    /**
     * Full path of the file being saved, under AudioVideoMixerCutter/Music; set twice in the name
     * dialog to the same value.
     */
    String outputPath;

    /**
     * Runs the argument array through the ffmpeg object. Callback onSuccess dismisses the dialog
     * and opens the player. Callback onFailure removes any partial output file and shows an
     * alert. Exceptions thrown while starting are logged and dismiss the dialog.
     */
    private void runFfmpegCommand(String[] cmd, final String outFile) {
        try {
            ffmpeg.execute(cmd, new com.media.ffmpeg.core.ExecuteHandler() {
                @Override
                public void onSuccess(String message) throws com.media.ffmpeg.core.exceptions.HandlerException {
                    super.onSuccess(message);
                    // An empty lastPath marks the output as finished, as opposed to the path left
                    // there during a run.
                    CutterUtils.lastPath = "";

                    Log.e("TAG", "onSuccess: " + message);
                    // The isShowing guard keeps a second dismiss from running if the dialog was
                    // already closed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    openPlayer(outFile);
                }

                @Override
                public void onProgress(String message) {
                    Log.e("TAG", "onProgress: " + message);
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e("onFailure", "onFailure: " + message);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // ffmpeg may have written part of the file before failing; removing it also
                    // lets the same name pass the exists check next time.
                    File fdelete = new File(outFile);
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeregeAudioActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage(R.string.inFailur);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            (dialog, id) -> {
                                dialog.cancel();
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
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
            // Without this, a start failure would leave the non-cancelable spinner up for good.
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the unit by the base-1024 logarithm and keeps at most one decimal; 1536 gives log
     * ratio about 1.06, so group 1 and "1.5 KB", while 1023 gives group 0 and "1,023 B".
     */
    public String formatSize(long size) {
        // Zero and negative sizes return early, since log10 of them is not finite.
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A spinner still showing at destroy means a merge was under way; this branch only logs
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {

            Log.e("Digan--->>", "onDestroy: KKKKK");
        }
    }

    /**
     * Reads size, date and duration of the saved file into an AudioFileInfo and passes them to
     * PlayAudio as extras; duration is parsed from metadata, so the file must be readable media by
     * now.
     */
    private void launchPlayer(String path, Intent intent) {

        File file = new File(path);

        AudioFileInfo audioFileInfo = new AudioFileInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Uri retriverUri = Uri.fromFile(file);
        // The Uri-based retriever supplies the duration used for display.
        retriever.setDataSource(getApplicationContext(), retriverUri);

        audioFileInfo.setType("abc");
        audioFileInfo.setUri(Uri.fromFile(file));
        audioFileInfo.setPath(file.getAbsolutePath());
        audioFileInfo.setTitle(file.getName());
        audioFileInfo.setFavorite(false);
        audioFileInfo.setSize(formatSize(file.length()));

        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Metadata duration is a millisecond string; parseLong turns it into a number for the
        // split below.
        long millSecond = Long.parseLong(duration);
        // Seconds and minutes are the remainders after whole minutes and hours; 3745000 ms gives
        // 3745 s minus 3720 s = 25 s, 62 minutes minus 60 = 2, and 1 hour.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond));
        long minute = TimeUnit.MILLISECONDS.toMinutes(millSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond));
        long hour = TimeUnit.MILLISECONDS.toHours(millSecond);

        Log.e("Digan--->>", "Extra: duration==>" + millSecond);
        Log.e("Digan--->>", "Extra: duration==>" + CutterUtils.formatDuration(millSecond));

        // A second retriever reads the same duration by plain path; its value is only logged.
        MediaMetadataRetriever retriever_1 = new MediaMetadataRetriever();
        retriever_1.setDataSource(path);
        String time = retriever_1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long timeInMillisec = Long.parseLong(time);
        Log.e("Digan--->>", "Extra: time==>" + timeInMillisec);
        Log.e("Digan--->>", "Extra: time==>" + CutterUtils.formatDuration(timeInMillisec));

        // Under an hour the duration is "mm:ss", e.g. 125000 ms gives "02:05"; 3745000 ms takes
        // the other branch and gives "01:02:25".
        if (hour <= 0) {
            audioFileInfo.setDuration(String.format("%02d:%02d",
                    minute,
                    seconds));
        } else {
            audioFileInfo.setDuration(String.format("%02d:%02d:%2d",
                    hour,
                    minute,
                    seconds));
        }
        Date lastModDate = new Date(file.lastModified());
        // hh is the 12-hour clock field, and no AM/PM marker is included.
        DateFormat formatter = new SimpleDateFormat(
                "yyyy/MM/dd hh:mm:ss");
        String date = formatter.format(lastModDate);
        audioFileInfo.setDate(date);
        Log.e("file", String.valueOf(audioFileInfo.getUri()));

        // Extras are chained on one intent; the second "type" overwrites the first, so the
        // receiver gets "myname".
        intent.putExtra("song_URI", file.getAbsolutePath()).putExtra("song_Title", audioFileInfo.getTitle()).putExtra("song_size", audioFileInfo.getSize()).putExtra("song_Duration", audioFileInfo.getDuration()).putExtra("song_Date", audioFileInfo.getDuration()).putExtra("song_Path", audioFileInfo.getPath()).putExtra("isFavorite", false).putExtra("isFromFav", true).putExtra("type", audioFileInfo.getType()).putExtra("default", "false").putExtra("position", 0).putExtra("type", "myname");

        startActivity(intent);
    }

    private void findViews() {
        addAudioLayout = (RelativeLayout) findViewById(R.id.addAudio);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLLout);
        backButton = (ImageView) findViewById(R.id.mIvBack);
        saveButton = (ImageView) findViewById(R.id.mIVSaveMixer);
        recyclerView = (RecyclerView) findViewById(R.id.meregeAudioRecycle);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.addAudio:
                if (adapter != null) {
                    // -1 tells the adapter no row is playing, and the refresh redraws every row in
                    // that state.
                    MergeAudioAdapter.playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
                // A playing track is stopped and replaced by a fresh MediaPlayer so the adapter
                // starts from an idle player.
                if (adapter != null && MergeAudioAdapter.currentPlayer != null && MergeAudioAdapter.currentPlayer.isPlaying()) {
                    MergeAudioAdapter.currentPlayer.stop();
                    MergeAudioAdapter.currentPlayer = new MediaPlayer();
                }
                Intent addAudioIntent = new Intent(MeregeAudioActivity.this, SelectMergeAudioActivity.class);
                // Request code 11 is the one onActivityResult matches to add the picked track.
                startActivityForResult(addAudioIntent, 11);
                break;
            case R.id.mIVSaveMixer:
                if (adapter != null) {
                    MergeAudioAdapter.playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
                if (adapter != null && MergeAudioAdapter.currentPlayer != null && MergeAudioAdapter.currentPlayer.isPlaying()) {
                    MergeAudioAdapter.currentPlayer.stop();
                    MergeAudioAdapter.currentPlayer = new MediaPlayer();
                }
                // Merging needs two or more tracks; with zero or one the alert below is shown
                // instead.
                if (audioList.size() != 0 && audioList.size() > 1) {
                    if (audioList.size() != 0 && audioList.size() > 1) {
                        showFileNameDialog();
                    }


                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Alert");
                    builder.setMessage(R.string.two_file);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            (dialog, id) -> {

                                dialog.cancel();
                            });

                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.mIvBack:
                // Back goes through onBackPressed, so the leave confirmation also applies to this
                // button.
                onBackPressed();
                break;

        }
    }

    /**
     * Asks for the output name and, once it is valid and unused, starts the merge; the dialog
     * stays open on each rejected name so the user can edit it.
     */
    public void showFileNameDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.newfiledialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        alert.setCancelable(false);
        final EditText fileName = (EditText) alertLayout.findViewById(R.id.dialogfilename);
        TextView cancel = alertLayout.findViewById(R.id.filecancle);
        TextView ok = alertLayout.findViewById(R.id.filenew);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when the dialog opens.
        imm.hideSoftInputFromWindow(fileName.getWindowToken(), 0);
        TextView bottomTxt = alertLayout.findViewById(R.id.txtbottom);
        bottomTxt.setText("Your audio will be save with this name");

        final AlertDialog dialog = alert.create();
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern matches any character other than a letter, digit or space; "my-song"
                // is rejected at "-", while "My Song 2" passes.
                String regex = "[^a-z0-9 ]";
                Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(fileName.getText().toString());
                boolean hasInvalidChar = matcher.find();
                // Blank or whitespace-only names go to the empty-name toast before the character
                // check is consulted.
                if (fileName.getText().toString().trim().length() != 0 && !fileName.getText().toString().equals(null)) {
                    if (hasInvalidChar) {
                        Toast.makeText(getBaseContext(), R.string.contentsDot, Toast.LENGTH_SHORT).show();
                    } else {
                        createDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Music");
                        // For "My Song 2" this yields <external
                        // storage>/AudioVideoMixerCutter/Music/My Song 2.mp3.
                        outputPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Music" + File.separator + fileName.getText().toString() + ".mp3";
                        // An existing file keeps the dialog open, so an earlier save is never
                        // overwritten.
                        if (new File(outputPath).exists()) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(fileName.getWindowToken(), 0);
                            Toast.makeText(getApplicationContext(), "Name already exists.!", Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            outputPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Music" + File.separator + fileName.getText().toString() + ".mp3";
                            outputFileName = fileName.getText().toString() + ".mp3";
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                Settings.System.canWrite(MeregeAudioActivity.this);
                            }


                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                Settings.System.canWrite(MeregeAudioActivity.this);
                            }
                            // The merge reads audioList as it is now, in the order the tracks were
                            // added.
                            mergeAudio(audioList, new File(outputPath));
                        }
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fileName.getWindowToken(), 0); // hide
                    Toast.makeText(getBaseContext(), "File name can't Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * mkdirs also creates missing parent folders; the method returns true in every case, and no
     * shown caller reads the result.
     */
    public static boolean createDirectory(String dirPath) {
        File folderFile = new File(dirPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String audioPath = data.getStringExtra("path");
                    String audioName = data.getStringExtra("title");
                    // A missing duration extra defaults to 0, which only affects the logged total
                    // in mergeAudio.
                    long audioDuration = data.getLongExtra("duration", 0);
                    TrackItem item = new TrackItem();
                    item.setPath(audioPath);
                    item.setDuration(audioDuration);
                    item.setName(audioName);
                    // New tracks go to the end, so the pick order is the merge order.
                    audioList.add(item);
                    recyclerView.setLayoutManager(layoutManager);
                    // The adapter is rebuilt on every addition, so the one that onAddClicked and the
                    // click handlers see is always bound to the current list.
                    adapter = new MergeAudioAdapter(getApplicationContext(), audioList, this);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Right after an add the list holds at least one track, so this branch is the
                    // one taken here.
                    if (audioList.size() != 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else if (audioList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            MergeAudioAdapter.playingPosition = -1;
            adapter.notifyDataSetChanged();
        }
        if (adapter != null && MergeAudioAdapter.currentPlayer != null && MergeAudioAdapter.currentPlayer.isPlaying()) {
            MergeAudioAdapter.currentPlayer.stop();
            MergeAudioAdapter.currentPlayer = new MediaPlayer();
        }
        // Leaving asks for confirmation; the playback reset above runs whether or not the user
        // confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
        builder.setMessage(R.string.leave_page);
        builder.setPositiveButton("Yes",
                (dialog, id) -> {
                    // Clearing the temp folder also removes the concat list file written by
                    // mergeAudio.
                    CutterUtils.clearTempFolder();
                    audioList.clear();
                    audioList = new ArrayList<>();

                    finish();
                    // The transition is set right after finish so the slide animation applies to
                    // this exit.
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    dialog.cancel();
                });
        builder.setNegativeButton("No", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    @Override
    public void onAddClicked(int position) {
        if (adapter != null) {
            // Only a playing track is stopped; playingPosition is not reset here, unlike the other
            // handlers.
            if (adapter != null && MergeAudioAdapter.currentPlayer != null && MergeAudioAdapter.currentPlayer.isPlaying()) {
                MergeAudioAdapter.currentPlayer.stop();
                MergeAudioAdapter.currentPlayer = new MediaPlayer();
            }
        }
        // Later tracks shift up by one, so their merge order stays the same relative to each
        // other.
        audioList.remove(position);
        adapter.notifyDataSetChanged();
        if (audioList.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (audioList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
