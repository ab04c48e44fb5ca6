/*
 * Draws a two-handle range selector and turns touch drags into handle positions and percentage
 * values. onMeasure sets the pixel range on every pass and, on the first pass only, places the
 * handles at the two ends. A drag moves a handle's pixel pos, derives its value through
 * pixelToValue and reports it to listeners. While one handle is dragged, the other is pulled along
 * whenever their gap would exceed minGap, which stays zero until refreshThumbs records the current
 * gap. setThumbValue works the other way, from value to pixel, and notifies no one.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-thumb range bar: thumb 0 is the left handle, thumb 1 the right. A thumb's value runs
 * 0..maxValue and its pos, the left pixel edge, minPos..maxPos.
 */
public class CustomRangeSeekBar extends View {

    /**
     * Fills the shaded areas outside the selection in drawHighlight.
     */
    private final Paint activePaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private int measuredWidth;
    /**
     * Bounds for a handle's left edge: 0, and the measured width minus one handle width. Both are
     * reset on every measure.
     */
    private float maxPos, minPos;
    private float maxValue;
    /**
     * Largest distance the two handles' left edges may have while one is dragged before the other
     * is pulled along. It is zero until refreshThumbs runs.
     */
    private float minGap;
    private float thumbWidth;
    private float barHeight;
    private int barOffset;
    float lastTouchX = 0.0f;
    // Thumbs
    private List<CutHandle> thumbs;
    /**
     * True until the first onMeasure has placed the handles at the ends.
     */
    private boolean needsInit;
    /**
     * Index of the handle hit by the last down event, or -1 if the touch missed both. It starts at
     * 0, so the init callback reports the left handle.
     */
    private int pressedThumb = 0;
    private List<Listener> listeners;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float x = event.getX();
        lastTouchX = event.getX();
        int action = event.getAction();
        Log.e("Orin-->>", "onTouchEvent: ==>" + lastTouchX);

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                // A down event outside both handles returns false, so the view gets no further
                // events from that gesture.
                pressedThumb = getThumbIndexAt(x);
                if (pressedThumb == -1) return false;

                CutHandle mTouchedThumb = thumbs.get(pressedThumb);
                // Stores the touch x so that each move measures dx from it.
                mTouchedThumb.setOffset(lastTouchX);
                notifyThumbPressed(this, pressedThumb, mTouchedThumb.getValue());
                return true;

            case MotionEvent.ACTION_UP:

                if (pressedThumb == -1) return false;

                CutHandle tThumb = thumbs.get(pressedThumb);
                notifyThumbReleased(this, pressedThumb, tThumb.getValue());

                return true;


            case MotionEvent.ACTION_MOVE:

                CutHandle thumbTouchStart = thumbs.get(pressedThumb);
                CutHandle otherThumb = thumbs.get(pressedThumb == 0 ? 1 : 0);

                // Example: offset 200, touch 215, pos 300 gives dx 15 and newX 315.
                float dx = lastTouchX - thumbTouchStart.getOffset();
                float newX = thumbTouchStart.getPos() + dx;

                if (pressedThumb == 0) {

                    // When clamped against the right handle, the left one ends up touching it.
                    // Offset is not updated here, so the next dx is still measured from the last
                    // unclamped touch.
                    if (newX + thumbTouchStart.getWidth() >= otherThumb.getPos()) {
                        newX = otherThumb.getPos() - thumbTouchStart.getWidth();
                        thumbTouchStart.setPos(newX);
                    } else if (newX <= minPos) {
                        // At the left bound the handle pins to minPos. The right handle is then
                        // pulled to exactly minGap away if it is farther than that.
                        newX = minPos;
                        thumbTouchStart.setPos(newX);

                        if (otherThumb.getPos() - thumbTouchStart.getPos() > minGap) {
                            newX = thumbTouchStart.getPos() + minGap;
                            otherThumb.setPos(newX);
                            setThumbPixel(1, otherThumb.getPos());
                        }

                    } else {

                        // Both positions are computed from the pre-move pos, so the right thumb is
                        // moved first and lands exactly minGap past the new left position.
                        if (otherThumb.getPos() - (thumbTouchStart.getPos() + dx) > minGap) {
                            newX = thumbTouchStart.getPos() + dx + minGap;
                            otherThumb.setPos(newX);
                            setThumbPixel(1, otherThumb.getPos());
                        }

                        // Updating the offset after the move makes the next move event apply only
                        // the new delta.
                        thumbTouchStart.setPos(thumbTouchStart.getPos() + dx);
                        thumbTouchStart.setOffset(lastTouchX);
                    }

                } else {

                    // Mirrors the left branch: the handle stops at the left handle's edge, pins at
                    // maxPos, or pulls the left handle so it stays within minGap.
                    if (newX <= otherThumb.getPos() + otherThumb.getWidth()) {
                        newX = otherThumb.getPos() + thumbTouchStart.getWidth();
                        thumbTouchStart.setPos(newX);
                    } else if (newX >= maxPos) {
                        newX = maxPos;
                        thumbTouchStart.setPos(newX);
                        if (thumbTouchStart.getPos() - otherThumb.getPos() > minGap) {
                            newX = thumbTouchStart.getPos() - minGap;
                            otherThumb.setPos(newX);
                            setThumbPixel(0, otherThumb.getPos());
                        }

                    } else {

                        if (thumbTouchStart.getPos() + dx - otherThumb.getPos() > minGap) {
                            newX = thumbTouchStart.getPos() + dx - minGap;
                            otherThumb.setPos(newX);
                            setThumbPixel(0, otherThumb.getPos());
                        }

                        thumbTouchStart.setPos(thumbTouchStart.getPos() + dx);
                        thumbTouchStart.setOffset(lastTouchX);
                    }
                }
                // Converts the dragged handle's final pos to a value and fires onSeek. Any partner
                // update has already fired its own onSeek.
                setThumbPixel(pressedThumb, thumbTouchStart.getPos());
                invalidate();
                return true;

