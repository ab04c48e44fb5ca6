/*
 * Shows an exit dialog whose card is sized from AppState's screen dimensions and whose
 * three-column grid lists AppState.exitAds in reverse order. onCreate must run its steps in this
 * order, because setListeners and setupLayout dereference the views that initViews looks up. Exit
 * closes the dialog and finishes the host activity, cancel only closes it, and the more-apps icon
 * opens a chooser to share a Play Store link to this app. Each grid cell loads its thumbnail
 * through Glide and opens the entry's app link when tapped.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Exit dialog that shows a grid of entries from AppState.exitAds, with exit, cancel and share
 * actions.
 */
public class AdDialog extends Dialog implements
        View.OnClickListener {

    /**
     * The host activity serves as the adapter's context, is finished by the exit button and starts
     * the share chooser.
     */
    public Activity activity;
    public Button exitButton, cancelButton;
    private RecyclerView adsList;
    private CardView cardView;
    private ImageView moreAppsIcon;


    public AdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addcenter_custom_dialog);

        initViews();
        setListeners();
        setupLayout();
    }

    private void initViews() {
        adsList = findViewById(R.id.rv_load_ads);
        cardView = findViewById(R.id.card_view);
        moreAppsIcon = findViewById(R.id.iv_more_apps);
        exitButton = findViewById(R.id.btn_exit);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    private void setListeners() {
        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        moreAppsIcon.setOnClickListener(this);
    }

    private void setupLayout() {
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // The card is 75% of the screen height. For example, 1920 gives 1440. params
        // and params1 are the same object.
        params.height = (int) (AppState.screenHeight * 0.75);

        ViewGroup.LayoutParams params1 = cardView.getLayoutParams();
        // The card takes 90% of the screen width.
        params1.width = (int) (AppState.screenWidth * 0.90);

        // Three columns, so seven entries fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        adsList.setLayoutManager(gridLayoutManager);
        List<AdModel> tempList = new ArrayList<>();
        // Copied in reverse so the last entry in exitAds shows first. exitAds itself is left
        // unchanged.
        for (int i = AppState.exitAds.size() - 1; i >= 0; i--) {
            AdModel model = AppState.exitAds.get(i);
            tempList.add(model);
        }
        AdAdapter adAdapter = new AdAdapter(activity, tempList);
        adsList.setAdapter(adAdapter);
    }

    @Override
    public void onClick(View v) {
        // Every branch reaches the dismiss after the switch, so the dialog closes on any click,
        // including a share.
        switch (v.getId()) {
            case R.id.btn_exit:
                // The dialog is dismissed before its activity finishes, so it is not left attached
                // to the finishing activity's window.
                dismiss();
                activity.finish();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.iv_more_apps:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                    // The text is the app name in lower case, followed by a Play Store details
                    // link built from this package name.
                    String shareMessage = "Download this amazing "
                            + ((activity.getString(R.string.app_name).toLowerCase()) + " app from play store" + "\n\n\n");
                    shareMessage = shareMessage
                            + "https://play.google.com/store/apps/details?id="
                            + activity.getPackageName() + "\n\n";

                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // The chooser lets the user pick which app receives the text/plain share.
                    activity.startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Binds a list of AdModel entries to grid cells, and recomputes every size from
     * AppState.screenWidth on each bind.
     */
    public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {

        Context context;
        List<AdModel> items = new ArrayList<>();

        public AdAdapter(Context context, List<AdModel> items) {
            this.context = context;
            // The list passed in is used as is and replaces the default empty list, so the
            // caller's reversed copy is what the grid shows.
            this.items = items;
        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView icon, adImage;
            TextView downloadText;

            public AdViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_icon);
                downloadText = itemView.findViewById(R.id.tv_download);
                progressBar = itemView.findViewById(R.id.progressBar);
                adImage = itemView.findViewById(R.id.iv_ad);
            }
        }

        public AdViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_row_ad_data, parent, false);
            return new AdViewHolder(view);
        }

        public void bindItem(final AdViewHolder holder, final int position) {
            // Holders are marked non-recyclable, so each row view stays tied to this position, and
            // the asynchronous Glide callback and the click listener set below only affect the row
            // they were made for.
            holder.setIsRecyclable(false);

            PrefsHelper.getInt(context, "item_size");
            // Icon and label size is 23% of the screen width. For example, 1080 gives
            // 248.
            int size = (int) (AppState.screenWidth * 0.23);
            // These are the views' own layout params objects, so assigning their fields changes
            // the sizes used at the next layout.
            ViewGroup.LayoutParams txtParams = holder.downloadText.getLayoutParams();
            ViewGroup.LayoutParams imgParams = holder.icon.getLayoutParams();

            // The icon is a square of that size, and the label takes the same width.
            holder.icon.getLayoutParams().width = size;
            imgParams.height = size;
            txtParams.width = size;

            // The badge is half the icon width at a 125:105 width-to-height ratio. A size of 248
            // gives 124 by 104, with the height rounded down by integer division.
            holder.adImage.getLayoutParams().width = size / 2;
            holder.adImage.getLayoutParams().height = (holder.adImage.getLayoutParams().width * 105) / 125;

            // The thumbnail loads asynchronously, and the progress bar is hidden only when an
            // image arrives, so it stays visible if the load fails.
            Glide.with(context).load(items.get(position).getThumbImage()).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    holder.icon.setImageDrawable(resource);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the entry's link with ACTION_VIEW through the adapter's context. The
                    // position was captured at bind time, which still matches this row because
                    // holders are not recycled.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getAppLink())));

                }
            });
        }


    }


}
