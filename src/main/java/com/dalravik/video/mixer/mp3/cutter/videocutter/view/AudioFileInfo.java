/*
 * Mutable bean filled one field at a time through setters. Nothing is computed or checked, and
 * every field stays null or false until it is set.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.view;

import android.net.Uri;

/**
 * Describes one saved audio file for the player screen.
 */
public class AudioFileInfo {

    /**
     * Type, size, duration and date are free-form strings chosen by the caller; this class does
     * not parse them.
     */
    private String type;
    private Uri uri;
    /**
     * The file path and the Uri are stored separately and are not kept in step with each other.
     */
    private String path;
    private String title;
    private boolean favorite;
    private String size;
    private String duration;
    private String date;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
