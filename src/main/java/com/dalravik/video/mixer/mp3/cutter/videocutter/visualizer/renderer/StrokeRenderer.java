/*
 * Turns each waveform into line segments joining neighbouring samples and draws them all in one
 * drawLines call. The points array is kept between calls and only ever grows.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a byte waveform as connected line segments across the bounds with the given Paint, as
 * comman.VisualizerView does. With cycleColor the hue of the Paint moves on a little each draw.
 */
public class StrokeRenderer {

    private Paint paint;
    private boolean cycleColor;
    private float[] points;

    public StrokeRenderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    public void render(Canvas canvas, byte[] waveform, Rect bounds) {
        // Four floats per segment: a 1024-byte capture needs 1023 segments, or 4092 values, which
        // fit in the 4096 allocated.
        if (points == null || points.length < waveform.length * 4) {
            points = new float[waveform.length * 4];
        }
        // Visualizer bytes are unsigned 8-bit samples, 128 being silence: adding 128 and casting
        // back to byte centres silence on the middle line.
        for (int i = 0; i < waveform.length - 1; i++) {
            points[i * 4] = bounds.width() * i / (waveform.length - 1);
            // Integer arithmetic throughout: with height 200, a shifted sample of 64 gives 100 +
            // 64 * 100 / 128 = 150, and -128 gives 0, the top edge.
            points[i * 4 + 1] = bounds.height() / 2 + ((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128;
            points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
            points[i * 4 + 3] = bounds.height() / 2 + ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
        }
        if (cycleColor) {
            float[] hsv = new float[3];
            Color.colorToHSV(paint.getColor(), hsv);
            // The hue moves one degree per call and wraps, so 359 becomes 0. Alpha is kept, and
            // the caller's Paint itself is changed.
            hsv[0] = (hsv[0] + 1) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), hsv));
        }
        canvas.drawLines(points, 0, (waveform.length - 1) * 4, paint);
    }
}
