/*
 * Shows a list of audio files where each row can preview its song or choose it, and reports
 * results through MusicActionListener. Preview uses one static MediaPlayer and an index,
 * playingPosition, that marks the playing row. The play tap updates that index, refreshes the
 * affected rows, and recreates the player. The pause tap and song completion reset the index to
 * -1. Choosing a song, by the add button or a row tap, first stops any playback, then checks that
 * the file can be prepared before it calls onSongChosen.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MovieItem;

import java.io.IOException;
import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {
    /**
     * The player is static, so it is shared by every instance of this adapter and only one song
     * previews at a time.
     */
    public static MediaPlayer player;
    /**
     * Holds the adapter index of the row whose song is playing, or -1 when none is playing.
     */
    private int playingPosition = -1;
    Context context;
    ArrayList<MovieItem> songs;
    MusicActionListener listener;

    public MusicListAdapter(Context context, ArrayList<MovieItem> songs, MusicActionListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_music_list, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MusicViewHolder holder, final int position) {
        String title = songs.get(position).getTitle();
        holder.titleView.setText(title);
        // The click handlers below use the captured position parameter, not this field.
        holder.position = position;
        holder.playButton.setTag("play");
        // A recycled holder may come with the row or add button disabled by an earlier choice.
        holder.itemView.setEnabled(true);
        holder.addButton.setEnabled(true);
        // Only the row matching playingPosition shows the pause icon. Every other row, including
        // all rows when nothing plays, shows play.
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
        holder.playButton.setOnClickListener(view -> {
            // The old row is refreshed before playingPosition changes, so it rebinds with the play
            // icon. The new row is refreshed after, so it rebinds with pause.
            notifyItemChanged(playingPosition);
            playingPosition = position;
            notifyItemChanged(MusicListAdapter.this.playingPosition);
            // Any existing player is released, so every play tap starts the song from the beginning
            // with a new player.
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            } else if (player != null && !player.isPlaying()) {
                player.release();
                player = null;
            }
            if (player == null) {
                try {
                    player = new MediaPlayer();
                    player.setDataSource(songs.get(position).getPath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepare() is synchronous, so the click thread waits until the file is
                    // loaded.
                    player.prepare();
                    player.start();
                    // On finish, the shared player is replaced with a fresh, unprepared
                    // MediaPlayer and playingPosition is cleared. The next play tap releases that
                    // fresh player at the non-playing branch above.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            if (mp.isPlaying()) {
                                mp.stop();
                            }
                            if (player != null) {
                                if (player.isPlaying()) {
                                    player.stop();
                                }
                                mp.release();
                                player = null;
                                player = new MediaPlayer();
                                playingPosition = -1;
                            }
                            // Rebinds every row so the finished row returns to the play icon.
                            notifyDataSetChanged();

                        }
                    });

                } catch (IOException e) {

                    // A file that cannot be opened or prepared leaves nothing marked playing,
                    // restores this row's play icon, and reports the error through the listener.
                    playingPosition = -1;
                    showError(context.getString(R.string.currpted_Audio));
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.pauseButton.setVisibility(View.GONE);
                    return;
                }
            }
            if (player == null) {

                playingPosition = -1;
                showError(context.getString(R.string.currpted_Audio));
                holder.playButton.setVisibility(View.VISIBLE);
                holder.pauseButton.setVisibility(View.GONE);
                return;
            }
            player.start();
            holder.playButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.VISIBLE);
        });

        holder.pauseButton.setOnClickListener(view -> {
            if (player != null && player.isPlaying()) {
                // The player is stopped rather than paused, so the next play tap releases it and
                // restarts the song from the beginning. Other rows are not refreshed here.
                player.stop();
                holder.pauseButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                playingPosition = -1;
            } else {
                holder.pauseButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                playingPosition = -1;
            }
        });
        // Checks that the file can be prepared before handing the song to the listener.
        holder.addButton.setOnClickListener(view -> {
            // Disabled to block repeat taps while the check runs. It is re-enabled only on
            // failure, or when the row is rebound.
            holder.addButton.setEnabled(false);

            // Stops a playing preview and clears the shared reference, so the next play tap builds
            // a new player.
            if (player != null && player.isPlaying()) {
                player.stop();
                player = null;
            }
            try {
                // This player only tests that the file prepares; it is never started.
                final MediaPlayer localPlayer = new MediaPlayer();
                localPlayer.setDataSource(songs.get(position).getPath());
                localPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                localPlayer.prepare();
            } catch (IOException e) {
                holder.addButton.setEnabled(true);
                showError(context.getString(R.string.currpted_Audio));
                return;
            }
            listener.onSongChosen(position);

        });
        holder.itemView.setOnClickListener(view -> {
            // Same check as the add button, but it disables the whole row instead.
            holder.itemView.setEnabled(false);

            if (player != null && player.isPlaying()) {
                player.stop();
                player = null;
            }
            try {
                final MediaPlayer localPlayer = new MediaPlayer();
                localPlayer.setDataSource(songs.get(position).getPath());
                localPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                localPlayer.prepare();
            } catch (IOException e) {
                holder.itemView.setEnabled(true);
                showError(context.getString(R.string.currpted_Audio));
                return;
            }
            listener.onSongChosen(position);

        });
    }

    /**
     * String.valueOf turns a null message into the text "null" before it reaches the listener.
     */
    private void showError(String message) {
        listener.onError(String.valueOf(message));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Implemented by the host screen. onSongChosen receives the adapter index of the chosen song.
     */
    public interface MusicActionListener {
        void onSongChosen(int position);

        void onError(String message);
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playButton;
        ImageView pauseButton;
        TextView titleView;
        ImageView addButton;
        int position;

        public MusicViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView1);
            playButton = itemView.findViewById(R.id.ic_play);
            pauseButton = itemView.findViewById(R.id.ic_pause);
            titleView = itemView.findViewById(R.id.textView1);
            addButton = itemView.findViewById(R.id.IvaddAudio);
        }
    }
}
