/*
 * RecyclerView adapter over a caller-owned list of MyAlbumItem rows. A tap passes the row's
 * position and item to ItemClickListener.onItemClick. A long press asks for confirmation in an
 * AlertDialog and, on YES, deletes the row's file and calls onDeleted so the owner can reload.
 * Each handler is set in onBindViewHolder and uses the position from that bind.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows MyAlbumItem rows with their name, duration and date; the file path of a row is used for
 * deletion.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    Context context;
    /**
     * The list passed in, kept by reference; the caller's changes show once it notifies this
     * adapter.
     */
    ArrayList<MyAlbumItem> items;
    /**
     * Tap handling checks this for null before use.
     */
    ItemClickListener listener;


    public AudioAdapter(Context context, ArrayList<MyAlbumItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {

        holder.nameText.setText(items.get(position).getName());
        holder.durationText.setText("Duration : " + items.get(position).getDuration());
        holder.dateText.setText("Date : " + items.get(position).getDate());


        // The handlers capture this bind's position, so a row moved without a rebind would report
        // its old index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position, items.get(position));
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is built on the adapter's context, so the constructor must get one
                // that can show dialogs, such as an activity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("Are you sure to delete this audio?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes only the file at getFilePath(). The delete result is ignored and
                        // items is not changed, so the redraw shows the same entries.
                        new File(items.get(position).getFilePath()).delete();
                        // notifyDataSetChanged rebinds every row before the owner is told through
                        // onDeleted.
                        notifyDataSetChanged();
                        listener.onDeleted();
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so the view does not also deliver a
                // click when the finger is released.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count reads the shared list each time, so it follows the caller's edits.
        return items.size();
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, durationText, dateText;

        /**
         * Looks up the three text views of audio_item; the name view uses the id txt_videoName.
         */
        public AudioViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_videoName);
            dateText = itemView.findViewById(R.id.txt_audio_date);
            durationText = itemView.findViewById(R.id.txt_audioDuration);
        }
    }

    /* call back */
    public interface ItemClickListener {
        public void onItemClick(int pos, MyAlbumItem item);

        public void onDeleted();
    }

}
