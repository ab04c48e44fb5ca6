/*
 * Lists MyAlbumItem entries whose name, date, size and duration already come as text, plus a
 * stored thumbnail bitmap, so binding only copies values into views. A tap passes the position and
 * item to the OnVideoClickListener. A long press asks for confirmation, then deletes the file and
 * removes its entry from the list. The list is held by reference, so the caller's list loses the
 * entry too.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.util.List;

public class VideoNewListAdapter extends RecyclerView.Adapter<VideoNewListAdapter.VideoNewViewHolder> {

    Context context;
    List<MyAlbumItem> videos;
    OnVideoClickListener listener;

    public VideoNewListAdapter(Context context, List<MyAlbumItem> videos, OnVideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideoNewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item_new, parent, false);
        return new VideoNewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoNewViewHolder holder, final int position) {

        // Logs each bound item through its toString at error level under the tag "ATG".
        Log.e("ATG", "onBindViewHolder: songList.get(position)" + videos.get(position));

        // Keeps this holder out of the recycle pool, so its views are never reused for another
        // position and new holders are inflated as rows scroll in.
        holder.setIsRecyclable(false);

        final Bitmap imgbitmap = videos.get(position).getThumbnail();

        holder.thumbnail.setImageBitmap(imgbitmap);

        holder.titleText.setText(videos.get(position).getName());
        holder.dateText.setText(videos.get(position).getDate());
        holder.sizeText.setText(videos.get(position).getSize());

        holder.durationText.setText(videos.get(position).getDuration());


        // The listener is null-checked, so taps do nothing when none was given.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClicked(position, videos.get(position));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // AlertDialog.Builder needs a context that can show a dialog, so the adapter's
                // context must be Activity-based.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure to delete this video?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes the file and its row, then rebinds all rows. The listener is not
                        // told about the deletion.
                        File file = new File(videos.get(position).getFilePath());
                        // The boolean result of delete() is not checked, so the row is removed
                        // whether or not the file was deleted.
                        file.delete();
                        // Removal uses the bind-time position; the full rebind that follows gives
                        // the other rows' listeners their new positions.
                        videos.remove(position);
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog and leaves the file and list unchanged.
                        dialog.dismiss();
                    }
                });
                builder.show();


                // True consumes the long press, so the ordinary click does not follow it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    /**
     * Receives the tapped row's position and the item at that position when the tap happens.
     */
    public interface OnVideoClickListener {

        void onVideoClicked(int index, MyAlbumItem item);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class VideoNewViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText, durationText, dateText, sizeText;

        public VideoNewViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.txt_videoName);
            durationText = (TextView) v.findViewById(R.id.txt_videoDuration);
            thumbnail = (ImageView) v.findViewById(R.id.videoView);
            dateText = (TextView) v.findViewById(R.id.txt_video_date);
            sizeText = (TextView) v.findViewById(R.id.txt_video_size);
        }
    }
}
