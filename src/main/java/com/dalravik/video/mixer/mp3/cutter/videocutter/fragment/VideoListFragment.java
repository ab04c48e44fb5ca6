/*
 * Shows the saved videos from the app's Video folder on external storage as a one-column
 * RecyclerView, with an empty view and a delete-all button whose alpha and enabled state follow
 * whether any videos are shown. onCreateView either binds the items already held in
 * CutterUtils.savedVideoItems or starts LoadVideosTask. That task lists the folder on a pool
 * thread, keeps non-empty files that MediaUtils accepts as video, and builds one MyAlbumItem per
 * file with a thumbnail, size, duration and date, then binds them on the UI thread. The adapter
 * calls back on a tap, which opens VideoPreviewActivityNew with the file path, and on a change,
 * which starts a new scan. Delete-all asks for confirmation, then removes the scanned files and
 * clears both shared lists.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.MediaUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.VideoPreviewActivityNew;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.SavedVideoAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnVideoActionListener so that each SavedVideoAdapter built here can be given this
 * fragment as the receiver of tap and change callbacks.
 */
public class VideoListFragment extends Fragment implements View.OnClickListener, SavedVideoAdapter.OnVideoActionListener {


    private List<String> filePaths = new ArrayList<>();
    private RecyclerView videoList;
    private LinearLayout emptyView;
    private SavedVideoAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Holds the items built by the most recent scan; the adapter created in onPostExecute is bound
     * to this list.
     */
    private List<MyAlbumItem> albumItems = new ArrayList<>();
    /**
     * Reset to false each time the view is created.
     */
    public static boolean hasLoaded = false;
    /**
     * Holds the files found by the last scan, newest first. When the view was built from the
     * shared list without a scan, it stays empty and the delete loop removes no files itself.
     */
    private ArrayList<File> videoFiles = new ArrayList<File>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_my_video, container, false);

        // The delete-all button is looked up through getActivity(), not in the inflated layout.
        deleteAllButton = (ImageView) getActivity().findViewById(R.id.iv_all_delete);
        deleteAllButton.setOnClickListener(this);

        hasLoaded = false;
        videoList = (RecyclerView) view.findViewById(R.id.rc_videos);
        emptyView = (LinearLayout) view.findViewById(R.id.txt_no_vidoe_found);

        // Reuses the shared CutterUtils.savedVideoItems when the load flag is false or the list has
        // items. The folder is rescanned only when the flag is true and the list is empty.
        if (!CutterUtils.rescanVideos || !CutterUtils.savedVideoItems.isEmpty()) {
            // Reached with an empty list only when the rescan flag is already false, so the empty
            // state is shown without scanning.
            if (CutterUtils.savedVideoItems.size() > 0) {

                emptyView.setVisibility(View.GONE);
                deleteAllButton.setAlpha(1F);
                deleteAllButton.setEnabled(true);
                videoList.setVisibility(View.VISIBLE);

                // A grid with span 1 lays items out as a single vertical column; the context comes
                // from CutterUtils.videoActivity rather than getActivity().
                layoutManager = new GridLayoutManager(CutterUtils.videoActivity, 1);
                videoList.setLayoutManager(layoutManager);
                videoList.setNestedScrollingEnabled(false);
                videoList.setHasFixedSize(true);

                // Bound to the shared list instance itself, so a later onPreExecute that replaces
                // CutterUtils.savedVideoItems leaves this adapter on the old instance until a new
                // adapter is set.
                adapter = new SavedVideoAdapter(CutterUtils.videoActivity, CutterUtils.savedVideoItems, this);
                videoList.setAdapter(adapter);

            } else {

                emptyView.setVisibility(View.VISIBLE);
                deleteAllButton.setAlpha(0.5F);
                deleteAllButton.setEnabled(false);
                videoList.setVisibility(View.GONE);

                CutterUtils.rescanVideos = false;
            }

        } else {
            // The thread-pool executor lets this scan run alongside other AsyncTasks instead of
            // waiting on the serial default. The flag is cleared right after the start, so a view
            // recreated during the scan takes the first branch.
            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            CutterUtils.rescanVideos = false;
        }

        return view;
    }

    /**
     * A view from the activity's layout, shared by onCreateView, the dialog handler and
     * LoadVideosTask; it is enabled only while videos are listed.
     */
    ImageView deleteAllButton;

    @Override
    public void onClick(View view) {
        // Only the delete-all button is handled; clicks on any other view do nothing.
        switch (view.getId()) {
            case R.id.iv_all_delete:

                // Nothing is deleted unless the user confirms with Yes.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialog);
                builder.setMessage("Are you sure want to delete all videos ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Log.e("10--->>", "onClick: " + videoFiles.size());

                        // The boolean from File.delete is ignored, so a file that cannot be
                        // removed still disappears from the lists below.
                        for (int i = 0; i < videoFiles.size(); i++) {
                            File file = new File(String.valueOf(videoFiles.get(i)));
                            file.delete();
                            videoFiles.get(i).delete();
                        }

                        videoFiles.clear();

                        if (videoFiles.size() == 0) {
                            deleteAllButton.setAlpha(0.5F);
                            deleteAllButton.setEnabled(false);
                            videoList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            deleteAllButton.setAlpha(0.5F);
                            deleteAllButton.setEnabled(false);
                        }
                        // Clearing before reassigning empties the instance that an onCreateView
                        // adapter still holds, so that adapter renders nothing after the notify.
                        CutterUtils.savedVideoFiles.clear();
                        CutterUtils.savedVideoItems.clear();
                        CutterUtils.savedVideoFiles = new ArrayList<>();
                        CutterUtils.savedVideoItems = new ArrayList<>();
                        // The list view is already hidden here; the notify refreshes whichever
                        // adapter was set last.
                        adapter.notifyDataSetChanged();
                        videoFiles.clear();
                        CutterUtils.clearVideoFolder();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();


        }
    }


    @Override
    public void onVideoClicked(int position, MyAlbumItem item) {
        // Passes the item's path as "filePath" and false as "flag"; FLAG_ACTIVITY_NEW_TASK is
        // added to the intent.
        Intent intent = new Intent(getContext(), VideoPreviewActivityNew.class);
        intent.putExtra("filePath", item.getFilePath());
        intent.putExtra("flag", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onVideosChanged(boolean state) {
        // Each change triggers a full rescan; onPostExecute then replaces the adapter rather than
        // updating the current one.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        CutterUtils.rescanVideos = false;
    }





    /**
     * An inner class so it can reach the fragment's views and lists. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs on a worker.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Not cancelable; it blocks the screen for the whole scan and is closed only in
         * onPostExecute.
         */
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("onPreExecute", "In onPreExecute" + CutterUtils.videoActivity);
            progressDialog = new ProgressDialog(CutterUtils.videoActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // Runs on the UI thread before doInBackground, so the scan fills new lists. An adapter
            // still holding the previous savedVideoItems instance keeps its old contents.
            CutterUtils.savedVideoItems = new ArrayList<MyAlbumItem>();
            CutterUtils.savedVideoFiles = new ArrayList<>();
        }

        protected Void doInBackground(Void... voids) {
            Log.e("doInBackground", "In doInBackground");
            // Cleared on the worker thread, so the files from the previous scan are dropped before
            // listing.
            videoFiles.clear();
            // a fresh list: the shown adapter keeps the old one while this thread fills it
            albumItems = new ArrayList<>();

            File folder = Environment.getExternalStorageDirectory();
            File videoDir = new File(folder.getAbsolutePath() + "/AudioVideoMixerCutter/Video/");
            Log.e("videoDir_path", videoDir.getAbsolutePath());

            // mkdir creates only the last path level. If the parent is missing it fails, the check
            // below skips the scan, and the lists stay empty.
            if (!videoDir.exists()) {
                Log.e("videoDir_not_exists", "Video Directory is not exists");
                videoDir.mkdir();
            }

            if (videoDir.exists()) {
                Log.e("videoDir_not_exists", "Video Directory is exists");
                if (videoDir.isDirectory()) {
                    // FileFileFilter.FILE keeps regular files only, so subfolders are never
                    // examined.
                    File[] listOfVideos = videoDir.listFiles((FileFilter) org.apache.commons.io.filefilter.FileFileFilter.FILE);
                    // LASTMODIFIED_REVERSE puts the most recently modified file first, which sets
                    // the display order of the items.
                    Arrays.sort(listOfVideos, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    for (int i = 0; i < listOfVideos.length; i++) {
                        String vPath = listOfVideos[i].getAbsolutePath();
                        // Zero-length files are skipped along with anything MediaUtils does not
                        // accept as video.
                        if (MediaUtils.isVideoFile(CutterUtils.videoActivity, vPath) && listOfVideos[i].length() > 0) {
                            videoFiles.add(listOfVideos[i]);
                            CutterUtils.savedVideoFiles.add(listOfVideos[i]);
                        }
                    }
                }
            }

            if (videoFiles.size() > 0) {
                System.gc();
                for (int i = 0; i < videoFiles.size(); i++) {
                    String filePath = videoFiles.get(i).getAbsolutePath();
                    Log.e("filePath", "doInBackground:filePathfilePath " + filePath);
                    File videoFile = new File(filePath);

                    long durationTimeInMillisec = 0;

                    // Only the "Duration" entry of this map is read; its value is parsed as
                    // milliseconds.
                    Map<String, String> extraData = MediaUtils.getMetadata(CutterUtils.videoActivity, Uri.fromFile(videoFile));

                    MyAlbumItem albumItem = new MyAlbumItem();
                    albumItem.setUri(Uri.fromFile(videoFile));
                    albumItem.setFilePath(filePath);
                    // MICRO_KIND asks for the smallest thumbnail; createVideoThumbnail returns
                    // null when no frame can be decoded.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFiles.get(i).getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                    albumItem.setThumbnail(thumb);
                    albumItem.setName(videoFile.getName());
                    albumItem.setSelected(false);
                    albumItem.setSize(formatFileSize(videoFile.length()));

                    // Without a duration entry the value stays 0 and the item shows "00:00".
                    if (extraData.get("Duration") != null) {
                        durationTimeInMillisec = Long.parseLong(extraData.get("Duration"));
                    }

                    // Each unit drops whole larger units. For 3,725,000 ms: seconds = 3725 − 3720
                    // = 5, minutes = 62 − 60 = 2, hours = 1, giving "01:02:05". For 125,000 ms the
                    // hours are 0, giving "02:05".
                    long second = TimeUnit.MILLISECONDS.toSeconds(durationTimeInMillisec)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationTimeInMillisec));
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(durationTimeInMillisec)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationTimeInMillisec));

                    long hours = TimeUnit.MILLISECONDS.toHours(durationTimeInMillisec);
                    if (hours <= 0) {
                        albumItem.setDuration(String.format("%02d:%02d", minutes, second));
                    } else {
                        albumItem.setDuration(String.format("%02d:%02d:%02d", hours, minutes, second));
                    }

                    Date lastModDate = new Date(videoFile.lastModified());
                    // Uses the default locale for the month name and is applied to the file's
                    // last-modified time.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM d, y");
                    albumItem.setDate(formatter.format(lastModDate));

                    albumItems.add(albumItem);
                    // Each item goes into both lists; savedVideoItems here is the fresh instance
                    // created in onPreExecute.
                    CutterUtils.savedVideoItems.add(albumItem);
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            Log.e("onPostExecute", "In onPostExecute");

            try {
                // The empty or filled state depends on this scan's albumItems, not on the shared
                // list.
                if (albumItems.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    deleteAllButton.setAlpha(1F);
                    deleteAllButton.setEnabled(true);
                    videoList.setVisibility(View.VISIBLE);

                    layoutManager = new GridLayoutManager(CutterUtils.videoActivity, 1);
                    videoList.setLayoutManager(layoutManager);
                    videoList.setHasFixedSize(true);

                    // This adapter is bound to the fragment's albumItems. The one built in
                    // onCreateView uses CutterUtils.savedVideoItems. Both lists receive the same
                    // items.
                    adapter = new SavedVideoAdapter(CutterUtils.videoActivity, albumItems, VideoListFragment.this);
                    videoList.setAdapter(adapter);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    deleteAllButton.setAlpha(0.5F);
                    deleteAllButton.setEnabled(false);
                    videoList.setVisibility(View.GONE);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ex.printStackTrace();
                Log.e("Error", ex.getMessage());
            } finally {
                // The finally block covers both paths; because try and catch set the field to null
                // after dismissing, this runs only if neither reached its dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        /**
         * The unit comes from the base-1024 logarithm. For 1,536,000 bytes: 6.186 / 3.010 = 2.05,
         * truncated to 2, so 1,536,000 / 1,048,576 = 1.46, formatted as "1.5 MB". For 1023 bytes
         * the quotient is just under 1, giving "1,023 B". Zero or negative sizes return "0 B".
         */
        public String formatFileSize(long size) {
            if (size <= 0)
                return "0 B";
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat format = new DecimalFormat("#,##0.#");
            double calculatedSize = ((double) size / Math.pow(1024, digitGroups));
            return format.format(calculatedSize) + " " + units[digitGroups];
        }
    }
}
