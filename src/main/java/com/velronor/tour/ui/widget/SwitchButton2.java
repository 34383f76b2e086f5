/*
 * Decodes three bitmaps once in init, and these are the only drawing state. onMeasure takes the
 * natural size from the on track. onDraw chooses the track bitmap and the slider position from
 * isChecked on every frame. A click toggles the state through CompoundButton, which calls
 * setChecked, and the override here also invalidates so that the new state is drawn.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.velronor.tour.R;

/**
 * 开关按钮，CompoundButton 版：点击切换，用与 SwitchButton 相同的三张图绘制（开底、关底、滑块）。
 * setChecked 只在状态真正改变时才调用 OnCheckedChangeListener，设置成相同状态不会回调。
 */
public class SwitchButton2 extends CompoundButton {
	private Bitmap btn_on;
	private Bitmap btn_off;
	private Bitmap btn_slip;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public SwitchButton2(Context context) {
		super(context);
		init();
	}

	public SwitchButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		btn_on = BitmapFactory.decodeResource(getResources(), R.drawable.on_btn);
		btn_off = BitmapFactory.decodeResource(getResources(), R.drawable.off_btn);
		btn_slip = BitmapFactory.decodeResource(getResources(), R.drawable.white_btn);
		// Being clickable lets taps reach CompoundButton's click handling, which toggles the
		// checked state.
		setClickable(true);
	}

	/**
	 * 没有按钮 drawable，状态改变后要自己重画
	 */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	/**
	 * wrap_content 时取开底图的大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(btn_on.getWidth(), widthMeasureSpec),
				resolveSize(btn_on.getHeight(), heightMeasureSpec));
	}

	/**
	 * 底图拉伸到整个控件；滑块按控件高度等比缩放，开时靠右，关时靠左
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		Bitmap track = isChecked() ? btn_on : btn_off;
		src.set(0, 0, track.getWidth(), track.getHeight());
		dst.set(0, 0, width, height);
		canvas.drawBitmap(track, src, dst, paint);

		// For example, a 60×60 slider in a control 30 px high is drawn 30 px wide. When checked,
		// left is width - 30, so its right edge meets the control's right edge.
		int slipWidth = btn_slip.getWidth() * height / btn_slip.getHeight();
		int left = isChecked() ? width - slipWidth : 0;
		src.set(0, 0, btn_slip.getWidth(), btn_slip.getHeight());
		dst.set(left, 0, left + slipWidth, height);
		canvas.drawBitmap(btn_slip, src, dst, paint);
	}
}
