/*
 * Shows one web page under the app's title bar. onCreate inflates the layout, initView wires the
 * back button and looks up the views, and initData reads the Intent and starts loading. initView
 * must run before initData, because initData writes to the title view and the web view that
 * initView finds.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.ui.widget.SimpleWebView;

/**
 * 网页界面：打开 extra "url"（没有时用 Intent 的 data），标题栏显示 extra "title"；
 * "titleCanChange" 为 true 时标题换成网页自己的标题
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private SimpleWebView swv_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testwebview);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space in the title bar, so the rest of the
		// bar keeps its layout.
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		swv_view = (SimpleWebView) findViewById(R.id.swv_view);
	}

	private void initData() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if (url == null && intent.getData() != null) {
			url = intent.getData().toString();
		}
		tv_title.setText(intent.getStringExtra("title"));

		// The chrome client is installed only when asked for, so by default the title from the
		// extra stays for the whole visit.
		if (intent.getBooleanExtra("titleCanChange", false)) {
			swv_view.getWebView().setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					tv_title.setText(title);
				}
			});
		}
		swv_view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
