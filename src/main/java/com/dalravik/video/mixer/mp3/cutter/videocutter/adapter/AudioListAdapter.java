/*
 * RecyclerView adapter over a caller-owned MyAlbumItem list. A tap opens AudioPlayerActivity with
 * the row's path, name, duration, position and uri, plus the whole list, as extras. A long press
 * confirms in an AlertDialog and, on YES, deletes the file, removes the row from the list and
 * redraws. It takes no listener, so its owner is not told of deletes.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.AudioPlayerActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.MyAlbumItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows MyAlbumItem rows with their name, date, size and duration.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioListViewHolder> {

    Context context;
    /**
     * Held by reference, so the remove on delete also shrinks the caller's list.
     */
    ArrayList<MyAlbumItem> items;


    /**
     * The context is used both to start the player activity and to build the delete dialog.
     */
    public AudioListAdapter(Context context, ArrayList<MyAlbumItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AudioListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_new, parent, false);
        return new AudioListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioListViewHolder holder, int position) {

        holder.titleText.setText(items.get(position).getName());
        // Date, size and duration come straight from the item, with no labels added.
        holder.dateText.setText(items.get(position).getDate());
        holder.sizeText.setText(items.get(position).getSize());
        holder.durationText.setText(items.get(position).getDuration());

        // The handler reads items at the bound position when tapped, so it sends whatever row
        // holds that index at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the player for the file at getFilePath(). "isshown" is sent as the string
                // "true", not a boolean, so the receiver must read it as a string.
                Intent intent = new Intent(context, AudioPlayerActivity.class);
                intent.putExtra("filePath", items.get(position).getFilePath());
                intent.putExtra("name", items.get(position).getName());
                intent.putExtra("isshown", "true");
                intent.putExtra("duration", items.get(position).getDuration());
                // mPostion holds the index of this row within the songlist extra sent below.
                intent.putExtra("mPostion", position);
                intent.putExtra("uri", items.get(position).getUri());
                // The whole list goes in as a Parcelable ArrayList.
                intent.putParcelableArrayListExtra("songlist", items);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The support AlertDialog needs a context with an AppCompat theme, normally the
                // hosting activity.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("Are you sure to delete this audio?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the file and its row. The result is ignored, and no listener is
                        // told.
                        new File(items.get(position).getFilePath()).delete();
                        // Removing shifts later rows up one index. notifyDataSetChanged rebinds
                        // every visible row, so each handler captures its new position.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                // Consumed, so no click follows the long press.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Follows the shared list, which shrinks as rows are deleted.
        return items.size();
    }

    public class AudioListViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView sizeText;
        TextView durationText;
        TextView dateText;

        /**
         * Binds the four text views of audio_item_new; the title uses the txt_videoName id.
         */
        public AudioListViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_videoName);
            durationText = itemView.findViewById(R.id.txt_videoDuration);
            dateText = itemView.findViewById(R.id.txt_video_date);
            sizeText = itemView.findViewById(R.id.txt_video_size);
        }
    }

}
