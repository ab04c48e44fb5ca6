/*
 * Plain holder for a video's title, path, duration and thumbnail bitmap. The thumbnail has a
 * setter but no getter here, and duration is stored in whatever unit the caller supplies.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import android.graphics.Bitmap;

public class ThumbItem {
    private String title;
    private long duration;
    private String path;
	private Bitmap thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

	public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
