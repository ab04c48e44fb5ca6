/*
 * Draggable, focusable marker image that turns touches, focus gains, redraws and D-pad keys into
 * MarkerListener callbacks, leaving all positioning to the listener. Key presses accumulate in
 * repeatCount, so a held left or right key reports a growing step, and any key release resets it.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
	private int repeatCount;
	private MarkerListener listener;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		repeatCount = 0;
		listener = null;
	}

	public interface MarkerListener {
		public void onMarkerDown(MarkerView markerView, float rawX);

		public void moveMarkerLeft(MarkerView markerView, int speedup);

		public void onMarkerSelected(MarkerView markerView);

		public void onMarkerUp(MarkerView markerView);

		public void onMarkerMove(MarkerView markerView, float rawX);

		public void moveMarkerRight(MarkerView markerView, int speedup);

		public void onMarkerFocused(MarkerView markerView);

		public void onDrawn();

		public void onKeyReleased();
	}

	public void setListener(MarkerListener markerListener) {
		this.listener = markerListener;
	}

	/**
	 * Returns true for every action, so the view keeps receiving MOVE and UP after DOWN. Raw X is
	 * screen-relative, which lets the listener track a drag even as the marker itself moves.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			// setListener must have been called before touches arrive, because the listener is
			// called here without a null check.
			this.listener.onMarkerDown(this, motionEvent.getRawX());
			break;
		case MotionEvent.ACTION_MOVE:
			this.listener.onMarkerMove(this, motionEvent.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			this.listener.onMarkerUp(this);
		default:
			break;
		}
		return true;
	}

	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// The listener hears about focus gains only, not losses.
		if (gainFocus && this.listener != null) {
			this.listener.onMarkerFocused(this);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener != null) {
			listener.onDrawn();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Incremented for every key press, including auto-repeats and keys not handled below.
		this.repeatCount += 1;
		// Step grows with how long the key has been held
		int speedup = (int) Math.sqrt(1 + repeatCount / 2);
		if (this.listener != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				this.listener.moveMarkerLeft(this, speedup);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				this.listener.moveMarkerRight(this, speedup);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				this.listener.onMarkerSelected(this);
				return true;
			}
		}
		// Unhandled keys, or any key when no listener is set, go to ImageView's default handling.
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release resets the count, so the next press starts again at step 1.
		this.repeatCount = 0;
		if (this.listener != null) {
			this.listener.onKeyReleased();
		}
		return super.onKeyUp(keyCode, event);
	}
}
