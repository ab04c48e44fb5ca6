/*
 * Describes one media entry: uri, name, file path, selection flag and thumbnail, with size,
 * duration and date kept as text. It can travel two ways. As a Parcelable, writeToParcel and the
 * Parcel constructor must handle the fields in the same order. Through Java serialization, the
 * custom writeObject and readObject carry the transient Uri and Bitmap. The no-argument
 * constructor plus setters build items directly.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyAlbumItem implements Parcelable, Serializable {

    /**
     * Marked transient so defaultWriteObject skips it; readObject rebuilds it after the default
     * fields.
     */
    transient Uri uri;
    String name;
    String size;
    String duration;
    String date;
    String filePath;
    boolean selected;
    transient Bitmap thumbnail;

    /**
     * Field order is uri, name, size, duration, date, filePath, thumbnail, selected. Adding a
     * field means inserting it at the same position here and in writeToParcel.
     */
    public MyAlbumItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        size = in.readString();
        duration = in.readString();
        date = in.readString();
        filePath = in.readString();
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        // Any non-zero byte reads back as true, matching the 1 or 0 written last in writeToParcel.
        selected = in.readByte() != 0;
    }

    /**
     * Leaves every field null or false; callers fill them through setters.
     */
    public MyAlbumItem() {
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(duration);
        dest.writeString(date);
        dest.writeString(filePath);
        dest.writeParcelable(thumbnail, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    // Uri and Bitmap are not Serializable: the uri is written as its text, the thumbnail as PNG.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the non-transient fields first. readObject also calls defaultReadObject first, so
        // the two extra objects that follow line up in the same order.
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect. When thumbnail is null the
        // buffer stays empty and null is written instead.
        if (thumbnail != null) thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeObject(thumbnail == null ? null : png.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        uri = text == null ? null : Uri.parse(text);
        byte[] png = (byte[]) in.readObject();
        // decodeByteArray returns null if the bytes cannot be decoded, so thumbnail can be null
        // even when bytes were stored.
        thumbnail = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Parcel constructor, so that
     * constructor's read order is the one that must match writeToParcel.
     */
    public static final Creator<MyAlbumItem> CREATOR = new Creator<MyAlbumItem>() {
        @Override
        public MyAlbumItem createFromParcel(Parcel in) {
            return new MyAlbumItem(in);
        }

        @Override
        public MyAlbumItem[] newArray(int size) {
            return new MyAlbumItem[size];
        }
    };
}
