/*
 * Draws a byte waveform as a line graph across the whole view. setWaveform stores the array and
 * requests a redraw, and onDraw turns each pair of neighbouring samples into one line segment
 * scaled to the current size. A null waveform draws nothing.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

public class VisualizerView extends View {

    private byte[] waveform;
    private Paint paint = new Paint();
    private float[] points;
    private Rect bounds = new Rect();

    public VisualizerView(Context context) {
        super(context);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        waveform = null;
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setWaveform(byte[] source) {
        waveform = source;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {

            // Four floats per segment. The buffer only ever grows, so a shorter waveform reuses
            // the larger array.
            if (points == null || points.length < waveform.length * 4) {
                points = new float[waveform.length * 4];
            }

            bounds.set(0, 0, getWidth(), getHeight());

            for (int i = 0; i < waveform.length - 1; i++) {

                // x steps evenly from 0 to the full width. With width 300 and 4 samples, the
                // points fall at 0, 100, 200 and 300.
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 and casting back to byte recentres each sample. With height 200, a
                // byte of -128 becomes 0 and gives y = 100, the middle. A byte of 0 becomes -128
                // and gives y = 0, the top. Each step truncates through integer division.
                points[i * 4 + 1] = bounds.height() / 2
                        + ((byte) (waveform[i] + 128)) * (bounds.height() / 2)
                        / 128;
                points[i * 4 + 2] = bounds.width() * (i + 1)
                        / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2
                        + ((byte) (waveform[i + 1] + 128))
                        * (bounds.height() / 2) / 128;
            }

            // Only this waveform's segments; the rest of a grown buffer holds an earlier one.
            canvas.drawLines(points, 0, Math.max(0, waveform.length - 1) * 4, paint);
        }
    }

}
