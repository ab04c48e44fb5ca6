/*
 * Shows a list of video items, each with a name, a thumbnail, a duration and a file date, and
 * passes row taps and remove taps to VideoActionListener. Each bind builds the thumbnail from the
 * file path, and a row tap builds it again and passes it up with the path.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.ThumbItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    public static String[] dataColumns = {MediaStore.MediaColumns.DATA};
    public static String[] idColumns = {MediaStore.Video.Media._ID};
    private static MediaPlayer player;
    Context context;
    ArrayList<ThumbItem> videos;
    VideoActionListener listener;

    public VideoListAdapter(Context context, ArrayList<ThumbItem> videos, VideoActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_merge_video_list, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
       // The name label shows getPath(), while the thumbnail, date and selection below treat
       // getTitle() as the file path.
       String title= videos.get(position).getPath();

            holder.nameView.setText(title);
            holder.position = position;
        // The thumbnail is decoded synchronously on every bind, which includes recycled rows, and
        // Glide then loads the resulting bitmap.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videos.get(position).getTitle(), MediaStore.Images.Thumbnails.MINI_KIND);
        Glide.with(context).load(bitmap).into(holder.thumbnail);
            holder.removeButton.setTag("play");
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound.
                    listener.onRemoveClicked(position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The thumbnail is decoded again here rather than reusing the one from
                    // binding.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videos.get(position).getTitle(), MediaStore.Images.Thumbnails.MINI_KIND);
                    listener.onVideoSelected(bitmap, videos.get(position).getTitle());
                }
            });
        File file = new File(videos.get(position).getTitle());
        // File.lastModified() returns 0 when the file is missing, so such a row shows the epoch
        // date.
        Date lastModDate = new Date(file.lastModified());
        // The pattern gives an abbreviated month, the day and the year, followed by a trailing
        // space.
        String date=new SimpleDateFormat("MMM d, y ").format(lastModDate);
        holder.durationView.setText("Duration : "+formatDuration(videos.get(position).getDuration()));
        holder.dateView.setText("Date : "+date);
    }

    // Formats a duration in milliseconds as mm:ss, or hh:mm:ss when it spans an hour or more.
    public static String formatDuration(long duration) {
        // For example, 3,725,000 ms is 3725 s, giving secs 5, mins 2 and hours 1, so the result is
        // "01:02:05". 65,000 ms has hours 0 and gives "01:05".
        long seconds = duration / 1000;
        long secs = seconds % 60;
        long mins = (seconds / 60) % 60;
        // The % 24 keeps only the hours within a day, so whole days are not shown.
        long hours = (seconds / 3600) % 24;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, mins, secs);
        } else {
            return String.format("%02d:%02d", mins, secs);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * onVideoSelected receives the freshly built thumbnail and the item's getTitle() path.
     * onRemoveClicked receives the adapter index.
     */
    public interface VideoActionListener {
        void onVideoSelected(Bitmap bitmap, String path);

        void onRemoveClicked(int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView removeButton;
        TextView nameView;
        TextView durationView;
        TextView dateView;
        int position;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // The remove action is bound to the view with id ic_play in this row layout.
            removeButton = (ImageView) itemView.findViewById(R.id.ic_play);

            nameView = (TextView) itemView.findViewById(R.id.videoName);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView1);
            durationView =itemView.findViewById(R.id.duration);
            dateView = itemView.findViewById(R.id.date);
        }
    }
}
