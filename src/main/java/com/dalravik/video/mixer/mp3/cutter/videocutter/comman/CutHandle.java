/*
 * Models the two draggable cut markers, each with a bitmap, a value in percent, a left pixel
 * position and an offset. Instances come only from createHandles, which builds index 0 with
 * ic_cut_1 and index 1 with ic_cut and caches each bitmap's size. The static size helpers read the
 * first handle, so they report the first bitmap's size for both.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

import java.util.List;
import java.util.Vector;

public class CutHandle {

    // bitmap for the handle
    private Bitmap bitmap;

    // value in percent and left pixel position
    private float value = 0, pos = 0;
    private float offset;

    // size of bitmap
    private int width;
    private int height;

    // index of the handle
    private int index;


    private CutHandle() {
    }

    public int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets the value, in percent, that the handle stands for.
     *
     * @param value in percent
     */
    public void setValue(float value) {
        this.value = value;
    }

    public float getPos() {
        return pos;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The size is cached here, so getWidth and getHeight always match the bitmap. A null bitmap
     * from a failed decode throws at getWidth.
     */
    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public static List<CutHandle> createHandles(Resources resources) {
        // A Vector holding exactly two handles, ordered by index.
        List<CutHandle> handles = new Vector<>();
        CutHandle handle;
        for (int i = 0; i < 2; i++) {
            handle = new CutHandle();
            handle.setIndex(i);
            if (i == 0) {
                handle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_cut_1));
            } else if (i == 1) {
                handle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_cut));
            }
            handles.add(handle);
        }
        return handles;
    }

    public static int getHandleWidth(List<CutHandle> handles) {
        // Needs a non-empty list; an empty one throws IndexOutOfBoundsException.
        return handles.get(0).getWidth();
    }

    public static int getHandleHeight(List<CutHandle> handles) {
        return handles.get(0).getHeight();
    }

    public int getWidth() {
        return width;
    }


    private int getHeight() {
        return height;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
