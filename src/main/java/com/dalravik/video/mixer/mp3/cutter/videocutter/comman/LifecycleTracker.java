/*
 * Watches activity lifecycle and memory callbacks to decide when to delete the file named by
 * CutterUtils.lastPath. onTrimMemory sets a static flag, and the start, resume, pause, stop and
 * configuration callbacks clear it. As a result, the file is removed only when an activity is
 * destroyed after a trim with none of those callbacks in between. Most callbacks also log their
 * own name.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static final String TAG = "b";

    /**
     * Static, so every registered instance shares this one flag.
     */
    private static boolean memoryTrimmed;
    private static boolean initialized;

    private Activity currentActivity;

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        Log.e(TAG, "onActivityCreated: " );
    }

    @Override public void onActivityStarted(Activity activity) {
        Log.e(TAG, "onActivityStarted: " );
        if(memoryTrimmed){
            memoryTrimmed = false;
        }
    }

    @Override public void onActivityResumed(Activity activity) {
        reportState("1");
        Log.e(TAG, "onActivityResumed: " );
        if(memoryTrimmed){
            memoryTrimmed = false;
        }
    }

    public void reportState(String state) {
    }


    @Override
    public void onActivityPaused( Activity activity) {
        reportState("0");
        Log.e(TAG, "onActivityPaused: " );
        if(memoryTrimmed){
            memoryTrimmed = false;
        }
    }

    @Override public void onActivityStopped(Activity activity) {
        Log.e(TAG, "onActivityStopped: " );
        if(memoryTrimmed){
            memoryTrimmed = false;
        }
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
        // lastPath must be non-null here, and an empty string means there is nothing to delete.
        // The path is reset after the delete, so a later destroy does not try again.
        if(memoryTrimmed && !CutterUtils.lastPath.equalsIgnoreCase("")) {

            File file = new File(CutterUtils.lastPath);

            if (file.exists())
                file.delete();

            CutterUtils.lastPath = "";
        }

    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged: " );
        if(memoryTrimmed){
            memoryTrimmed = false;
        }
    }

    @Override public void onLowMemory() {
        Log.e(TAG, "onLowMemory: " );
    }

    @Override public void onTrimMemory(int level) {
        memoryTrimmed = true;
        Log.e(TAG, "onTrimMemory: " );
    }
}
