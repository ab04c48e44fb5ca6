/*
 * Holds a list of AdModel entries that starts empty; setAds swaps in the given list reference.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import java.util.ArrayList;

public class AdList {
    private ArrayList<AdModel> ads = new ArrayList<>();

    public ArrayList<AdModel> getAds() {
        return ads;
    }

    public void setAds(ArrayList<AdModel> ads) {
        this.ads = ads;
    }
}
