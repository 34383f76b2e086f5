/*
 * Browser panel inflated from a layout: a WebView plus a footer with back, forward and refresh
 * buttons and a progress bar. A custom WebViewClient keeps every navigation inside this WebView.
 * While a page loads, it shows the progress bar in place of refresh, and it enables back and
 * forward from the page history. Links with the js-call prefix, and on newer Android a script call
 * to the registered object, both open the image viewer activity with an array of URLs under the
 * extra_urls key.
 */
package com.velronor.tour.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velronor.tour.R;
import com.velronor.tour.ui.ImagesViewActivity;

public class SimpleWebView extends LinearLayout implements View.OnClickListener {
	private WebView webView;
	private Button btnBack;
	private Button btnForward;
	private Button btnRefresh;
	private ProgressBar pbLoading;

	public SimpleWebView(Context context) {
		super(context);
		initView();
	}

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The three-argument LinearLayout constructor needs API level 11, which is why the lint
	 * warning is suppressed.
	 */
	@SuppressLint("NewApi")
	public SimpleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * JavaScript is on and, from Android 4.2 on (where scripts reach only its annotated methods), an
	 * object is registered under the name VelronorApi. Saving passwords and form data is off.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_simple_webview, this, true);

		// Every id looked up here must exist in view_simple_webview, or the later calls on these
		// fields fail.
		webView = (WebView) findViewById(R.id.wv_webview);
		btnBack = (Button) findViewById(R.id.btn_webview_back);
		btnForward = (Button) findViewById(R.id.btn_webview_forward);
		btnRefresh = (Button) findViewById(R.id.btn_webview_refresh);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		// The progress bar gets the listener too, but onClick has no case for it, so its taps fall
		// to the default branch.
		pbLoading.setOnClickListener(this);

		// Scrollbars are drawn over the page content instead of taking padding space.
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new VelronorApi(), "VelronorApi");
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// A wide viewport with the single-column algorithm fits page columns to the screen width,
		// and built-in controls allow pinch and button zoom.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// showProgress already refreshes back and forward from the fields; the next two
				// lines look up the same buttons by id and set the same state.
				showProgress();
				findViewById(R.id.btn_webview_back).setEnabled(view.canGoBack());
				findViewById(R.id.btn_webview_forward).setEnabled(view.canGoForward());
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				findViewById(R.id.btn_webview_back).setEnabled(view.canGoBack());
				findViewById(R.id.btn_webview_forward).setEnabled(view.canGoForward());
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the enabled state of back and forward is refreshed here; the progress bar
				// is left to onPageStarted and onPageFinished.
				updateBackForwardState();
				findViewById(R.id.btn_webview_back).setEnabled(view.canGoBack());
				findViewById(R.id.btn_webview_forward).setEnabled(view.canGoForward());
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("js-call")) {
					// the rest after the "js-call" prefix is a ';'-separated list of image urls
					String[] urls = url.substring(7, url.length()).split(";");
					Intent intent = new Intent(getContext(), ImagesViewActivity.class);
					intent.putExtra("extra_urls", urls);
					getContext().startActivity(intent);
				} else {
					// Every other URL, whatever its scheme, is loaded in this WebView instead of
					// being handed to another app.
					webView.loadUrl(url);
				}
				// Returning true tells the WebView that the URL was handled here, so it does not
				// load it on its own.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back and forward move only when the history allows it; refresh always reloads the
		// current page.
		switch (v.getId()) {
		case R.id.btn_webview_back:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.btn_webview_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.btn_webview_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing here shows the footer again once it is gone.
	 */
	public void hideFooterBar() {
		findViewById(R.id.footer_bar).setVisibility(View.GONE);
	}

	/**
	 * Exposes the inner WebView so callers can change settings or load content directly.
	 */
	public WebView getWebView() {
		return webView;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Keeps the buttons in step with history, so a disabled button means there is nothing to go
	 * to.
	 */
	private void updateBackForwardState() {
		btnBack.setEnabled(webView.canGoBack());
		btnForward.setEnabled(webView.canGoForward());
	}

	/**
	 * The spinner replaces the refresh button while a page loads.
	 */
	private void showProgress() {
		pbLoading.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);
		updateBackForwardState();
	}

	private void hideProgress() {
		pbLoading.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.VISIBLE);
		updateBackForwardState();
	}

	/**
	 * Inner, not static, so it can use the enclosing view's context to start the activity; scripts
	 * reach it through the VelronorApi name.
	 */
	private class VelronorApi {
		@JavascriptInterface
		public void showImages(String[] urls) {
			Intent intent = new Intent(getContext(), ImagesViewActivity.class);
			intent.putExtra("extra_urls", urls);
			getContext().startActivity(intent);
		}
	}
}
