/*
 * A Dialog whose whole window is the view_tips_loading layout. The constructor removes the title
 * and clears the window background, and setText changes the message view found there.
 */
package com.velronor.tour.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.velronor.tour.R;

/**
 * 加载中对话框：无标题，内容为 view_tips_loading 布局，提示文字用 setText 设置
 */
public class LoadingDialog extends Dialog {

	private TextView tv_msg;

	public LoadingDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
		// 背景由布局自己提供
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tv_msg = (TextView) findViewById(R.id.tips_loading_msg);
	}

	/** 设置提示文字 */
	public void setText(int resId) {
		tv_msg.setText(resId);
	}
}
