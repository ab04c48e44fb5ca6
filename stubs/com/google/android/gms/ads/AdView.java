// Stand-in for Google Mobile Ads' banner view (play-services-ads, not served here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network here: nothing loads and no listener is called. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Drops the listener; the real view keeps it and calls it.
     */
    public void setAdListener(AdListener listener) {
    }
}
