/*
 * Plain holder for the display width and height in pixels, filled in by whoever measures the
 * display. getWidth returns 0 until setWidth is called.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

/**
 * Holds the display size in pixels. Only the width can be read back.
 */
public class ScreenSize {
    private int height;
    private int width;

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
