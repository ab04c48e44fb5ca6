/*
 * Scans the app's Music folder for audio files on a background task and turns each one into a
 * MyAlbumItem with size, duration and date. The items are shown in a one-column RecyclerView, or
 * an empty-state view when there are none. onCreateView either starts LoadAudioTask or rebuilds
 * the list from the CutterUtils caches, and the task's onPostExecute attaches a new adapter.
 * Tapping an item builds extras in playFile and opens PlayCreationAudio, while the delete-all
 * button removes files, empties the caches and sets CutterUtils.rescanAudios.
 * CutterUtils.videoActivity serves as the Context for dialogs, adapters and metadata reads, so it
 * must be set before this fragment is shown.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.PlayCreationAudio;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.AudioAdapter;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.CutterUtils;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Lists the audio files in the app's Music folder. Scan results are also kept in
 * CutterUtils.savedAudioItems and savedAudioFiles, so a later view can reuse them instead of scanning
 * again.
 */
public class MyAudioFragment extends Fragment implements View.OnClickListener,AudioAdapter.ItemClickListener {

    private GridLayoutManager layoutManager;
    /**
     * Files accepted by this fragment's most recent scan, newest first; the delete-all handler
     * deletes exactly these.
     */
    private ArrayList<File> audioFiles=new ArrayList<>();
    private AudioAdapter adapter;
    /**
     * Items built by the most recent scan, in the same order as audioFiles. They back the adapter
     * made in onPostExecute and are sent to the player as its song list.
     */
    private ArrayList<MyAlbumItem>albumItems=new ArrayList<>();
    public static boolean loaded;
    public ImageView deleteAllButton;
   private RecyclerView audioList;
   private LinearLayout emptyView;
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_my_audio, container, false);

       // The delete-all button is looked up in the host activity's layout, not in this fragment's
       // view, so that layout must contain iv_all_delete or the next line throws.
       deleteAllButton = (ImageView) getActivity().findViewById(R.id.iv_all_delete);
       deleteAllButton.setOnClickListener(this);
       loaded=false;
       audioList=(RecyclerView)view.findViewById(R.id.rc_videos);
       emptyView=(LinearLayout)view.findViewById(R.id.txt_no_vidoe_found);
       // A scan runs only when one was requested and nothing is cached. Every other case reuses
       // CutterUtils.savedAudioItems, which may be empty.
       if (CutterUtils.rescanAudios && CutterUtils.savedAudioItems.isEmpty()) {
           // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
           // in the default serial queue. The flag is cleared right after, so another onCreateView
           // before the scan ends takes the cache branch.
           new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
           CutterUtils.rescanAudios=false;
       }
       else{
           if (CutterUtils.savedAudioItems.size() > 0) {
               emptyView.setVisibility(View.GONE);
               // Full alpha plus enabled marks delete-all as usable; the empty branches use 0.5
               // alpha and disable it.
               deleteAllButton.setAlpha(1.0f);
               deleteAllButton.setEnabled(true);
               audioList.setVisibility(View.VISIBLE);
               layoutManager = new GridLayoutManager(CutterUtils.videoActivity, 1);
               audioList.setLayoutManager(layoutManager);
               audioList.setHasFixedSize(true);
               audioList.setNestedScrollingEnabled(false);

               // This adapter shares the CutterUtils.savedAudioItems list. The adapter built after a
               // scan uses this fragment's albumItems instead.
               adapter = new AudioAdapter(CutterUtils.videoActivity, CutterUtils.savedAudioItems, MyAudioFragment.this);
               audioList.setAdapter(adapter);
           } else {
               emptyView.setVisibility(View.VISIBLE);
               deleteAllButton.setAlpha(0.5f);
               deleteAllButton.setEnabled(false);
               audioList.setVisibility(View.GONE);
           // Clearing the flag here means an empty cache keeps showing the empty view until
           // something sets rescanAudios again, as delete-all does.
           CutterUtils.rescanAudios=false;
           }
       }
       return view;
   }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id== R.id.iv_all_delete){
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialog);
            builder.setMessage("Are you sure want to delete all audios ?");
            builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes each file collected by this fragment's last scan.
                    for (int i=0;i<audioFiles.size();i++){
                        new File(String.valueOf(audioFiles.get(i))).delete();
                        audioFiles.get(i).delete();
                    }
                    audioFiles.clear();
                    if(audioFiles.size()==0){
                        deleteAllButton.setAlpha(0.5f);
                        deleteAllButton.setEnabled(false);
                        audioList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        deleteAllButton.setAlpha(0.5f);
                        deleteAllButton.setEnabled(false);
                    }
                    // Empties the shared caches and sets rescanAudios, so the next onCreateView
                    // scans the folder again instead of showing stale entries.
                    CutterUtils.savedAudioFiles.clear();
                    CutterUtils.savedAudioItems.clear();
                    CutterUtils.rescanAudios=true;
                    audioFiles.clear();
                    adapter.notifyDataSetChanged();
                    CutterUtils.clearMusicFolder();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }


    /**
     * Runs the folder scan. onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker, with a non-cancelable progress dialog covering the whole run.
     */
    public class LoadAudioTask extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("onPreExecute","In onPreExecute");
            progressDialog=new ProgressDialog(CutterUtils.videoActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            // The shared caches are swapped for new lists on the UI thread before the scan starts.
            // This run then appends to fresh lists rather than to those held by an adapter built
            // earlier from the cache.
            CutterUtils.savedAudioItems=new ArrayList<>();
            CutterUtils.savedAudioFiles=new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("doInBackground","In doInBackground");
            try{
                audioFiles.clear();
                // a fresh list: the shown adapter keeps the old one while this thread fills it
                albumItems = new ArrayList<>();
                File sd=Environment.getExternalStorageDirectory();
                // The folder path is fixed relative to the external storage root.
                final File musicDir=new File(sd.getAbsolutePath()+"/AudioVideoMixerCutter/Music/");
                Log.e("videoDir_path",musicDir.getAbsolutePath());
                if (!musicDir.exists()) {
                    Log.e("videoDir_not_exists","Video Directory is not exists");
                    musicDir.mkdir();
                }
                if (musicDir.exists()) {
                    Log.e("videoDir_not_exists","Video Directory is exists");
                    if (musicDir.isDirectory()) {
                        // FileFileFilter.FILE keeps regular files only, so subfolders of Music are
                        // not scanned.
                        File[] files = musicDir.listFiles((FileFilter) org.apache.commons.io.filefilter.FileFileFilter.FILE);
                        // Sorting newest modification time first fixes the order of audioFiles,
                        // the caches and the shown list.
                        Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                        for (int i = 0; i < files.length; i++) {
                            String path = files[i].getAbsolutePath();
                            String ext = FilenameUtils.getExtension(path);
                            // A file must pass three checks in turn: an mp3, wav, flac or aac
                            // extension in any letter case, then MediaUtils.isAudioFile, then a
                            // non-zero length. For example, song.MP3 passes the first check, while
                            // song.ogg is skipped at once.
                            if (!(ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("flac") || ext.equalsIgnoreCase("aac"))) {
                                continue;
                            }
                            if (!MediaUtils.isAudioFile(CutterUtils.videoActivity,path)) {
                                continue;
                            }
                            if (files[i].length()<=0) {
                                continue;
                            }
                            // Each accepted file goes both to this fragment's list and to the
                            // shared cache, so the two keep the same order.
                            audioFiles.add(files[i]);
                            CutterUtils.savedAudioFiles.add(files[i]);
                        }
                    }
                }
                if (audioFiles.size()>0){
                    System.gc();
                    for (int j=0;j<audioFiles.size();j++){
                        String path = audioFiles.get(j).getAbsolutePath();
                        File audioFile=new File(path);
                        // The duration is read from the MediaUtils metadata map under the key
                        // Duration; the thumbnail below comes from the video thumbnail helper at
                        // MICRO_KIND size.
                        Map<String, String> extraMetadata = MediaUtils.getMetadata(CutterUtils.videoActivity, Uri.fromFile(audioFile));
                        MyAlbumItem item = new MyAlbumItem();
                        item.setUri(Uri.fromFile(audioFile));
                        item.setFilePath(path);
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(audioFiles.get(j).getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                        item.setThumbnail(thumbnail);
                        item.setName(audioFile.getName());
                        item.setSelected(false);
                        item.setSize(formatSize(audioFile.length()));
                        // The "Duration" metadata is in milliseconds. If it is missing, the item
                        // shows "00:00"; if it is not a number, the exception goes to the catch
                        // below, which finishes the activity.
                        long duration = extraMetadata.get("Duration") == null ? 0 : Long.parseLong(extraMetadata.get("Duration"));
                        // sec is the seconds left after whole minutes, and min is the minutes left
                        // after whole hours. For 125,000 ms, sec is 125 minus 2 × 60, giving 5,
                        // min is 2 minus 0, and hrs is 0, so the first format gives 02:05.
                        long sec = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
                        long min = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
                        long hrs = TimeUnit.MILLISECONDS.toHours(duration);
                        if (hrs <= 0) {
                            String timer = String.format("%02d:%02d", min, sec);
                            item.setDuration(timer);
                        } else {
                            // Files of an hour or more get an hours field in front; for example,
                            // 3,725,000 ms gives hrs 1, min 2 and sec 5.
                            String timer = String.format("%02d:%02d:%2d", hrs, min, sec);
                            item.setDuration(timer);
                        }
                        Date lastModDate = new Date(audioFile.lastModified());
                        // The pattern gives an abbreviated month name, an unpadded day and the
                        // year, followed by a space, in the default locale.
                        String date = new SimpleDateFormat("MMM d, y ").format(lastModDate);
                        item.setDate(date);
                        albumItems.add(item);
                        // The cache receives the same item objects as albumItems, so both hold
                        // identical entries after the scan.
                        CutterUtils.savedAudioItems.add(item);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                // Any exception, including a failed metadata or thumbnail read for a single file,
                // ends the whole host activity rather than skipping that file.
                CutterUtils.videoActivity.finish();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.e("onPostExecute","In onPostExecute");
            try {
                // Runs on the UI thread after the scan; an empty result shows the empty view and
                // disables delete-all.
                if (albumItems.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    deleteAllButton.setAlpha(0.5f);
                    deleteAllButton.setEnabled(false);
                    audioList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    deleteAllButton.setAlpha(1.0f);
                    deleteAllButton.setEnabled(true);
                    audioList.setVisibility(View.VISIBLE);
                    layoutManager = new GridLayoutManager(CutterUtils.videoActivity, 1);
                    audioList.setLayoutManager(layoutManager);
                    audioList.setHasFixedSize(true);
                    audioList.setNestedScrollingEnabled(false);
                    // A new adapter over albumItems replaces any earlier one, so the list shows
                    // exactly this scan's items.
                    adapter = new AudioAdapter(CutterUtils.videoActivity, albumItems, MyAudioFragment.this);
                    audioList.setAdapter(adapter);
                }
                progressDialog.dismiss();
            }catch (Exception e){
                progressDialog.dismiss();
                e.printStackTrace();
                Log.e("Error",e.getMessage());
            }finally {
                // The finally block dismisses the dialog even when updating the views throws.
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Rebuilds an item for the tapped file with MediaMetadataRetriever rather than reusing the
     * listed item. It then starts the given intent with the file's details, the tap position and
     * the whole list as extras.
     */
    private void playFile(String path, Intent intent, int pos) {
        File file=new File(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), Uri.fromFile(file));
        MyAlbumItem item = new MyAlbumItem();
        item.setUri(Uri.fromFile(file));
        item.setFilePath(file.getAbsolutePath());
        item.setName(file.getName());
        item.setSelected(false);
        item.setSize(formatSize(file.length()));
        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A missing duration gives 0, shown as 00:00. The split into hrs, min and sec follows the
        // same steps as in the scan task.
        long duration = durationText == null ? 0 : Long.parseLong(durationText);
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        long min = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
        long hrs = TimeUnit.MILLISECONDS.toHours(duration);
        if (hrs <= 0) {
            String timer = String.format("%02d:%02d", min, sec);
            item.setDuration(timer);
        }else{
            String timer = String.format("%02d:%02d:%2d",hrs, min, sec);
            item.setDuration(timer);
        }
        Date lastModDate = new Date(file.lastModified());
        // This date differs from the list's date: a numeric year, month and day, plus a 12-hour
        // clock time from hh.
        String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(lastModDate);
        item.setDate(date);
        Log.e("Tag==>>","Extra: "+albumItems.size());
        Log.e("Tag==>>","Extra: "+CutterUtils.savedAudioItems.size());
        Log.e("Tag==>>","Extra: "+CutterUtils.savedVideoItems.size());
        // When the list was built from the cache, albumItems is still empty, so the cached list is
        // sent instead. pos then indexes into that list, which is the one the cache-built adapter
        // shows.
        if (albumItems.size() == 0) {
            albumItems = CutterUtils.savedAudioItems;
        }
        // "songlist" goes as a Parcelable list: MyAlbumItem holds a Uri and a Bitmap.
        intent.putExtra("song_URI",file.getAbsolutePath()).putExtra("song_Title", item.getName()).putExtra("song_size", item.getSize()).putExtra("song_Duration", item.getDuration()).putExtra("song_Date", item.getDate()).putExtra("song_Path", item.getFilePath()).putExtra("isFavorite", false).putExtra("isFromFav", true).putExtra("default", "false").putExtra("position", pos).putExtra("type","myname").putParcelableArrayListExtra("songlist",albumItems);
        startActivity(intent);
    }

    @Override
    public void onItemClick(int pos, MyAlbumItem item) {
        String path = item.getFilePath();
        Intent intent = new Intent(getContext(), PlayCreationAudio.class);
        playFile(path, intent, pos);
    }


    @Override
        public void onDeleted() {
            new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            CutterUtils.rescanAudios = false;
        }

    /**
     * Turns a byte count into a string with at most one decimal and a binary unit. For 1,023 bytes
     * digitGroups is 0, giving "1,023 B" with a grouping comma. Zero or negative sizes return "0
     * B" before the logarithm, which is undefined for them.
     */
    public String formatSize(long size){
        if (size <= 0) return "0 B";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The log base 1024 picks the unit. For example, 1,536,000 bytes gives digitGroups = 2 and
        // 1.46 MB, shown as "1.5 MB". Only sizes below 1024^5 bytes have a unit entry.
        int digitGroups=(int) (Math.log10(size) / Math.log10(1024));
        // The pattern drops a trailing .0, so 2,097,152 bytes gives digitGroups 2 and shows as "2
        // MB".
        DecimalFormat df = new DecimalFormat("#,##0.#");
        double calculatedSize = (double) size / Math.pow(1024, digitGroups);
        return df.format(calculatedSize) + " " + units[digitGroups];
    }


}
