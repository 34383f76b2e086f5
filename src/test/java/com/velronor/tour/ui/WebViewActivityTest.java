/*
 * Checks WebViewActivity: the address it loads, the "url" extra or otherwise the Intent's data,
 * and its title, taken from the "title" extra and replaced by the page's own title only when
 * "titleCanChange" is set. It also checks that the script interface registered on the view opens
 * the image viewer with the addresses a page passes in.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velronor.tour.R;
import com.velronor.tour.ui.widget.SimpleWebView;

/** The in-app web view: its address, with its title. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String METRO = "http://tour-api.example:8080/tour/page/metro";

	private static WebViewActivity open(Intent it) {
		return Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
	}

	private static WebView web(WebViewActivity a) {
		return ((SimpleWebView) a.findViewById(R.id.swv_view)).getWebView();
	}

	private static String title(WebViewActivity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void loadsItsAddressWithItsTitle() {
		// as a traffic tool or a travel note opens it
		Context c = RuntimeEnvironment.getApplication();
		// Both the data and the "url" extra carry the same address.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(METRO)).setClass(c, WebViewActivity.class)
				.putExtra("url", METRO).putExtra("title", "地铁线路");
		WebViewActivity a = open(it);
		assertEquals(METRO, shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("地铁线路", title(a));
		a.findViewById(R.id.btn_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void titleFollowsThePageOnlyWhenAllowed() {
		Context c = RuntimeEnvironment.getApplication();
		String site = "http://tour-api.example:8080/tour/page/site1001";
		// a point's site: the page's own title replaces the point's name
		WebViewActivity a = open(new Intent(c, WebViewActivity.class).putExtra("url", site).putExtra("title", "江畔古城")
				.putExtra("titleCanChange", true));
		assertEquals(site, shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("江畔古城", title(a));
		// The page's title is delivered through the chrome client, as a loaded page would.
		shadowOf(web(a)).getWebChromeClient().onReceivedTitle(web(a), "江畔古城官网");
		assertEquals("江畔古城官网", title(a));

		// otherwise the caller's title stays; with no "url" the Intent's data is the address
		WebViewActivity b = open(new Intent(Intent.ACTION_VIEW, Uri.parse(METRO)).setClass(c, WebViewActivity.class)
				.putExtra("title", "地铁线路"));
		assertEquals(METRO, shadowOf(web(b)).getLastLoadedUrl());
		// Without titleCanChange no chrome client is set, so the page cannot change the title.
		assertNull(shadowOf(web(b)).getWebChromeClient());
	}

	@Test
	public void pageScriptsOpenTheImageViewer() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		WebViewActivity a = open(new Intent(c, WebViewActivity.class).putExtra("url", METRO));
		// The interface object is looked up under the name scripts use.
		Object api = shadowOf(web(a)).getJavascriptInterface("VelronorApi");
		// as the platform does, a script reaches only the methods annotated for it
		for (Method m : api.getClass().getMethods())
			if (m.isAnnotationPresent(JavascriptInterface.class) && m.getName().equals("showImages")) {
				// Made accessible in case the interface's class is not public.
				m.setAccessible(true);
				// The cast passes the array as the single argument rather than spreading it as
				// varargs.
				m.invoke(api, (Object) new String[] { "a.jpg", "b.jpg" });
			}
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagesViewActivity.class.getName(), shown.getComponent().getClassName());
		// Both image addresses reach the viewer in "extra_urls".
		assertEquals(2, shown.getStringArrayExtra("extra_urls").length);
	}
}
