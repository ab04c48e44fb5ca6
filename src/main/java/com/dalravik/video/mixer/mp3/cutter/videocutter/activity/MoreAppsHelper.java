/*
 * Each call opens the link at the stored index with an ACTION_VIEW intent and then saves the next
 * index, going back to 0 after the last entry. With three links, successive calls open 0, 1, 2, 0.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.AppState;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.PrefsHelper;

/**
 * Opens the "more apps" links in AppState.moreApps one per call, rotating through them with an
 * index saved in preferences.
 */
public class MoreAppsHelper {

    private static String[] emptyStrings = new String[0];

    public static void openMoreApp(Context context) {
        int index = PrefsHelper.getInt(context, "more_app_count");
        Log.e("TAG", "flag1 => " + index);
        if (index == 0) {
            // An empty list opens nothing and leaves the stored index as it is.
            if (AppState.moreApps.size() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppState.moreApps.get(index).url));
                context.startActivity(intent);

                // With one link, index becomes 1, which equals the size, so 0 is saved and every
                // call opens that same link.
                index++;
                PrefsHelper.putInt(context, "more_app_count", index == AppState.moreApps.size() ? 0 : index);
            }
        } else {
            if (AppState.moreApps.size() > index) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppState.moreApps.get(index).url));
                context.startActivity(intent);
                index++;
                // wrap around to the first app after the last one
                PrefsHelper.putInt(context, "more_app_count", index == AppState.moreApps.size() ? 0 : index);
            }
        }
    }
}
