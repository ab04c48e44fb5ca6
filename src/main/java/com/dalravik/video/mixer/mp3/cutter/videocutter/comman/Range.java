package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

/**
 * Holds a start and an end. Only end can be read back.
 */
public class Range {
    private int start;
    private int end;

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
