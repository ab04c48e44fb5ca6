/*
 * Keeps process-wide state. onCreate stores the instance in a static field, registers one
 * LifecycleTracker as both activity-lifecycle and component callbacks, and starts loading an
 * interstitial ad. Screens reach the ScreenSize and the ad through getInstance(). showInterstitial
 * shows only an ad whose load has finished.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter;

import android.app.Application;

import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.LifecycleTracker;
import com.dalravik.video.mixer.mp3.cutter.videocutter.comman.ScreenSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: one shared ScreenSize, the interstitial ad, and the lifecycle tracker.
 */
public class AudioToVideoEditorApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance() called before then returns null.
     */
    private static AudioToVideoEditorApplication instance;

    private final ScreenSize screenSize = new ScreenSize();
    public InterstitialAd interstitialAd;
    public AdRequest adRequest;

    public static AudioToVideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LifecycleTracker tracker = new LifecycleTracker();
        registerActivityLifecycleCallbacks(tracker);
        registerComponentCallbacks(tracker);
        loadInterstitial();
    }

    public ScreenSize getScreenSize() {
        return screenSize;
    }

    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /** Shows the interstitial when one is loaded; true when it was shown. */
    public boolean showInterstitial() {
        if (!isAdLoaded()) {
            return false;
        }
        interstitialAd.show();
        return true;
    }

    /**
     * Each call replaces both the ad object and the request, so a loaded ad that has not been
     * shown is dropped. showInterstitial does not call this again after showing.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
