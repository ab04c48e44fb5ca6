/*
 * Binds a list of VideoItem entries to rows inflated from album_wise_video_single. Each row's
 * thumbnail is loaded from the video file with Glide while a progress bar shows, and the file's
 * last-modified time, the item's size and its duration are formatted as text. A row tap disables
 * that row's container and passes the item's path and adapter position to the
 * OnVideoSelectedListener given at construction. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AddAudioToVideoAlbumWiseVideos;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.VideoItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the videos of one album, with a thumbnail, name, date, time, size and duration. Tile
 * sizing state is read from the app's ScreenSize.
 */
public class AlbumWiseVideoAdapter extends RecyclerView.Adapter<AlbumWiseVideoAdapter.AlbumVideoViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and every bind read it directly.
     */
    ArrayList<VideoItem> albumVideos;
    Context context;
    private OnVideoSelectedListener listener;
    private ScreenSize screenSize;

    /**
     * Receives the tapped row's file path and its adapter position.
     */
    public interface OnVideoSelectedListener {
        void onVideoSelected(String path, int index);
    }

    public AlbumWiseVideoAdapter(Context context, ArrayList<VideoItem> albumVideos, AudioToVideoEditorApplication app, OnVideoSelectedListener listener) {
        this.context = context;
        this.albumVideos = albumVideos;
        // Read once from the application object, so app must be non-null when the adapter is
        // built.
        screenSize = app.getScreenSize();
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_wise_video_single, parent, false);
        return new AlbumVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumVideoViewHolder holder, final int position) {
        final VideoItem videoItem = albumVideos.get(position);

        // The position is the one captured at bind time, while the path is read from the list
        // again when the tap happens.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the container stops repeat taps on this row from firing the listener
                // again; the enabled state stays with the holder, and this adapter changes it only
                // here.
                holder.container.setEnabled(false);
                listener.onVideoSelected(albumVideos.get(position).getPath(), position);
            }
        });

        if (videoItem.getPath() != null) {
            // The item's stored bitmap shows as a placeholder, with the progress bar visible,
            // until Glide finishes decoding the file.
            holder.thumbnail.setImageBitmap(videoItem.getThumbnail());
            holder.progressBar.setVisibility(View.VISIBLE);

            // centerCrop fills the ImageView and crops the overflow, and dontAnimate keeps the
            // image from fading in.
            Glide.with(context)
                    .load(Uri.fromFile(new File(videoItem.getPath())))
                    .apply(new RequestOptions().centerCrop().dontAnimate())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            holder.progressBar.setVisibility(View.GONE);
                            holder.thumbnail.setImageResource(R.drawable.ic_action_broken);
                            // Returning true tells Glide the failure is handled, so Glide sets
                            // nothing on the target; the broken-image icon above is the only
                            // result shown.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.thumbnail.setImageDrawable(resource);
                            // True again means Glide does not set the drawable itself, which is
                            // why the listener puts it on the thumbnail.
                            return true;
                        }
                    }).into(holder.thumbnail);

        }

        holder.titleText.setText(videoItem.getName());

        // Takes the text after the last '/', so "/sdcard/Movies/clip.mp4" gives "clip.mp4"; with
        // no slash, lastIndexOf gives -1 and the whole path is kept.
        String fileName = videoItem.getPath().substring(videoItem.getPath().lastIndexOf("/") + 1);

        // The lookahead matches only a dot with no later dot, so the split happens at the last
        // dot: "my.clip.mp4" gives "my.clip".
        String first_name = fileName.split("\\.(?=[^\\.]+$)")[0];

        holder.titleText.setText(videoItem.getName());

        // File.lastModified returns 0 for a missing file, which formats as the epoch in the local
        // time zone.
        Date lastModDate = new Date(new File(videoItem.getPath()).lastModified());
        // Full month name, two-digit day and four-digit year, in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        // Twelve-hour clock with an AM/PM marker.
        SimpleDateFormat formatter_time = new SimpleDateFormat("hh:mm aaa");

        String date = formatter.format(lastModDate);
        String time = formatter_time.format(lastModDate);

        // Size and duration text come from static helpers on AddAudioToVideoAlbumWiseVideos, so
        // both screens show the same format.
        String size = AddAudioToVideoAlbumWiseVideos.formatFileSize(videoItem.getSize());
        String duration = AddAudioToVideoAlbumWiseVideos.formatDuration(videoItem.getDuration());

        holder.titleText.setText(videoItem.getName());
        holder.dateText.setText(date);
        holder.timeText.setText(time);
        holder.sizeText.setText(size);
        holder.durationText.setText(duration);
    }

    @Override
    public int getItemCount() {
        return albumVideos.size();
    }

    /**
     * Holds the row's views, which are looked up once per inflated row and reused across binds.
     */
    public class AlbumVideoViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ImageView thumbnail;
        TextView titleText, durationText, timeText, dateText, sizeText;
        RelativeLayout container;

        public AlbumVideoViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
            // itemView is the same view as v once super(v) has run.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            durationText = (TextView) v.findViewById(R.id.durations);
            dateText = (TextView) v.findViewById(R.id.date);
            sizeText = (TextView) v.findViewById(R.id.size);
            timeText = (TextView) v.findViewById(R.id.time);
            thumbnail = (ImageView) v.findViewById(R.id.thumbimage);
            container = (RelativeLayout) v.findViewById(R.id.ll1);
        }
    }
}
