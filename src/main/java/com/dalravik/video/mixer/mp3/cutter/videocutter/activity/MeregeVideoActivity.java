/*
 * Keeps an ordered list of video clips and merges them into one mp4 with ffmpeg. Picked clips are
 * shown in a one-column RecyclerView, where each can be played in a dialog or removed. Saving
 * needs at least two clips and a valid, unused file name. The merge command runs asynchronously
 * and then opens the result, through an interstitial when ads are on. The list, views, adapter and
 * activity references are static, so the static addItem can only work after onCreate has run with
 * CutterUtils.restartApp returning true. Confirmed back navigation empties the list.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.VideoListAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.ThumbItem;
import com.google.android.gms.ads.AdListener;
import com.media.ffmpeg.core.ExecuteHandler;
import com.media.ffmpeg.core.FfmpegRunner;
import com.media.ffmpeg.core.LoadHandler;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeregeVideoActivity extends AppCompatActivity implements View.OnClickListener, VideoListAdapter.VideoActionListener {

    public static String keyPath = "path";
    public static String keyTitle = "title";
    public static String keyThumb = "thumb";
    public static String keyDuration = "Duration";
    /**
     * Static handles shared with addItem; onCreate, findViews and setupListeners overwrite them,
     * so they always point at the most recently created screen.
     */
    private static MeregeVideoActivity instance;
    private static Activity activity;
    private static RecyclerView recyclerView;
    /**
     * Ordered clips to merge; the order here becomes the concat order in mergeVideos, and it is
     * null until onCreate creates it.
     */
    private static ArrayList<ThumbItem> mergeItems;
    private static LinearLayout emptyLayout;
    private static GridLayoutManager layoutManager;
    private static VideoListAdapter adapter;
    ProgressDialog progressDialog;
    String outputName;
    String outputPath;
    /**
     * Stays null until onCreate passes the restartApp check, and executeCommand needs it set.
     */
    private FfmpegRunner ffmpeg = null;
    private RelativeLayout addAudioLayout;
    private ImageView backButton, saveButton;

    /**
     * Returns the same static list object (raw type), which onBackPressed clears so the adapter
     * holding that reference sees it empty.
     */
    static ArrayList getMergeItems() {
        return mergeItems;
    }

    /**
     * Closes the gallery and album screens through their static activity fields if they are open.
     * It then appends the clip and rebuilds the adapter with the layout manager made in
     * setupListeners, so it throws if mergeItems, recyclerView or layoutManager are still null.
     */
    public static void addItem(String path, String title, Bitmap bitmap,
                               long duration) {
        if (AddAudioToVideoGallary.activity != null) {
            AddAudioToVideoGallary.activity.finish();
        }
        if (AddAudioToVideoAlbumWiseVideos.activity != null) {
            AddAudioToVideoAlbumWiseVideos.activity.finish();
        }
        ThumbItem item = new ThumbItem();
        // The title field carries the path: mergeVideos and VideoListAdapter read it from there.
        item.setTitle(path);
        item.setPath(title);
        item.setDuration(duration);
        item.setThumbnail(bitmap);
        mergeItems.add(item);
        recyclerView.setLayoutManager(layoutManager);
        // A fresh adapter is made on every add; passing instance as the listener routes remove and
        // select taps back to onRemoveClicked and onVideoSelected.
        adapter = new VideoListAdapter(activity, mergeItems, instance);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (mergeItems.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (mergeItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The position is the adapter index of the tapped row, and removing it shifts later clips up
     * one place in the merge order. For example, removing index 0 from a one-clip list leaves size
     * 0, which shows emptyLayout and hides the list.
     */
    @Override
    public void onRemoveClicked(int position) {
        mergeItems.remove(position);
        adapter.notifyDataSetChanged();

        if (mergeItems.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (mergeItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the clip in a cancelable dialog, with the thumbnail bitmap shown as the player's
     * poster image.
     */
    @Override
    public void onVideoSelected(Bitmap bitmap, final String videoUrl) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.play_video, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(true);

        final JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) layout.findViewById(R.id.videoplayer);
        final AlertDialog dialog = builder.create();
        videoPlayer.setUp(videoUrl, 0, "");
        videoPlayer.thumbImageView.setImageBitmap(bitmap);
        // Clicking the start button programmatically makes playback begin as soon as the dialog
        // opens, with no tap needed.
        videoPlayer.startButton.performClick();
        dialog.show();
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        videoPlayer.fullscreenButton.setClickable(false);
        // Cancelling the dialog (back or outside tap) releases every player, so audio does not
        // keep playing after the dialog closes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                JCVideoPlayerStandard.releaseAllVideos();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merege_video);
        // activity is assigned before the restartApp check, so it points to this screen even when
        // the rest of the setup is skipped.
        activity = this;

        if (CutterUtils.restartApp(activity)) {
        // A new list per creation drops any clips held from an earlier instance of this screen.
        mergeItems = new ArrayList<>();
        instance = this;
        findViews();
        setupListeners();
        ffmpeg = FfmpegRunner.getInstance(this);
        try {
            // The load callbacks only log, so the screen opens whether or not the ffmpeg binary
            // loaded.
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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        }
    }

    private void setupListeners() {
        addAudioLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The single-column grid made here is the manager that addItem attaches each time it runs.
        layoutManager = new GridLayoutManager(activity, 1);
    }

    /**
     * Builds an ffmpeg argument array with one -i per clip, a filter graph, and x264 output
     * settings, then shows a blocking spinner and hands off to executeCommand. Each input must
     * have an audio stream, because the graph references [i:a] for every clip; otherwise the
     * command fails.
     */
    public void mergeVideos(ArrayList<ThumbItem> mergeItems, File outputFile) {
        List<String> command = new ArrayList<>();
        // -y lets ffmpeg overwrite the output file without prompting.
        command.add("-y");

        for (int i = 0; i < mergeItems.size(); i++) {
            command.add("-i");
            // getTitle returns the file path here, as set in addItem.
            command.add(mergeItems.get(i).getTitle());
        }

        command.add("-filter_complex");

        // scale every input to the same size, then concatenate all video and audio streams
        StringBuilder filterComplex = new StringBuilder();
        for (int i = 0; i < mergeItems.size(); i++) {
            filterComplex.append("[").append(i).append(":").append("v]scale=").append("800x600,setsar=1[v").append(i).append("];");
        }

        for (int i = 0; i < mergeItems.size(); i++) {
            filterComplex.append("[v" + i + "][" + i + ":a]");
        }

        // For two clips the full graph is
        // "[0:v]scale=800x600,setsar=1[v0];[1:v]scale=800x600,setsar=1[v1];[v0][0:a][v1][1:a]
        // concat=n=2:v=1:a=1". The concat filter needs equal frame size and sample aspect ratio on
        // every segment, which the scale and setsar steps supply.
        filterComplex.append(" concat=n=" + mergeItems.size() + ":v=1:a=1");
        command.add(filterComplex.toString());

        // The output is fixed at 800x600 and encoded as H.264; CRF 27 sets the quality level, and
        // the ultrafast preset favours encoding speed over file size.
        command.add("-s");
        command.add("800x600");

        command.add("-vcodec");
        command.add("libx264");

        command.add("-crf");
        command.add("27");

        command.add("-preset");
        command.add("ultrafast");

        command.add(outputFile.getAbsolutePath());
        StringBuilder comm2 = new StringBuilder();
        for (String com : command) {
            comm2.append(com).append(" ");
        }
        // The dialog cannot be cancelled and is dismissed only by the success or failure callback
        // in executeCommand.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        executeCommand(command.toArray(new String[command.size()]), outputFile.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.e("Orlen--->>", "onDestroy: KKKKK");
        }
    }

    private void openPreview(final String filePath) {


        // The preview opens directly when ads are off or no interstitial is loaded. Otherwise the
        // interstitial is shown and the preview opens from the listener's onAdClosed callback. If
        // the application instance is null, nothing opens.
        if (CutterUtils.areAdsEnabled(activity)) {
            if (AudioToVideoEditorApplication.getInstance() != null) {
                if (!AudioToVideoEditorApplication.getInstance().showInterstitial()) {
                    // The intent is built from the application context, which is not an activity,
                    // so FLAG_ACTIVITY_NEW_TASK is required to start the preview screen.
                    Intent intent = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("flag", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    AudioToVideoEditorApplication.getInstance().interstitialAd.
                            setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    // The listener is detached and the ad and request are dropped
                                    // before loadInterstitial runs, so the next preview requests
                                    // a new interstitial.
                                    AudioToVideoEditorApplication.getInstance().interstitialAd.setAdListener(null);
                                    AudioToVideoEditorApplication.getInstance().interstitialAd = null;
                                    AudioToVideoEditorApplication.getInstance().adRequest = null;
                                    AudioToVideoEditorApplication.getInstance().loadInterstitial();
                                    Intent intent = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
                                    intent.putExtra("filePath", filePath);
                                    intent.putExtra("flag", false);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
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
            } else Log.e("Load", "Load Error");
        } else {
            Intent intent = new Intent(getApplicationContext(), VideoPreviewActivityNew.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("flag", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Runs the command through the ffmpeg runner with a handler whose callbacks arrive after
     * execute returns. outputPath is captured so success can preview the file and failure can
     * delete it. Exceptions thrown by execute itself are only logged.
     */
    private void executeCommand(String[] command, final String outputPath) {
        try {
            ffmpeg.execute(command, new ExecuteHandler() {
                @Override
                public void onSuccess(String message) throws com.media.ffmpeg.core.exceptions.HandlerException {
                    super.onSuccess(message);
                    CutterUtils.lastPath = "";
                    Log.e("TAG", "onSuccess: " + message);
                    // The isShowing check avoids dismissing a dialog that is no longer shown.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    openPreview(outputPath);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onProgress(String s) {
                    Log.e("TAG", "onProgress: " + s);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Deleting a partial output matters because showFileNameDialog rejects any
                    // name whose file already exists, so a leftover file would block retrying with
                    // the same name.
                    File outputFile = new File(outputPath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MeregeVideoActivity.this);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setMessage(R.string.inFailur);
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show alert
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", "Exception in Video Fast Service" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void findViews() {
        addAudioLayout = (RelativeLayout) findViewById(R.id.addAudio);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLLout);
        backButton = (ImageView) findViewById(R.id.mIvBack);
        saveButton = (ImageView) findViewById(R.id.mIVSaveMixer);
        recyclerView = (RecyclerView) findViewById(R.id.meregeAudioRecycle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvBack:
                onBackPressed();
                break;
            case R.id.mIVSaveMixer:
                // The condition amounts to fewer than two clips, since merging needs at least two
                // inputs.
                if (mergeItems.size() == 0 || mergeItems.size() <= 1) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setMessage(R.string.two_file);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show alert
                    alertDialog.show();
                } else {
                    if (mergeItems.size() != 0 || mergeItems.size() > 1) {
                        showFileNameDialog();
                    }
                }
                break;
            case R.id.addAudio:
                // The "isfrom_merege" extra tells the gallery screen it was opened from the merge
                // flow.
                Intent i = new Intent(this, AddAudioToVideoGallary.class);
                i.putExtra("isfrom_merege", "yes");
                startActivity(i);
                break;
        }
    }

    /**
     * Asks for an output name and checks it in this order: blank or whitespace-only is rejected,
     * then any character other than an ASCII letter, digit or space is rejected, then an existing
     * file of that name is rejected. Only then does the dialog close and the merge start. For
     * example, "My Clip 2" passes, "clip.v2" fails on the dot, and "   " fails as empty.
     */
    public void showFileNameDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.newfiledialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(false);

        final EditText text = (EditText) layout.findViewById(R.id.dialogfilename);
        TextView cancel = (TextView) layout.findViewById(R.id.filecancle);
        TextView newfileok = (TextView) layout.findViewById(R.id.filenew);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        newfileok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String filename = text.getText().toString();
                // Without UNICODE_CASE, case-insensitive matching covers ASCII only, so an
                // accented letter such as "é" counts as a special character and is rejected.
                Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(filename);
                boolean hasSpecialChar = m.find();

                if (text.getText().toString().trim().length() == 0 || text.getText().toString().equals(null)) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    Toast.makeText(MeregeVideoActivity.this.getBaseContext(), "File name can't Empty", Toast.LENGTH_SHORT).show();

                } else if (hasSpecialChar == true) {
                    Toast.makeText(getBaseContext(), R.string.contentsDot, Toast.LENGTH_SHORT).show();
                } else {
                    // createDirectory always returns true, so outputPath is always set here before
                    // the existence check reads it.
                    if (createDirectory(Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Video")) {
                        outputPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Video" + File.separator + text.getText().toString() + ".mp4";
                    }
                    File check = new File(outputPath);
                    if (check.exists()) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        Toast.makeText(getApplicationContext(), "Name already exists.!", Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        // This recomputes the same path as above; the merge writes to <external
                        // storage>/AudioVideoMixerCutter/Video/<name>.mp4.
                        outputPath = Environment.getExternalStorageDirectory() + "/AudioVideoMixerCutter/Video" + File.separator + text.getText().toString() + ".mp4";
                        outputName = text.getText().toString() + ".mp4";

                        mergeVideos(mergeItems, new File(outputPath));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * The result of mkdirs is ignored and true is returned even when the directory could not be
     * created.
     */
    public static boolean createDirectory(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /**
     * Asks for confirmation before leaving. Yes clears the shared list and replaces it, then
     * finishes with a slide animation; No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
        builder.setMessage(R.string.leave_page);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getMergeItems().clear();
                mergeItems = new ArrayList<>();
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
}
