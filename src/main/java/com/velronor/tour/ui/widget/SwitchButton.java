/*
 * Custom on/off slider drawn from three bitmaps: an "on" track, an "off" track and a thumb,
 * rescaled to the view's size on the first draw after creation or after setChecked. The thumb's
 * left edge x lies between minX (-1) and maxX (width minus thumb width). The off track starts at x
 * and the on track ends at the thumb's right edge, so sliding reveals one or the other. A drag or
 * a quick tap starts a background thread that steps x one pixel every 5 ms toward an end, then
 * updates ischeck and calls the listener from that thread. While that thread runs, moving makes
 * the view ignore touches.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velronor.tour.R;

import java.util.Date;

public class SwitchButton extends View {
	/**
	 * Rightmost thumb position, recomputed from the view width on every draw.
	 */
	private float maxX;
	private float moveX;
	private boolean enabled = true;
	/**
	 * Volatile because glide threads write it while the UI thread reads it.
	 */
	private volatile boolean ischeck = false;
	/**
	 * True during a drag; onDraw then draws the thumb shifted by moveX - downX instead of at x.
	 */
	private boolean slip = false;
	private boolean danji = false;
	/**
	 * When true, the next onDraw rescales the bitmaps and snaps x to the end that matches ischeck.
	 */
	private boolean init = true;
	private boolean outflag = false;
	// a glide thread is running: touches are not taken until it ends
	private volatile boolean moving = false;
	/**
	 * Touch-down and touch-up times in milliseconds, used to tell a tap from a drag.
	 */
	private long downT, upT;
	private Bitmap btn_on;
	private Bitmap btn_off;
	private Bitmap btn_slip;
	/**
	 * Shared with the glide threads, hence volatile.
	 */
	private volatile float x, downX, minX;
	private int x_all;
	/**
	 * Widths of the scaled bitmaps; they stay 0 until the first init draw.
	 */
	private int x_on, x_off, x_slip;
	/**
	 * Drag offset computed in onDraw; ACTION_UP adds it to x to commit the drag.
	 */
	private float offX;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Decodes the unscaled bitmaps once; onDraw rescales them to the view's size.
	 */
	private void init() {
		btn_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.on_btn);
		btn_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.off_btn);
		btn_slip = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_btn);
	}

	@Override
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	/**
	 * Jumps straight to the new state on the next draw, without a glide and without calling the
	 * listener; postInvalidate allows calling this off the UI thread.
	 */
	public void setChecked(boolean checked) {
		ischeck = checked;
		init = true;
		postInvalidate();
	}

	public boolean getChecked() {
		return ischeck;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputed on every draw so the end stops follow the width; on the very first draw
		// x_slip is still 0, so these are set again after scaling.
		x_all = getWidth();
		maxX = x_all - x_slip;
		minX = -1;
		if (init == true) {
			int newWidth = this.getWidth();
			int newHeight = this.getHeight();

			// Factors come from the on bitmap and apply to all three: a 120x40 view with a 60x20
			// on bitmap gives 2.0 each, so a 30-pixel-wide thumb becomes 60.
			float scaleWidth = ((float) newWidth) / btn_on.getWidth();
			float scaleHeight = ((float) newHeight) / btn_on.getHeight();

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// Each call replaces the field with a scaled copy, so a later setChecked scales the
			// already-scaled bitmaps, by a factor of 1 if the size is unchanged.
			btn_on = Bitmap.createBitmap(btn_on, 0, 0,
					btn_on.getWidth(), btn_on.getHeight(), matrix, true);
			btn_off = Bitmap.createBitmap(btn_off, 0, 0,
					btn_off.getWidth(), btn_off.getHeight(), matrix, true);
			btn_slip = Bitmap.createBitmap(btn_slip, 0, 0,
					btn_slip.getWidth(), btn_slip.getHeight(), matrix, true);

			x_on = btn_on.getWidth();
			x_off = btn_off.getWidth();
			x_slip = btn_slip.getWidth();
			// Width 120 with a 60-pixel thumb gives maxX 60 and minX -1.
			maxX = x_all - x_slip;
			minX = -1;
			if (ischeck == false) {
				x = minX;
			} else {
				x = maxX;
			}
			init = false;
		}
		Paint paint = new Paint();
		if (slip == true) {
			offX = moveX - downX;
			// While dragging, the thumb is drawn pinned at maxX or minX once the offset would
			// carry it past an end.
			if (offX + x >= maxX) {
				canvas.drawBitmap(btn_off, maxX, 0, paint);
				// The on track's right edge sits at x - x_on + x_slip + x_on = x + x_slip, the
				// thumb's right edge.
				canvas.drawBitmap(btn_on, maxX - x_on + x_slip, 0, paint);
				canvas.drawBitmap(btn_slip, maxX, 0, paint);
			} else if (offX + x <= minX) {
				canvas.drawBitmap(btn_off, minX, 0, paint);
				canvas.drawBitmap(btn_on, minX - x_on + x_slip, 0, paint);
				canvas.drawBitmap(btn_slip, minX, 0, paint);
			} else {
				canvas.drawBitmap(btn_off, 0 + (x + offX), 0, paint);
				canvas.drawBitmap(btn_on, x - x_on + x_slip + offX, 0, paint);
				canvas.drawBitmap(btn_slip, x + offX, 0, paint);
			}
		} else {
			// At rest everything is drawn from the committed x.
			canvas.drawBitmap(btn_off, x, 0, paint);
			canvas.drawBitmap(btn_on, x - x_on + x_slip, 0, paint);
			canvas.drawBitmap(btn_slip, x, 0, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// When disabled or gliding, false is returned so the event passes on to other handlers.
		if (enabled && !moving) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				offX = 0;
				downX = e.getX();
				downT = new Date().getTime();
				break;
			case MotionEvent.ACTION_MOVE:
				slip = true;
				moveX = e.getX();
				break;
			case MotionEvent.ACTION_UP:
				slip = false;
				upT = new Date().getTime();
				// a short tap toggles, anything else is treated as a drag
				if (Math.abs(e.getX() - downX) > 10 || upT - downT > 100) {
					// offX is the value last computed in onDraw during the drag; it is added to x,
					// then clamped to the range minX to maxX.
					x += offX;
					if (x >= maxX)
						x = maxX;
					if (x <= minX)
						x = minX;
					startMove();
				} else {
					// A tap glides toward the opposite end from the current state.
					if (ischeck == true) {
						startMoveToLeft();
					} else {
						startMoveToRight();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// the drag is given up: the thumb goes back to where it was
				slip = false;
				break;
			}
			// Redraws so that a changed slip flag takes effect at once.
			invalidate();
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
		return false;
	}

	/**
	 * Glides toward the nearer end, judged by the threshold x_all/2 - x_slip/2 in integer
	 * division: width 120 with a 60-pixel thumb gives 30, so x = 40 steps right toward 60, and x
	 * exactly at 30 also goes right.
	 */
	public void startMove() {
		moving = true;
		new Thread() {
			public void run() {
				try {
					while (true) {
						if (x >= x_all / 2 - x_slip / 2) {
							x = x + 1;
						} else {
							x = x - 1;
						}

						if (x >= maxX || x <= minX) {
							break;
						}
						postInvalidate();
						Thread.sleep(5);
					}
					// The listener fires only when the state actually flips, and it runs on this
					// worker thread, not the UI thread.
					if (x >= maxX && ischeck == false) {
						ischeck = true;
						if (onChangedListener != null)
							onChangedListener.OnChanged(SwitchButton.this, true);
					}
					if (x <= minX && ischeck == true) {
						ischeck = false;
						if (onChangedListener != null)
							onChangedListener.OnChanged(SwitchButton.this, false);
					}
				} catch (InterruptedException e) {
					// An interrupt ends the glide early; moving is still cleared below.
					e.printStackTrace();
				}
				// Cleared last, so touches are accepted again only after the state and the
				// listener are done.
				moving = false;
			}
		}.start();
	}

	/**
	 * Steps right from wherever x is and redraws on each step before the end check.
	 */
	public void startMoveToRight() {
		moving = true;
		new Thread() {
			public void run() {
				try {
					while (true) {
						x = x + 1;
						postInvalidate();
						if (x >= maxX)
							break;
						Thread.sleep(5);
					}
					if (x >= maxX && ischeck == false) {
						ischeck = true;
						if (onChangedListener != null)
							onChangedListener.OnChanged(SwitchButton.this, true);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				moving = false;
			}
		}.start();
	}

	/**
	 * Mirror of startMoveToRight: steps left until x reaches minX, then reports an unchecked state
	 * if it was checked.
	 */
	public void startMoveToLeft() {
		moving = true;
		new Thread() {
			public void run() {
				try {
					while (true) {
						x = x - 1;
						postInvalidate();
						if (x <= minX)
							break;
						Thread.sleep(5);
					}
					if (x <= minX && ischeck == true) {
						ischeck = false;
						if (onChangedListener != null)
							onChangedListener.OnChanged(SwitchButton.this, false);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				moving = false;
			}
		}.start();
	}

	/**
	 * Set through SetOnChangedListener; while it is null, state changes are not reported.
	 */
	private OnChangedListener onChangedListener;

	public void SetOnChangedListener(OnChangedListener l) {
		onChangedListener = l;
	}

	/**
	 * checkState is the new state; calls come from the glide thread.
	 */
	public interface OnChangedListener {
		public void OnChanged(View v, boolean checkState);
	}

}
