/*
 * RecyclerView adapter listing MovieItem songs by title, with a preview player and a pick action
 * for each row. One static MediaPlayer, currentPlayer, plays a preview, and playingPosition marks
 * the row whose pause button shows. Play releases any earlier player and starts a new one, pause
 * stops it, and completion resets both. The add button and a tap on the row first prepare a player
 * for the file to test it, then pass its path, title and duration to SongListener.onSongSelected.
 * Failures reach SongListener.onError as a string resource.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MovieItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    Context context;
    ArrayList<MovieItem> songs;
    SongListener listener;
    /**
     * Static, so every SongAdapter instance shares it: a player started from one list is released
     * by a play tap in another.
     */
    public static MediaPlayer currentPlayer;
    /**
     * -1 means no row shows the pause button; otherwise it is the adapter position of the
     * previewing row.
     */
    private int playingPosition = -1;

    /**
     * The list is kept by reference and indexed by adapter position in every handler.
     */
    public SongAdapter(Context context, ArrayList<MovieItem> items, SongListener listener) {
        this.context = context;
        this.songs = items;
        this.listener = listener;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_list, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        String title = this.songs.get(position).getTitle();
        String size = formatSize(this.songs.get(position).getSize());
        String durations = formatDuration(this.songs.get(position).getDuration());
        holder.titleText.setText(title);
        holder.position = position;
        holder.playButton.setTag("play");

        // Only the row at playingPosition shows pause, and every other row shows play. Both
        // visibilities are set on each bind because recycled holders keep their last state.
        if (playingPosition == position) {
            holder.playButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.VISIBLE);
        } else if (playingPosition == -1) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.GONE);
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is notified before playingPosition changes and the new one after.
                // Both rebind on a later layout pass and read the new value, so the old row turns
                // back to play and the new one to pause.
                notifyItemChanged(playingPosition);
                playingPosition = position;
                notifyItemChanged(playingPosition);

                // Any existing player is released, whether or not it is playing, so each tap starts
                // the chosen song from the beginning.
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.stop();
                    currentPlayer.release();
                    currentPlayer = null;
                } else if (currentPlayer != null && !currentPlayer.isPlaying()) {
                    currentPlayer.release();
                    currentPlayer = null;
                }

                if (currentPlayer == null) {
                    try {
                        // prepare() loads the file synchronously on the calling thread, here the
                        // UI thread, before start().
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(songs.get(position).getPath());
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.prepare();
                        currentPlayer = mp;
                        currentPlayer.start();

                        // When the preview ends and currentPlayer is set, the finished player is
                        // released and playingPosition is reset to -1. notifyDataSetChanged then
                        // redraws every row with its play button.
                        currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mpp) {

                                if (mpp.isPlaying()) {
                                    mpp.stop();
                                }

                                if (currentPlayer != null) {
                                    if (currentPlayer.isPlaying()) {
                                        currentPlayer.stop();
                                    }
                                    mpp.release();
                                    currentPlayer = null;
                                    currentPlayer = new MediaPlayer();
                                    playingPosition = -1;

                                }

                                notifyDataSetChanged();
                            }
                        });

                    } catch (IOException e) {
                        playingPosition = -1;
                        showError(context.getString(R.string.currpted_Audio));
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.pauseButton.setVisibility(View.GONE);
                        return;
                    }
                }
                if (currentPlayer == null) {
                    playingPosition = -1;
                    showError(context.getString(R.string.currpted_Audio));
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.pauseButton.setVisibility(View.GONE);
                } else {
                    currentPlayer.start();
                    holder.playButton.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.VISIBLE);
                }

            }
        });

        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop() rather than pause(): a later play tap finds a stopped player, releases it
                // and starts the song from the beginning.
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.stop();
                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the playing marker without notifying, so rows pick up the change only
                // when next rebound; any preview keeps running.
                playingPosition = -1;
                try {
                    // preparing a player first checks that the file is playable
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(songs.get(position).getPath());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.prepare();
                    listener.onSongSelected(songs.get(position).getPath(), songs.get(position).getTitle(), songs.get(position).getDuration());
                } catch (IOException e) {
                    e.printStackTrace();
                    showError(context.getString(R.string.currpted_Audio));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the add button, a row tap first stops a running preview and clears
                // currentPlayer before testing the file.
                playingPosition = -1;
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.stop();
                    currentPlayer = null;
                }
                try {
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(songs.get(position).getPath());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.prepare();
                    listener.onSongSelected(songs.get(position).getPath(), songs.get(position).getTitle(), songs.get(position).getDuration());
                } catch (IOException e) {
                    e.printStackTrace();
                    showError(context.getString(R.string.currpted_Audio));
                }
            }
        });
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    private void showError(String message) {
        listener.onError(String.valueOf(message));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    private static final String[] units = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Splits milliseconds into hours, minutes and seconds with two digits each: 3,723,000 ms gives
     * "01:02:03" and 59,000 ms gives "00:00:59".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatDuration(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Sizes of zero or less give a bare "0" with no unit. The pattern keeps one decimal, with
     * half-even rounding and default-locale grouping: 1,310,720 bytes is exactly 1.25 MB and
     * prints "1.2 MB".
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        // The unit index is floor(log1024 size): 500 gives "500 B" and 1536 gives "1.5 KB". units
        // covers indices 0 to 4, that is, sizes below 1024^5 bytes.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(((double) size) / Math.pow(1024.0d, digitGroups)) + " " + units[digitGroups];
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        /**
         * Each code path sets one of these two visible and the other gone.
         */
        ImageView playButton, pauseButton;
        TextView titleText;
        ImageView addButton;
        int position;

        public SongViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.imageView1);
            playButton = itemView.findViewById(R.id.ic_play);
            pauseButton = itemView.findViewById(R.id.ic_pause);
            titleText = itemView.findViewById(R.id.textView1);
            addButton = itemView.findViewById(R.id.IvaddAudio);

        }
    }


    //---------> AudioSelect Listener <----------

    public interface SongListener {

        void onSongSelected(String path, String name, long duration);

        void onError(String errorMessage);
    }
}
