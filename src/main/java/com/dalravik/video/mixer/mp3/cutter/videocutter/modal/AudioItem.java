package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

/**
 * Holds one audio track's metadata. id and album have setters only, so this class offers no way to
 * read them back.
 */
public class AudioItem {
    private String artist;
    private String album;
    private long id;
    private int trackNumber;
    private String title;

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getName() { return title; }
    public int getCount() { return trackNumber; }
    public void setCount(int count) { this.trackNumber = count; }
    public String getPath() { return artist; }
    public void setPath(String path) { this.artist = path; }
    public void setDate(String date) { this.album = date; }
    public void setBucketId(long bucketId) { this.id = bucketId; }
}
