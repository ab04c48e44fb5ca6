/*
 * Shows a numbered list of tracks and plays one at a time through a single static MediaPlayer. A
 * play tap marks its row in playingPosition, redraws the old and new rows, releases any earlier
 * player and creates a fresh one for the track's path. Binding reads the mark to choose between
 * the play and pause icons. Pause and add both stop playback and clear the mark, and add also
 * passes the row index to the AdapterListener.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.TrackItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists TrackItem rows: each shows the track's name, duration and file date.
 * playingPosition and currentPlayer are static, so they are shared by all instances and survive
 * adapter recreation.
 */
public class MergeAudioAdapter extends RecyclerView.Adapter<MergeAudioAdapter.TrackViewHolder> {

    Context context;
    ArrayList<TrackItem> tracks;
    AdapterListener listener;
    /**
     * Index of the row showing its pause icon, or -1 when none. Play taps set it; pause and add
     * clear it.
     */
    public static int playingPosition = -1;
    /**
     * Created by a play tap and released only by the next play tap, so a stopped player stays held
     * until then.
     */
    public static MediaPlayer currentPlayer;


    /**
     * The list is kept by reference, so changes the caller makes show up after a notify call.
     */
    public MergeAudioAdapter(Context context, ArrayList<TrackItem> items, AdapterListener listener) {
        this.context = context;
        this.tracks = items;
        this.listener = listener;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_merge_audio_list, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, final int position) {

        String title = tracks.get(position).getName();
        // Shows a 1-based row number, in a TextView despite its id.
        holder.numberText.setText("" + (position + 1));
        holder.titleText.setText(title);
        holder.position = position;
        holder.playButton.setTag("play");

        // Only the marked row shows pause. Every other row shows play, whether or not something is
        // playing, so the last two branches draw the same state.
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

                // The old row is redrawn while the mark still names it; the mark is then set
                // before notifying, so the rebind of this row shows its pause button.
                notifyItemChanged(playingPosition);
                playingPosition = position;
                notifyItemChanged(playingPosition);

                // Any existing player is released, playing or not, so playback always starts from
                // the beginning.
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.stop();
                    currentPlayer.release();
                    currentPlayer = null;
                } else if (currentPlayer != null && !currentPlayer.isPlaying()) {
                    currentPlayer.release();
                    currentPlayer = null;
                }

                if (currentPlayer == null) {
                    // MediaPlayer.create prepares synchronously and returns null when the source
                    // cannot be played; in that case nothing starts.
                    currentPlayer = MediaPlayer.create(context, Uri.parse(tracks.get(position).getPath()));
                    if (currentPlayer != null) {
                        currentPlayer.start();
                    }
                }
            }
        });

        // Stops rather than pauses, then clears the mark and redraws the row. The next play tap
        // replaces the stopped player.
        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.stop();
                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                }
                // The mark is cleared after the redraw is requested. The rebind runs later, on the
                // next layout pass, so it already sees -1 and shows play.
                notifyItemChanged(playingPosition);
                playingPosition = -1;
            }
        });

        // Clears the mark and stops playback before handing the position to the optional listener;
        // the rows are not redrawn here.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is stopped here but not released. The next play tap takes the
                // not-playing branch and releases it.
                playingPosition = -1;
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.stop();
                }
                if (listener != null) {
                    listener.onAddClicked(position);
                }
            }
        });


        // The date comes from the file's last-modified time. A missing file reports 0, so the
        // epoch is shown.
        File file = new File(tracks.get(position).getPath());
        Date lastModDate = new Date(file.lastModified());
        // The month name follows the default locale, and the pattern ends with a space.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, y ");
        String date_modify = formatter.format(lastModDate);
        // The item's duration goes to formatDuration, which reads it as milliseconds.
        holder.durationText.setText("Duration : " + formatDuration(tracks.get(position).getDuration()));
        holder.dateText.setText("Date : " + date_modify);


    }

    /* Format Duration */
    public static String formatDuration(long milliseconds) {
        long second = (milliseconds / 1000) % 60;
        long minute = (milliseconds / (1000 * 60)) % 60;
        long hour = (milliseconds / (1000 * 60 * 60)) % 24;
        String r_second = String.format("%02d", second);
        String r_minute = String.format("%02d", minute);
        String r_hour = String.format("%02d", hour);

        if (hour > 0) {
            return r_hour + ":" + r_minute + ":" + r_second;
        } else {
            return r_minute + ":" + r_second;
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }


    /**
     * Looks up the row's views once, when the row is inflated; onBindViewHolder then only fills
     * them.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {

        ImageView playButton, pauseButton;
        TextView titleText;
        TextView numberText;
        int position;
        ImageView addButton;
        TextView dateText, durationText;


        public TrackViewHolder(View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.ic_play);
            pauseButton = itemView.findViewById(R.id.ic_pause);
            titleText = itemView.findViewById(R.id.textView1);
            numberText = itemView.findViewById(R.id.imageView1);
            addButton = itemView.findViewById(R.id.IvaddAudio);
            dateText = itemView.findViewById(R.id.date);
            durationText = itemView.findViewById(R.id.duration);
        }
    }


    /**
     * Implemented by the screen that owns the list. onAddClicked receives the row index captured
     * at bind time, after playback has been stopped and the mark cleared.
     */
    public interface AdapterListener {

        void onAddClicked(int position);
    }
}
