package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

/**
 * Plain holder for a track's title, artist and duration. The unit of duration is whatever the
 * caller stores.
 */
public class TrackItem {
    private String artist;
    private long duration;
    private String title;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

}
