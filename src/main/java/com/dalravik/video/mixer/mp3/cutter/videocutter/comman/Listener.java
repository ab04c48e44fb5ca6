/*
 * Four callbacks, each taking the bar, an index and the value: one at creation, one on each drag
 * step, and one each when a drag starts and when it stops.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

/**
 * Receives CustomRangeSeekBar thumb events; value is the thumb position in percent.
 */
public interface Listener {

    void onCreate(CustomRangeSeekBar bar, int index, float value);

    void onSeek(CustomRangeSeekBar bar, int index, float value);

    void onSeekStart(CustomRangeSeekBar bar, int index, float value);

    void onSeekStop(CustomRangeSeekBar bar, int index, float value);
}
