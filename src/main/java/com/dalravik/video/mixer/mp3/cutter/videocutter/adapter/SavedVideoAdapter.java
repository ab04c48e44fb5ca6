/*
 * Binds each MyAlbumItem's thumbnail, name, date and duration to a row that is never recycled. A
 * tap passes the bind-time index and the item to onVideoClicked. A long press opens a YES/NO
 * dialog; YES deletes the item's file, rebinds all rows and calls onVideosChanged(true). This
 * class only reads the list and never removes items from it.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.util.List;

/**
 * Lists saved videos with a thumbnail, name, date and duration. A tap opens the video; a long
 * press offers to delete its file.
 */
public class SavedVideoAdapter extends RecyclerView.Adapter<SavedVideoAdapter.VideoViewHolder> {

    Context context;
    /**
     * Kept by reference with no copy, so rows read whatever the caller's list holds at bind time.
     */
    List<MyAlbumItem> videos;
    OnVideoActionListener listener;


    public SavedVideoAdapter(Context context, List<MyAlbumItem> videos, OnVideoActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {
        // Holders are never reused, so the bitmap and listeners bound here stay with this row.
        holder.setIsRecyclable(false);

        // The bitmap is taken from the item as it is, with no loading step here.
        final Bitmap imgbitmap = videos.get(position).getThumbnail();

        holder.thumbnail.setImageBitmap(imgbitmap);

        holder.titleText.setText(videos.get(position).getName());

        // Date and duration are shown exactly as the item returns them, with only a label in
        // front, so any formatting happens where the item is built.
        holder.dateText.setText("Date : " + videos.get(position).getDate());
        holder.durationText.setText("Duration : " + videos.get(position).getDuration());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null for taps. The index is the position captured at bind
                // time.
                if (listener != null) {
                    listener.onVideoClicked(position, videos.get(position));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press asks for confirmation first; only the YES handler touches the file
                // system.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure to delete this video?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes the file at the item's path, rebinds every row from the current
                        // list, then reports the change.
                        File file = new File(videos.get(position).getFilePath());
                        file.delete();
                        notifyDataSetChanged();
                        // Unlike the tap handler, this call has no null check, so the listener
                        // must be set before a deletion is confirmed.
                        listener.onVideosChanged(true);
                    }
                });
                // NO only closes the dialog: nothing is deleted and no listener is called.
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // show() builds and displays the dialog in one step. The dialog is not kept, so
                // each long press creates a new one.
                builder.show();


                // Returning true consumes the long press, so the platform does not also deliver
                // the ordinary click when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size is read live from the list, so once the owner removes an item, a notify call
        // shows the new count.
        return videos.size();
    }


    /**
     * onVideoClicked carries the row index and the item. onVideosChanged is called with true after
     * a confirmed delete, and this class never passes false.
     */
    public interface OnVideoActionListener {
        void onVideosChanged(boolean videoChanged);

        void onVideoClicked(int index, MyAlbumItem item);
    }

    /**
     * Holds the row's views, found once per inflated row. The thumbnail goes into the ImageView
     * whose id is videoView.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText, durationText, dateText;

        public VideoViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.txt_videoName);
            durationText = (TextView) v.findViewById(R.id.txt_videoDuration);
            thumbnail = (ImageView) v.findViewById(R.id.videoView);
            dateText = (TextView) v.findViewById(R.id.txt_video_date);
        }
    }
}
