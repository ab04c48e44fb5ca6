/*
 * Snapshots one media row into final fields, reading only the cursor's current position, so the
 * caller must move the cursor to the row before constructing. The context argument is not read.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import android.content.Context;
import android.database.Cursor;

public class MovieItem
{
  private final String title;
  private final long duration;
  private final String path;
  private final int id;
  private final String mimeType;
  private final long size;

  public MovieItem(Cursor paramCursor, Context paramContext)
  {
    // Only _display_name and _size use getColumnIndexOrThrow, so a cursor missing either column
    // makes the constructor throw IllegalArgumentException.
    this.title = paramCursor.getString(paramCursor.getColumnIndexOrThrow("_display_name"));
    this.path = paramCursor.getString(paramCursor.getColumnIndex("_data"));
    this.mimeType = paramCursor.getString(paramCursor.getColumnIndex("mime_type"));
    this.duration = paramCursor.getLong(paramCursor.getColumnIndex("duration"));
    this.id = paramCursor.getInt(paramCursor.getColumnIndex("_id"));
	// Size is read as a long, so files over 2 GB keep their size.
	this.size = paramCursor.getLong(paramCursor.getColumnIndexOrThrow("_size"));
  }

  public String getTitle()
  {
    return this.title;
  }

  /**
   * Returns the display name, the same value as getTitle.
   */
  public String getName()
  {
    return this.title;
  }

  public String getPath()
  {
    return this.path;
  }

  public long getDuration()
  {
    return this.duration;
  }

  public long getSize() {
	  return this.size;
  }

  /**
   * mimeType and id appear only here, since they have no getters; size is left out.
   */
  public String toString()
  {
    return "Movie [title=" + this.title + ", moviePath=" + this.path + ", mimeType=" + this.mimeType + ", duration=" + this.duration + ", id=" + this.id + "]";
  }
}
