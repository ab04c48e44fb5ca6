package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

/**
 * Holds one video folder (bucket) of the gallery: its name, the path of one video in it, the date
 * taken, the bucket id and the number of videos. date and bucketId have setters only.
 */
public class AudioItem {
    private String path;
    private String date;
    private long bucketId;
    private int count;
    private String title;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
