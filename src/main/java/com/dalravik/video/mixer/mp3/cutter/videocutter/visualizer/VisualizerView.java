/*
 * Shows live audio as a waveform. link attaches an android Visualizer to a MediaPlayer's audio
 * session, and each capture is stored in waveform and triggers invalidate. onDraw passes the
 * latest capture and the view bounds to every StrokeRenderer, in the order they were added.
 * release frees the Visualizer and also runs at the start of each link.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer.renderer.StrokeRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the waveform of a linked MediaPlayer through android's Visualizer on the player's
 * audio session and draws each capture through the added renderers.
 */
public class VisualizerView extends View {

    /**
     * Latest capture. release does not clear it, so the last frame is drawn again on any later
     * redraw.
     */
    private byte[] waveform;
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private Rect bounds = new Rect();
    private List<StrokeRenderer> renderers = new ArrayList<>();
    private Visualizer visualizer;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Releases the capture of a previously linked player first. Without RECORD_AUDIO, or when the
     * session cannot be captured, only a log line is written and nothing is drawn.
     */
    public void link(MediaPlayer player) {
        release();
        try {
            visualizer = new Visualizer(player.getAudioSessionId());
            // Uses the largest capture size the device allows, so each waveform carries as many
            // samples as possible.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Captures at half the maximum rate and asks only for waveform data, so the FFT
            // callback stays empty.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                    waveform = bytes;
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("VisualizerView", "link: " + e);
            visualizer = null;
        }
    }

    public void addRenderer(StrokeRenderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            // Clearing the field makes a second release do nothing.
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            for (StrokeRenderer renderer : renderers) {
                renderer.render(canvas, waveform, bounds);
            }
        }
    }
}
