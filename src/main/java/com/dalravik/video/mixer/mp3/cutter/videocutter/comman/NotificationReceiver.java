/*
 * Posts one notification per broadcast, alternating between promoting an app from a saved list and
 * promoting this app. The ad list, a running notification count and the rotation index all live in
 * the "caller_announcer" preferences and are read at the start of each broadcast, so the static
 * fields carry nothing that survives past it. An even count shows the ad at the rotation index, or
 * this app without sound if the index is out of range. An odd count shows this app with the
 * default sound. The count is then stored incremented.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.activity.SplashHomeActivity;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdList;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdModel;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Also used as the notification id, so each broadcast posts a new notification instead of
     * replacing the previous one.
     */
    private static int notiCount = 0;
    private static int adIndex = 0;

    /**
     * Static and refilled from preferences on each broadcast.
     */
    private static ArrayList<AdModel> datalist = new ArrayList<AdModel>();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("NOTIFICATION-->","receive"+notiCount+"mmm"+adIndex+"mmm"+datalist.size());

        SharedPreferences sharedPref1 = context.getSharedPreferences("caller_announcer", Context.MODE_PRIVATE);
        String adsJson = sharedPref1.getString("noti_list", "");

        notiCount = sharedPref1.getInt("noti_count", 0);
        adIndex = sharedPref1.getInt("m", 0);
        Log.i("json", "json"+adsJson);
        // An empty saved string leaves datalist as it was.
        if (!adsJson.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            AdList list = gson.fromJson(adsJson, AdList.class);
            // Old entries are cleared only when the parsed list has entries. A parsed empty list
            // therefore adds nothing and keeps whatever the static list already held.
            if(list.getAds() != null && list.getAds().size() > 0)
            {
                datalist.clear();
            }
            datalist.addAll(list.getAds());
        }

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Used by both branches that promote this app. CLEAR_TOP closes any activities above an
        // existing SplashHomeActivity in the task, so that instance comes forward instead of a new
        // one being stacked on top.
        Intent notificationIntent = new Intent(context, SplashHomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder;

        // Counts alternate: 0 shows an ad, 1 this app, 2 the next ad, and so on. With 3 saved ads,
        // the ads shown on counts 0, 2, 4 and 6 are 0, 1, 2 and 0.
        if(notiCount%2 == 0)//ads
        {
            Log.e("NOTIFICATION-->","MID%2 == 0");

            // adIndex is the rotating index into the ad list. If it is past the end (a shorter list
            // was saved), this slot falls back to a notification for this app, without sound, and
            // adIndex starts again at 0.
            if(datalist.size() > adIndex)
            {
                Log.e("NOTIFICATION-->","datalist.size() > m");

                Intent intent2;
                try {
                    // Points at the store listing for the ad's package name through the market
                    // scheme.
                    intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + datalist.get(adIndex).getPackageName()));
                } catch (ActivityNotFoundException anfe) {
                    intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + datalist.get(adIndex).getPackageName()));
                }

                // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
                // has its extras replaced instead of a new one being created.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                // This channel id must equal the one created below on Android O and later, or the
                // notification has no channel there.
                builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name) + " ChannelId")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(datalist.get(adIndex).getName())
                            .setContentText("Click here to open " + datalist.get(adIndex).getName().toLowerCase())
                            .setSound(defaultSoundUri)
                            .setWhen(when)
                            .setContentIntent(pendingIntent)
                            .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000});
                // adIndex wraps around the list. With 3 ads, the sequence is 0, 1, 2, 0. It is
                // committed synchronously so the next broadcast continues from it.
                adIndex++;
                if(adIndex>=datalist.size())
                    adIndex = 0;
                SharedPreferences.Editor editor1 = sharedPref1.edit();
                editor1.putInt("m", adIndex);
                editor1.commit();
            }
            else
            {

                Log.e("NOTIFICATION-->","datalist.size() > else");
                adIndex = 0;
                sharedPref1.edit().putInt("m", adIndex).commit();

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name) + " ChannelId")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getText(R.string.app_name))
                            .setContentText("Click here to open " + context.getText(R.string.app_name).toString().toLowerCase())
                            .setWhen(when)
                            .setContentIntent(pendingIntent)
                            .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000});
            }
        }
        else //app notification
            {
                Log.e("NOTIFICATION-->","MID%2 == 0  else");

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name) + " ChannelId")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getText(R.string.app_name))
                            .setContentText("Click here to open " + context.getText(R.string.app_name).toString().toLowerCase())
                            .setSound(defaultSoundUri)
                            .setWhen(when)
                            .setContentIntent(pendingIntent)
                            .setVibrate( new long[] {1000, 1000, 1000, 1000, 1000});
        }


        // Re-creating an existing channel does not change its importance, so this can run on every
        // broadcast.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.e("TAG", "##IS OREO##");
            NotificationChannel notificationChannel = new NotificationChannel(context.getResources().getString(R.string.app_name) + " ChannelId", context.getResources().getString(R.string.app_name) + " Channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            Log.e("TAG", "##IS OREO## after");
        }
        Notification notification = builder.build();
        // The id is the count before it is incremented below.
        notificationManager.notify(notiCount, notification);

        notiCount++;
        // commit writes synchronously, so the next broadcast reads the new count.
        SharedPreferences.Editor editor = sharedPref1.edit();
        editor.putInt("noti_count", notiCount);
        editor.commit();
    }

}
