/*
 * Shows custom toasts built from the view_tips layout with an optional status icon, and also
 * supplies a Volley image listener and an underline style for text. Every tips overload first
 * resolves a string resource if needed, then funnels into showTips with its icon: none for plain
 * text, and a warning, error or success drawable for the others.
 */
package com.velronor.tour.comm.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.velronor.tour.R;

/**
 * 界面辅助类：提示框、图片加载监听、文字样式
 */
public class UIHelper {

	/** 普通提示，不带图标 */
	public static void showTextTips(Context context, int resId) {
		showTextTips(context, context.getString(resId));
	}

	/** 普通提示，不带图标 */
	public static void showTextTips(Context context, String msg) {
		showTips(context, 0, msg);
	}

	/** 警告提示 */
	public static void showWarnTips(Context context, int resId) {
		showWarnTips(context, context.getString(resId));
	}

	/** 警告提示 */
	public static void showWarnTips(Context context, String msg) {
		showTips(context, R.drawable.tips_warning, msg);
	}

	/** 错误提示 */
	public static void showErrorTips(Context context, int resId) {
		showErrorTips(context, context.getString(resId));
	}

	/** 错误提示 */
	public static void showErrorTips(Context context, String msg) {
		showTips(context, R.drawable.tips_error, msg);
	}

	/** 成功提示 */
	public static void showSuccessTips(Context context, int resId) {
		showSuccessTips(context, context.getString(resId));
	}

	/** 成功提示 */
	public static void showSuccessTips(Context context, String msg) {
		showTips(context, R.drawable.tips_success, msg);
	}

	/**
	 * 以 view_tips 布局显示一个 Toast
	 * 
	 * @param iconResId 图标，0 表示不显示图标
	 */
	private static void showTips(Context context, int iconResId, String msg) {
		// The layout is inflated without a parent, so the Toast itself hosts the view and the
		// root's XML layout params are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		ImageView icon = (ImageView) view.findViewById(R.id.tips_icon);
		// Icon id 0 is the plain-text case; GONE removes the icon from the layout so the message
		// is not offset.
		if (iconResId == 0) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(iconResId);
		}
		((TextView) view.findViewById(R.id.tips_msg)).setText(msg);

		// A new Toast is created on every call, so rapid successive tips are each shown rather
		// than reusing one toast.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Volley 图片加载监听：加载中显示默认图，成功显示图片，失败显示错误图；资源 id 为 0 时不设置
	 */
	public static ImageListener getImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley may call onResponse first with isImmediate true and a null bitmap while
				// the request is still pending; that is when the default image appears.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// When no error image id is given, the view keeps whatever it last showed.
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}
		};
	}

	/** 给文字加下划线，使其看起来像链接 */
	public static void doWithTextView(TextView textView) {
		// OR-ing in the underline flag keeps the paint's existing flags, such as anti-aliasing.
		textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
