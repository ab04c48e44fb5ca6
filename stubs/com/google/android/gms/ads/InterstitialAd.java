// Stand-in for Google Mobile Ads' interstitial (play-services-ads, not served here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad network here: nothing loads and no listener is called. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false here; the real ad is true once one has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
