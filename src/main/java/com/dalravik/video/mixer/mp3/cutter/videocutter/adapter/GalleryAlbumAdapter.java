/*
 * Shows one grid tile per AudioItem, sized from the screen width in the ScreenSize taken at
 * construction. Each tile has a title, a count in parentheses and a thumbnail that Glide decodes
 * as a Bitmap from the item's path. Tapping a tile passes its bind-time position to the
 * OnAlbumClickListener, if one was given. Glide's listener handles both outcomes itself, hiding
 * the progress bar and clearing the tint with a transparent color filter after either a
 * broken-image icon or the loaded bitmap.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.AudioToVideoEditorApplication;
import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AudioItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid adapter with one tile per AudioItem, sized from the screen width. It keeps the caller's list
 * itself, not a copy, so the caller's edits show after a notify.
 */
public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.AlbumViewHolder> {

    ArrayList<AudioItem> albums;
    OnAlbumClickListener listener;
    private Context context;
    private ScreenSize screenSize;

    /**
     * Receives only the tapped tile's adapter position; the caller looks the item up in its own
     * list.
     */
    public interface OnAlbumClickListener {
        void onAlbumClicked(int position);
    }

    /**
     * The ScreenSize is read once here, so every tile bound later uses the same size source.
     */
    public GalleryAlbumAdapter(Context context, ArrayList<AudioItem> albums, AudioToVideoEditorApplication app, OnAlbumClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
        screenSize = app.getScreenSize();
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_gallery_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, final int position) {

        // Layout params are rewritten on every bind because holders are recycled. On a 1080 px
        // wide screen, 1080 / 2.1 truncates to 514 and 1080 / 2.8 to 385, so two tiles fit across
        // with 52 px left over.
        holder.mainLayout.getLayoutParams().width = (int) (screenSize.getWidth() / 2.1);
        holder.mainLayout.getLayoutParams().height = (int) (screenSize.getWidth() / 2.8);

        holder.titleText.setText(albums.get(position).getTitle());
        // A count of 12 gives "(12) ", including the trailing space.
        final String album_count=("(" + albums.get(position).getCount())+") ";
        holder.countText.setText(album_count);

        // The listener is null-checked, so the constructor may be given null and taps then do
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClicked(position);
                }
            }
        });

        // asBitmap makes Glide decode to a Bitmap, which is why the listener is typed on Bitmap.
        Glide.with(context)
                .asBitmap()
                .load(Uri.fromFile(new File(albums.get(position).getPath())))
                .apply(new RequestOptions().centerCrop().dontAnimate())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        holder.progressBar.setVisibility(View.GONE);
                        holder.thumbnail.setImageResource(R.drawable.ic_action_broken);
                        // A transparent filter leaves the icon untinted.
                        holder.thumbnail.setColorFilter(context.getResources().getColor(R.color.transparent));
                        Log.e("onLoadFailed", "onLoadFailed: " + e.getMessage());

                        // True marks the failure as handled, so Glide does not set its own error
                        // image.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.thumbnail.setImageBitmap(resource);
                        // Count and title are made visible only here; after a failed load they
                        // keep whatever visibility the layout or a previous bind left.
                        holder.countText.setVisibility(View.VISIBLE);
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnail.setColorFilter(context.getResources().getColor(R.color.transparent));
                        // True keeps Glide from setting the bitmap a second time.
                        return true;
                    }
                })
                .into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Holds the tile's views, looked up once when the tile is inflated.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ProgressBar progressBar;
        RelativeLayout mainLayout;
        private TextView titleText, countText;

        public AlbumViewHolder(View v) {
            super(v);
            progressBar = itemView.findViewById(R.id.progressBar);
            titleText = (TextView) v.findViewById(R.id.gallery_title);
            countText = (TextView) v.findViewById(R.id.gallery_count);
            thumbnail = (ImageView) v.findViewById(R.id.galleryImage);
            mainLayout = v.findViewById(R.id.rel_main);
        }
    }
}
