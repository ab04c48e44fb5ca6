/*
 * Copies one video row from the first cursor's current position into final fields using MediaStore
 * column names; the second cursor and the context are not read. Only the thumbnail can change
 * after construction, through its setter. Four getters return the same path value.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class VideoItem
{
  private final String title;
  private final String path;
  private final long duration;
  private final String mimeType;
  private final long size;
  private Bitmap thumbnail;
  private final int id;

  public VideoItem(Cursor paramCursor, Cursor paramCursor2, Context paramContext)
  {
    // TITLE uses getColumnIndexOrThrow, so a cursor without that column throws
    // IllegalArgumentException. The other columns use getColumnIndex, which gives -1 when a column
    // is absent.
    this.title =paramCursor.getString(paramCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
    this.path =paramCursor.getString(paramCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    // Size is read as a long here, as in MovieItem.
    this.size = paramCursor.getLong(paramCursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
    this.mimeType =paramCursor.getString(paramCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
    this.duration =paramCursor.getLong(paramCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
    this.id =paramCursor.getInt(paramCursor.getColumnIndex(MediaStore.MediaColumns._ID));
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getName() { return this.title; }
  /**
   * getFullPath, getVideoPath, getFilePath and getPath all return the DATA column read in the
   * constructor.
   */
  public String getFullPath() { return this.path; }
  public String getVideoPath() { return this.path; }
  public String getFilePath() { return this.path; }

  public long getSize() {
      return this.size;
  }

  public String getPath() {
      return this.path;
  }

  public String getMimeType() {
      return this.mimeType;
  }

  public long getDuration()
  {
    return this.duration;
  }

  public int getId()
  {
    return this.id;
  }

  public String toString()
  {
    return "Movie [title=" + this.title + ", moviePath=" + this.path + ", mimeType=" + this.mimeType + ", duration=" + "" + ", id=" + this.id + "]";
  }

    /**
     * Null until setThumbnail is called; the constructor never loads one.
     */
    public Bitmap getThumbnail() { 
    	return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
     	this.thumbnail = thumbnail;
    }
}
