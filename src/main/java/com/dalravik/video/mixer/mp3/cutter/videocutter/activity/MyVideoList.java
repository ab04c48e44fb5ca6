/*
 * Lists the video files in the AudioVideoMixerCutter folder at the root of external storage,
 * newest first, and opens VideoPreviewActivityNew with a file's path when its row is tapped.
 * onCreate sets up the toolbar and then starts LoadVideosTask at once if read access is already
 * available. Otherwise it asks for READ_EXTERNAL_STORAGE, and the permission result either starts
 * the task or closes the screen. The task scans and describes the files on a background thread,
 * then attaches the adapter on the UI thread. Back closes the screen only when no positions are
 * selected.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.VideoNewListAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.VideoNewListAdapter.OnVideoClickListener;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyVideoList extends AppCompatActivity implements
    View.OnClickListener, OnVideoClickListener {


  /**
   * Tags the storage permission request so onRequestPermissionsResult can ignore results for other
   * requests.
   */
  final int requestCode = 100;
  RecyclerView recyclerView;
  /**
   * folderName is set in onCreate to the folder under the external storage root that
   * LoadVideosTask scans.
   */
  String openText, shareText, detailsText, deleteText, folderName;
  String pendingPath = null;
  /**
   * While this list has entries, back clears it instead of leaving the screen.
   */
  ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
  /**
   * Both lists are filled on the background thread and read only in onPostExecute, after
   * doInBackground has finished. Neither is cleared, so a second run of the task appends every
   * file again.
   */
  private ArrayList<File> videoFiles = new ArrayList<File>();
  private List<MyAlbumItem> albumItems = new ArrayList<MyAlbumItem>();


  @Override
  public void onVideoClicked(int position, MyAlbumItem videoAlbum) {

    Intent intent = new Intent(MyVideoList.this, VideoPreviewActivityNew.class);
    intent.putExtra("filePath", videoAlbum.getFilePath());
    startActivity(intent);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album_wise_videos_my);

    Toolbar toolbar = findViewById(R.id.tool_bar);


    toolbar.setTitle(getResources().getString(R.string.Video));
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
    Bundle bundle = getIntent().getExtras();

    folderName = "AudioVideoMixerCutter";

    // Below Android M, permissions are granted at install time, so the files can be loaded right
    // away.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      final MyVideoList.LoadVideosTask loadVideosTask = new MyVideoList.LoadVideosTask();
      loadVideosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    } else if (ContextCompat
        .checkSelfPermission(MyVideoList.this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {

      // Both branches make the same request; no rationale is shown.
      if (ActivityCompat
          .shouldShowRequestPermissionRationale(MyVideoList.this,
              Manifest.permission.READ_EXTERNAL_STORAGE)) {

        ActivityCompat.requestPermissions(MyVideoList.this,
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            requestCode);
      } else {

        ActivityCompat.requestPermissions(MyVideoList.this,
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            requestCode);
      }
    } else {
      final MyVideoList.LoadVideosTask loadVideosTask = new MyVideoList.LoadVideosTask();
      loadVideosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {
    if (requestCode != this.requestCode) {
      return;
    }

    // Only the first result is checked, since one permission is requested. An empty result, as
    // when the request is interrupted, closes the screen like a denial.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

      final MyVideoList.LoadVideosTask loadVideosTask = new MyVideoList.LoadVideosTask();
      loadVideosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    } else {
      finish();
    }
  }

  /**
   * A non-cancelable progress dialog covers the screen from onPreExecute until onPostExecute
   * dismisses it.
   */
  public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      pd = new ProgressDialog(MyVideoList.this);
      pd.setCancelable(false);
      pd.setMessage("Loading..");
      pd.show();

    }

    @Override
    protected Void doInBackground(Void... unused) {
      Log.e("doInBackground", "In doInBackground");
      File internalStorage = Environment.getExternalStorageDirectory();
      File videoDir = new File(internalStorage.getAbsolutePath() + "/" + folderName + "/");
      Log.e("videoDir_path", "" + videoDir.getAbsolutePath());

      // mkdir creates only the last folder. If that fails, the exists check below skips the scan
      // and the list stays empty.
      if (!videoDir.exists()) {
        videoDir.mkdir();
      }

      if (videoDir.exists()) {
        Log.e("videoDir_not_exists", "Video Directory is exists");
        if (videoDir.isDirectory()) {
          // The filter keeps regular files only, skipping subfolders. The sort orders them by
          // last-modified time, newest first, which is the order the list shows.
          File[] videoFolderFiles = videoDir
              .listFiles((FileFilter) org.apache.commons.io.filefilter.FileFileFilter.FILE);
          Arrays.sort(videoFolderFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

          for (int i = 0; i < videoFolderFiles.length; i++) {
            String path = videoFolderFiles[i].getAbsolutePath();
            Log.e("videoDir_not_exists", "Video Directory is exists" + path);
            // A file is kept only if MediaUtils accepts it as video and it is not empty.
            if (MediaUtils.isVideoFile(MyVideoList.this, path)) {
              Log.e("GlobalFile", "Video Directory is exists" + path);
              if (videoFolderFiles[i].length() > 0) {
                Log.e("tempFileList", "Video Directory is exists" + path);
                videoFiles.add(videoFolderFiles[i]);
              }
            }
          }
        }
      }
      if (videoFiles.size() > 0) {
        System.gc();
        for (int i = 0; i < videoFiles.size(); i++) {
          long durationMillis = 0;
          MyAlbumItem item;
          String filePath = videoFiles.get(i).getAbsolutePath();
          Log.e("filePath", "doInBackground:filePathfilePath " + filePath);

          File mfile = new File(filePath);

          Map<String, String> metadata = MediaUtils.getMetadata(MyVideoList.this, Uri.fromFile(mfile));
          item = new MyAlbumItem();
          item.setUri(Uri.fromFile(mfile));
          item.setFilePath(filePath);

          // MICRO_KIND asks for the smallest thumbnail size.
          item.setThumbnail(ThumbnailUtils.createVideoThumbnail(videoFiles.get(i).getAbsolutePath(),
              MediaStore.Images.Thumbnails.MICRO_KIND));
          item.setName(mfile.getName());// file name
          item.setSelected(false);
          item.setSize(formatSize(mfile.length()));// file size

          // Without a "Duration" entry, the duration stays 0 and is shown as "00:00".
          if (metadata.get("Duration") != null) {
            durationMillis = Long.parseLong(metadata.get("Duration"));
          }
          // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5. Under an hour, 125,000 ms
          // becomes "02:05", and 3,725,000 ms becomes "01:02:05".
          long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis)
              - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
              .toMinutes(durationMillis));
          long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis)
              - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
              .toHours(durationMillis));
          long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
          if (hours <= 0) {
            item.setDuration(String.format("%02d:%02d",
                minutes,
                seconds));
          } else {
            item.setDuration(String.format(
                "%02d:%02d:%02d",
                hours, minutes,
                seconds));
          }
          Date lastModDate = new Date(mfile.lastModified());

          DateFormat formater = new SimpleDateFormat("MMM d, y  hh:mm:ss");
          item.setDate(formater.format(lastModDate));

          albumItems.add(item);
        }
      }
      return null;
    }

    /**
     * Picks the unit from the base-1024 logarithm. Example: 1,536,000 bytes gives log10 6.186 /
     * 3.010 = 2.05, so index 2 (MB); 1,536,000 / 1,048,576 = 1.46 is formatted with one decimal as
     * "1.5 MB". Sizes of zero or less return "0 B".
     */
    public String formatSize(long size) {
      if (size <= 0) return "0 B";
      final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
      int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
      return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    protected void onPostExecute(Void unused) {
      Log.e("onPostExecute", "In onPostExecute");
      try {

        // A grid with one span lays the rows out as a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(
            MyVideoList.this,
            1);
        recyclerView.setLayoutManager(mLayoutManager);
        VideoNewListAdapter videoAlbumsListAdapter = new VideoNewListAdapter(
            MyVideoList.this,
            albumItems, MyVideoList.this);
        recyclerView.setAdapter(videoAlbumsListAdapter);

        // The dialog is dismissed on success, on error and again in finally; setting pd to null
        // makes the later checks skip it, so it is dismissed only once.
        if (pd != null) {
          pd.dismiss();
          pd = null;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        Log.e("Error", "" + ex.getMessage());
        if (pd != null) {
          pd.dismiss();
          pd = null;
        }
      } finally {
        if (pd != null) {
          pd.dismiss();
          pd = null;
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // With nothing selected, the activity finishes. Otherwise back only clears the selection and
    // rebuilds the options menu.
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
  public void onClick(View view) {
    int itemSize = selectedPositions.size();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The toolbar's up arrow goes through onBackPressed, so it also clears a selection before it
    // leaves.
    if (menuItem.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Returns true without inflating any menu resource, so the menu is shown with no items.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    return true;
  }
}
