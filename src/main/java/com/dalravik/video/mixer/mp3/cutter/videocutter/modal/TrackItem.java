package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

/**
 * Plain holder for a track's path, name and duration. The unit of duration is whatever the
 * caller stores.
 */
public class TrackItem {
    private String name;
    private long duration;
    private String path;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {

        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
