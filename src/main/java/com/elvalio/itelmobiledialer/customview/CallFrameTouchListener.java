/*
 * Drags a view with one finger inside a bounds view's rectangle, and passes the same events to a
 * gesture detector that handles taps. ACTION_DOWN records the grab point and the start position.
 * Each ACTION_MOVE shifts, clamps and applies that position, and ACTION_UP clears it for the next
 * press. A confirmed single tap toggles the activity's controls and swaps its preview between
 * SMALL and MEDIUM.
 */
package com.elvalio.itelmobiledialer.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;

@SuppressLint("NewApi")
public final class CallFrameTouchListener implements View.OnTouchListener {
	private final Context context;
	private float maxX;
	private float maxY;
	private float minX;
	private float minY;
	private float lastTouchX;
	private float lastTouchY;
	private float viewX;
	private float viewY;
	private int activePointerId = -1;
	private View view = null;
	private boolean enabled;
	private View boundsView;

	GestureDetectorCompat gestureDetector;
	CallFrameGUIActivity activity;

	public CallFrameTouchListener(Context context, Activity activity, View source, View bound) {
		this.view = source;
		this.enabled = true;
		this.context = context;
		this.boundsView = bound;
		this.gestureDetector = new GestureDetectorCompat(this.context, new CallFrameTapListener());
		// Fails with ClassCastException for any activity other than a CallFrameGUIActivity.
		this.activity = (CallFrameGUIActivity) activity;
	}

	@Override
	@SuppressLint("NewApi")
	public final boolean onTouch(View v, MotionEvent event) {
		// Runs before the drag handling, so taps are still recognised on events that also move the
		// view.
		gestureDetector.onTouchEvent(event);
		if (this.enabled) {
			int pointerIndex;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					this.activePointerId = event.getPointerId(0);
					final float x = event.getX(this.activePointerId);
					final float y = event.getY(this.activePointerId);

					this.lastTouchX = x;
					this.lastTouchY = y;

					// Zero stands for unset. ACTION_UP zeroes both coordinates, so each new press
					// starts from the view's actual position instead of a stale one.
					if (this.viewX == 0) {
						this.viewX = this.view.getX();
					}
					if (this.viewY == 0) {
						this.viewY = this.view.getY();
					}

					return true;
				}
				case MotionEvent.ACTION_UP: {
					this.viewX = this.viewY = 0.0f;

					this.lastTouchX = 0;
					this.lastTouchY = 0;
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					this.activePointerId = -1;
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == this.activePointerId) {
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						this.activePointerId = event.getPointerId(newPointerIndex);
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					pointerIndex = event.findPointerIndex(this.activePointerId);
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);

					// x is relative to the view receiving the events. If that is the dragged view,
					// dx is the finger's offset from its grab point. Grabbed at x=30, moving the
					// finger 10 right reads 40, so the view moves 10; the next event then reads
					// 30, giving dx=0.
					final float dx = x - this.lastTouchX;
					final float dy = y - this.lastTouchY;

					this.viewX += dx;
					this.viewY += dy;
					try {
						this.minX = this.boundsView.getX();
						this.minY = this.boundsView.getY();
						// This is the largest position that keeps the whole view inside the
						// bounds. With bounds at x=0 and 1080 wide and a 300-wide view, maxX=780.
						this.maxX = this.minX + this.boundsView.getWidth() - this.view.getWidth();
						this.maxY = this.minY + this.boundsView.getHeight() - this.view.getHeight();

						if (this.viewX < this.minX)
							this.viewX = this.minX;
						if (this.viewX > this.maxX)
							this.viewX = this.maxX;
						if (this.viewY < this.minY)
							this.viewY = this.minY;
						if (this.viewY > this.maxY)
							this.viewY = this.maxY;
					} catch (Exception e) {
						e.printStackTrace();
					}

					this.view.setX(this.viewX);
					this.view.setY(this.viewY);
					break;
				}
			}
			return true;
		}
		return true;
	}
	
	final class CallFrameTapListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			activity.toggleControls();
		    	// Any viewSize other than SMALL or MEDIUM is left unchanged.
		    	if(activity.viewSize.equals("SMALL")){
		    		activity.setMediumPreviewSize();
		    	}else if(activity.viewSize.equals("MEDIUM")){
		    		activity.setSmallPreviewSize();
		    	}
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
		    	return true;
		}
	}
}
