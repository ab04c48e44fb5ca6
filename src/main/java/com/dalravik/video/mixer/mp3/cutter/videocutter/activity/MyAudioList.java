/*
 * Lists non-empty audio files from AudioVideoMixerCutter/Music on external storage, newest first.
 * On Android M and later it first checks the read-storage permission and closes the screen if the
 * permission is refused. LoadAudioTask scans the folder and builds one MyAlbumItem per file (size,
 * duration, date) on a background thread. Its onPostExecute then binds them to AudioListAdapter on
 * the main thread. Back navigation clears selectedPositions first if it is non-empty and leaves
 * only when it is empty.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.AudioListAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyAudioList extends AppCompatActivity {
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to restart
     * loading.
     */
    final int permissionRequestCode = 100;
    RecyclerView recyclerView;
    String deleteText, openText, shareText, detailsText;
    String folderName;
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    String pendingPath = null;
    /**
     * Filled only by doInBackground; albumItems is then read by onPostExecute, which runs after
     * the background work has finished.
     */
    private ArrayList<File> audioFiles = new ArrayList<>();
    private ArrayList<MyAlbumItem> albumItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos_my);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.Audio));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.album_wise_images_gridview);
        openText = getResources().getString(R.string.Open);
        shareText = getResources().getString(R.string.Share);
        detailsText = getResources().getString(R.string.Deteils);
        deleteText = getResources().getString(R.string.delete);


        folderName = "AudioVideoMixerCutter";

        // Below Android M, storage permission is granted at install time, so loading starts right
        // away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MyAudioList.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(MyAudioList.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                } else {
                    ActivityCompat.requestPermissions(MyAudioList.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            } else {
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // An empty grantResults means the request was interrupted, and it is handled like
                // a denial by closing the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An empty selection means a plain exit; otherwise the first back only clears the
        // selection and rebuilds the menu.
        if (selectedPositions.size() == 0) {
            finish();
            super.onBackPressed();
        } else {
            selectedPositions.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.android_action_bar_spinner_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow goes through onBackPressed so it follows the same
        // clear-selection-first rule.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadAudioTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MyAudioList.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("doInBackground", "In doInBackground");
            File storageDir = Environment.getExternalStorageDirectory();
            File file = new File(storageDir.getAbsolutePath() + "/AudioVideoMixerCutter/Music/");
            Log.e("videoDir_path", file.getAbsolutePath());
            // mkdir creates only the last directory level; if AudioVideoMixerCutter does not
            // exist, it fails and the exists check below skips the scan, leaving an empty list.
            if (!file.exists()) {
                file.mkdir();
            }
            if (file.exists()) {
                Log.e("videoDir_not_exists", "Video Directory is exists");
                if (file.isDirectory()) {
                    // FileFileFilter.FILE keeps regular files only, so subdirectories are never
                    // listed or sorted.
                    File[] tempFileList = file.listFiles((FileFilter) org.apache.commons.io.filefilter.FileFileFilter.FILE);
                    // Sorting by last-modified time in reverse puts the newest files first, which
                    // is the order the list shows.
                    Arrays.sort(tempFileList, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    for (int i = 0; i < tempFileList.length; i++) {
                        String filePath = tempFileList[i].getAbsolutePath();
                        Log.e("videoDir_not_exists", "Video Directory is exists" + filePath);
                        if (MediaUtils.isAudioFile(MyAudioList.this, filePath)) {
                            Log.e("GlobalFile", "Video Directory is exists" + filePath);
                            // Zero-length files are skipped, even if MediaUtils classifies them as
                            // audio.
                            if (tempFileList[i].length() > 0) {
                                Log.e("tempFileList", "Video Directory is exists" + filePath);
                                audioFiles.add(tempFileList[i]);
                            }
                        }
                    }
                }

            }
            if (audioFiles.size() > 0) {
                System.gc();
                for (int position = 0; position < audioFiles.size(); position++) {
                    String filePath = audioFiles.get(position).getAbsolutePath();
                    Log.e("filePath", "doInBackground:filePathfilePath " + filePath);
                    File audioFile = new File(filePath);


                    Map<String, String> metadata = MediaUtils.getMetadata(MyAudioList.this, Uri.fromFile(audioFile));


                    MyAlbumItem myAlbumItem = new MyAlbumItem();
                    myAlbumItem.setUri(Uri.fromFile(audioFile));


                    myAlbumItem.setFilePath(filePath);
                    myAlbumItem.setThumbnail(ThumbnailUtils.createVideoThumbnail(audioFiles.get(position).getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND));
                    myAlbumItem.setName(audioFile.getName());
                    myAlbumItem.setSelected(false);
                    myAlbumItem.setSize(formatSize(audioFile.length()));

                    long millSeconds = 0;
                    // When the metadata has no "Duration" entry, millSeconds stays 0 and the item
                    // shows "00:00".
                    if (metadata.get("Duration") != null) {
                        millSeconds = Long.parseLong(metadata.get("Duration"));
                    }

                    // Splits milliseconds into clock parts. For example, 3,725,000 ms gives 3725 s
                    // minus 3720 s = 5 seconds, 62 minus 60 = 2 minutes, and 1 hour, shown as
                    // "01:02:05". A value of 125,000 ms has no hours and shows "02:05".
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSeconds));
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSeconds));
                    long hours = TimeUnit.MILLISECONDS.toHours(millSeconds);

                    if (hours <= 0) {
                        myAlbumItem.setDuration(String.format("%02d:%02d", minutes, seconds));
                    } else {
                        myAlbumItem.setDuration(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    }


                    Date lastModDate = new Date(audioFile.lastModified());

                    // The pattern uses the device's default locale, so month names follow the
                    // system language.
                    DateFormat formatter = new SimpleDateFormat("MMM d, y  hh:mm:ss");

                    myAlbumItem.setDate(formatter.format(lastModDate));


                    albumItems.add(myAlbumItem);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.e("onPostExecute", "In onPostExecute");
            try {
                GridLayoutManager layoutManager = new GridLayoutManager(MyAudioList.this, 1);
                recyclerView.setLayoutManager(layoutManager);

                AudioListAdapter adapter = new AudioListAdapter(MyAudioList.this, albumItems);
                recyclerView.setAdapter(adapter);

            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }

        /**
         * Picks the unit as the integer part of log base 1024 of the size, then divides by 1024 to
         * that power. For example, 1,572,864 bytes gives 2.06, so index 2, and 1,572,864 /
         * 1,048,576 = 1.5, shown as "1.5 MB"; 1023 bytes gives index 0, shown as "1,023 B". Sizes
         * of 1024^5 bytes or more give index 5, which is past the end of units.
         */
        public String formatSize(long size) {
            if (size <= 0) {
                return "0 B";
            }

            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
            Double fileSizeDoub = Math.pow(1024, digitGroups);
            String formattedSize = decimalFormat.format(size / fileSizeDoub);

            return formattedSize + " " + units[digitGroups];
        }
    }

}
