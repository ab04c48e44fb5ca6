/*
 * Draws a grey track with a coloured selected span and two round thumbs, and lets a touch drag
 * whichever thumb is nearer. Positions are kept as fractions in normMin and normMax. toX and
 * toNorm convert between those fractions and pixels, and toValue turns a fraction back into the
 * absolute range. Every move redraws and reports both values, and the release reports them once
 * more.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

/**
 * Two-thumb range bar over absolute values (e.g. ms). The selection starts as the full range;
 * the listener hears every drag step and the release.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept only for its runtime type, which toValue uses to choose the boxed type it returns.
     */
    private final T absoluteMin;
    private final double minValue, maxValue;
    // selected part, as fractions 0..1 of the whole range
    private double normMin = 0d, normMax = 1d;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius of 12 dp in pixels, for example 24 px at density 2. It also sets the inset at
     * both ends, the line width and the default height.
     */
    private final float radius;
    // 0 = min thumb, 1 = max thumb, -1 = none
    private int pressedThumb = -1;
    private OnRangeChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        minValue = absoluteMin.doubleValue();
        maxValue = absoluteMax.doubleValue();
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double norm) {
        // Example: a range of 0 to 10,000 ms with norm 0.25 gives 2500. Integer and Long results
        // are rounded to the nearest whole number, and types other than Integer, Long and Float
        // come back as Double.
        double value = minValue + norm * (maxValue - minValue);
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private float toX(double norm) {
        // Thumbs sit radius pixels in from each edge so their circles are not clipped. At width
        // 200 and radius 24 the track is 152 px, and norm 0.5 maps to 24 + 76 = 100.
        return (float) (radius + norm * (getWidth() - 2 * radius));
    }

    private double toNorm(float x) {
        double width = getWidth() - 2 * radius;
        // The inverse of toX, clamped to 0..1. Before layout, when the track width is not
        // positive, every touch maps to 0. At width 200 and radius 24, x = 100 gives 76 / 152 =
        // 0.5.
        return width <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - radius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width, or 200 px when none is given, and asks for a height of three
        // radii.
        setMeasuredDimension(getDefaultSize(200, widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawLine(toX(normMin), y, toX(normMax), y, paint);
        canvas.drawCircle(toX(normMin), y, radius, paint);
        canvas.drawCircle(toX(normMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double norm = toNorm(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double toMin = Math.abs(norm - normMin), toMax = Math.abs(norm - normMax);
                // on a tie (thumbs together) take the one that can move toward the touch
                pressedThumb = toMin < toMax || (toMin == toMax && (norm < normMin || normMin >= 0.5)) ? 0 : 1;
                // Stops a scrolling parent from taking over the gesture once a thumb is grabbed.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each thumb is clamped by the other, so normMin never exceeds normMax. A move
                // with no grabbed thumb changes nothing and reports nothing.
                if (pressedThumb == 0) normMin = Math.min(norm, normMax);
                else if (pressedThumb == 1) normMax = Math.max(norm, normMin);
                else break;
                invalidate();
                notifyListener();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != -1) notifyListener();
                pressedThumb = -1;
                break;
        }
        // Consumes every event, including ACTION_DOWN, so the rest of the gesture keeps coming to
        // this view.
        return true;
    }

    private void notifyListener() {
        if (listener != null) listener.onRangeChanged(this, toValue(normMin), toValue(normMax));
    }
}
