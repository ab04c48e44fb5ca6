/*
 * Looks up, once at construction, the AppState.appCategories album whose name equals the key, and
 * shows that album's links as rows of names. Tapping a row starts an ACTION_VIEW intent for the
 * link's url, so the system picks the app that opens it. The list is fixed after the constructor,
 * and no method here changes it.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.AppState;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AlbumModel;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AppLinks;

import java.util.ArrayList;

/**
 * Lists the AppLinks of the AppState.appCategories entry named by the key; a tap opens the link.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so an unknown or null key gives zero rows instead of a null list.
     */
    private ArrayList<AppLinks> links = new ArrayList<>();

    public CategoryAdapter(Context context, String key) {
        this.context = context;
        // The first album with a matching name wins. Albums with a null name are skipped instead
        // of throwing.
        for (AlbumModel album : AppState.appCategories) {
            if (album.name != null && album.name.equals(key)) {
                links = album.getLinks();
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppLinks link = links.get(position);
        holder.name.setText(link.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
                // NEW_TASK lets the start succeed when the context is not an Activity, such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