            default:
                return false;
        }
    }

    // Converts a pixel position to a percentage, compensating for the thumb width.
    private float pixelToValue(int thumbIndex, float pixelVal) {

        // Example with maxPos 900 and thumbWidth 100: pos 450 gives ratio 50. The left handle then
        // adds 50*100/900, about 5.56, for 55.56. The right handle subtracts (100-50)*100/900 for
        // 44.44. At the ends, the left handle at 0 gives 0 and the right handle at maxPos gives
        // 100.
        float ratio = pixelVal * 100 / maxPos;
        float gabThumbVal;

        if (thumbIndex == 0) {
            gabThumbVal = thumbWidth * ratio / 100 * 100;
            ratio = ratio + gabThumbVal / maxPos;
        } else {
            gabThumbVal = (100 - ratio) * thumbWidth / 100 * 100;
            ratio = ratio - gabThumbVal / maxPos;
        }
        return ratio;
    }

    // Converts a percentage to a pixel position, compensating for the thumb width.
    private float valueToPixel(int thumbIndex, float value) {

        // Same numbers as above: value 50 gives 450 minus 50, which is 400 px, for the left
        // handle, and 450 plus 50, which is 500 px, for the right.
        float px = (maxPos) * value;
        float percentage = 100;


        if (thumbIndex == 0) {
            px = px / (percentage) - (thumbWidth * value) / 100;
        } else {
            percentage = 100 - value;
            px = px / 100 + (percentage * thumbWidth) / 100;
        }
        return px;
    }


    public CustomRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CustomRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView() {

        // The handle sizes drive both the measured height and the pixel range, so they are read
        // before any layout.
        thumbs = CutHandle.createHandles(getResources());
        thumbWidth = CutHandle.getHandleWidth(thumbs);
        barHeight = CutHandle.getHandleHeight(thumbs);
        maxValue = 100;
        barOffset = getContext().getResources().getDimensionPixelOffset(R.dimen._15sdp);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Defers placing the handles until onMeasure knows the width.
        needsInit = true;

        int rangeColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        activePaint.setAntiAlias(true);
        activePaint.setColor(rangeColor);
        activePaint.setAlpha(150);

        int indicatorColor = ContextCompat.getColor(getContext(), R.color.playback_indicator);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setAlpha(200);
    }

    public void refreshThumbs() {

        // Locks the current distance between the handles' left edges as the gap the drag logic
        // keeps. It then reports both values as stop events, so listeners receive the current
        // range.
        minGap = thumbs.get(1).getPos() - thumbs.get(0).getPos();

        notifyThumbReleased(this, 0, thumbs.get(0).getValue());
        notifyThumbReleased(this, 1, thumbs.get(1).getValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minimumWidth =
                getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        measuredWidth = resolveSizeAndState(minimumWidth, widthMeasureSpec, 1);

        int minimumHeight =
                getPaddingBottom() + getPaddingTop() + (int) barHeight;
        final int h = resolveSizeAndState(minimumHeight, heightMeasureSpec, 1);

        setMeasuredDimension(measuredWidth, h);

        minPos = 0;
        // pos is a left edge, so subtracting one handle width keeps the right handle fully inside
        // the view.
        maxPos = measuredWidth - thumbWidth;

        // Runs only once: the left handle gets value 0 and pos 0, the right gets maxValue and
        // maxPos. onCreate then reports the value of handle pressedThumb, which is 0 at this
        // point.
        if (needsInit) {

            CutHandle thumb;

            for (int i = 0; i < thumbs.size(); i++) {

                thumb = thumbs.get(i);
                thumb.setValue(maxValue * i);
                thumb.setPos(maxPos * i);
            }

            notifyThumbInit(this, pressedThumb, getThumbOffset(pressedThumb));
            needsInit = false;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The highlight is drawn first so the handle bitmaps sit on top of it.
        drawHighlight(canvas);
        drawThumbs(canvas);
    }


    // Returns the index of the last thumb under the touch point, or -1.
    private int getThumbIndexAt(float touchX) {

        int thumbIndex = -1;

        if (!thumbs.isEmpty()) {

            for (int i = 0; i < thumbs.size(); i++) {

                final float left = thumbs.get(i).getPos();
                final float right = left + thumbWidth;

                if (touchX >= thumbs.get(i).getPos() && touchX <= right) {

                    thumbIndex = thumbs.get(i).getIndex();
                }
            }
        }
        return thumbIndex;
    }


    /**
     * Returns the handle's value, not a pixel position.
     */
    private float getThumbOffset(int thumbIndex) {

        return thumbs.get(thumbIndex).getValue();
    }

    /**
     * Public setter in value units: it derives pos from the value and redraws, but fires no
     * listener callback.
     */
    public void setThumbValue(int index, float value) {

        thumbs.get(index).setValue(value);
        updateThumbPixel(index);
        invalidate();
    }

    /**
     * Pixel setter used by dragging: it stores pos, recomputes the value and fires onSeek.
     */
    private void setThumbPixel(int index, float value) {

        thumbs.get(index).setPos(value);
        updateThumbValue(index);
        invalidate();
    }

    private void updateThumbValue(int thumbIndex) {
        // An index outside the list is ignored without any callback.
        if (thumbIndex < thumbs.size() && !thumbs.isEmpty()) {
            CutHandle txyThumb = thumbs.get(thumbIndex);
            txyThumb.setValue(pixelToValue(thumbIndex, txyThumb.getPos()));
            Log.e("Orin", "getPos  " + thumbIndex + "---" + txyThumb.getPos());
            Log.e("Orin", "getLastTouchX:  " + thumbIndex + "---" + txyThumb.getOffset());
            notifyThumbChanged(this, thumbIndex, txyThumb.getValue());

        }
    }

    private void updateThumbPixel(int thumbIndex) {

        if (thumbIndex < thumbs.size() && !thumbs.isEmpty()) {
            CutHandle txyThumb = thumbs.get(thumbIndex);
            txyThumb.setPos(valueToPixel(thumbIndex, txyThumb.getValue()));
        }
    }

    private void drawHighlight(Canvas canvas) {

        if (!thumbs.isEmpty()) {

            for (CutHandle thumb : thumbs) {


                if (thumb.getIndex() == 0) {
                    // Left handle: shades from the view's left edge to the handle's middle, but
                    // only once the handle has moved past minPos.
                    if (thumb.getPos() > minPos)
                        canvas.drawRect(new Rect(0, (int) (((barHeight - barOffset) / 6.2)),
                                (int) (thumb.getPos() + thumbWidth / 2), barOffset + (int) ((barHeight - barOffset) / 1.2)), activePaint);
                } else {
                    // Right handle: shades from its middle to the view's right edge while it is
                    // below maxPos.
                    if (thumb.getPos() < maxPos)
                        canvas.drawRect(new Rect((int) (thumb.getPos() + thumbWidth / 2), (int) (((barHeight - barOffset) / 6.2)),
                                measuredWidth, barOffset + (int) ((barHeight - barOffset) / 1.2)), activePaint);
                }
            }
        }
    }


    private void drawThumbs(Canvas canvas) {

        if (!thumbs.isEmpty()) {

            for (CutHandle thumb : thumbs) {

                if (thumb.getIndex() == 0) {
                    // Padding shifts the bitmaps inward; pos itself excludes padding.
                    canvas.drawBitmap(thumb.getBitmap(), thumb.getPos() + this.getPaddingLeft(), this.getPaddingTop(), null);

                } else {
                    // The right handle is shifted left by the right padding, the opposite of what
                    // happens to the left handle.
                    canvas.drawBitmap(thumb.getBitmap(), thumb.getPos() - this.getPaddingRight(), this.getPaddingTop(), null);
                }
            }
        }
    }

    /**
     * Listeners are called in the order added, and a listener added twice is called twice.
     */
    public void addListener(Listener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<CutHandle> getThumbs() {
        return thumbs;
    }

    /**
     * Each notifier does nothing until addListener has created the list.
     */
    private void notifyThumbInit(CustomRangeSeekBar bar, int thumbIndex, float value) {

        if (listeners == null) return;

        for (Listener listener : listeners) {

            listener.onCreate(bar, thumbIndex, value);
        }
    }


    private void notifyThumbChanged(CustomRangeSeekBar bar, int thumbIndex, float value) {

        if (listeners == null) return;

        for (Listener listener : listeners) {

            listener.onSeek(bar, thumbIndex, value);
        }
    }


    private void notifyThumbPressed(CustomRangeSeekBar bar, int thumbIndex, float value) {

        if (listeners == null) return;

        for (Listener listener : listeners) {

            listener.onSeekStart(bar, thumbIndex, value);
        }
    }

    private void notifyThumbReleased(CustomRangeSeekBar bar, int thumbIndex, float value) {

        if (listeners == null) return;

        for (Listener listener : listeners) {

            listener.onSeekStop(bar, thumbIndex, value);
        }
    }
}
