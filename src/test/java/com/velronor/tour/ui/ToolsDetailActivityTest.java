/*
 * Tests the tools' detail pager, opened at a position the way ToolsActivity opens it. Swiping
 * changes the title and moves the single red indicator dot, and the nine pages wrap from the last
 * back to the first. The traffic page shows a cached list at once, replaces list and cache with
 * the server's answer, and offers a retry when the server is out of reach. The other pages are web
 * views whose footer drives history and refresh. The helpers find the page in view by its scroll
 * position and the dot by its drawable resource.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import com.velronor.tour.R;
import com.velronor.tour.bean.TrafficTools;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.comm.util.JsonUtil;
import com.velronor.tour.host.Host;
import com.velronor.tour.ui.widget.SimpleWebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** The tools' pager: the traffic tools list and the web pages of the other tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsDetailActivityTest {

	/**
	 * Prefix of the addresses expected for server-backed pages.
	 */
	private static final String TOUR = "http://tour-api.example:8080/tour";

	@BeforeClass
	public static void startServer() {
		Host.startServer();
	}

	/** Opened as ToolsActivity opens it. */
	private static ToolsDetailActivity open(int position) {
		Context c = RuntimeEnvironment.getApplication();
		Intent it = new Intent(c, ToolsDetailActivity.class).putExtra(ToolsDetailActivity.EXTRA_NAME_POSITION, position);
		return Robolectric.buildActivity(ToolsDetailActivity.class, it).setup().get();
	}

	/** The page in view (laid out where the pager has scrolled to). */
	private static View shown(ToolsDetailActivity a) {
		// The pager also keeps neighbouring pages as children, so the one in view is the laid-out
		// child whose left edge equals the pager's scroll offset.
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getWidth() > 0 && vp.getChildAt(i).getLeft() == vp.getScrollX())
				return vp.getChildAt(i);
		// Null until layout places a page there, which is why callers wait on this.
		return null;
	}

	private static WebView web(View page) {
		return ((SimpleWebView) page.findViewById(R.id.wv_remote)).getWebView();
	}

	private static String title(ToolsDetailActivity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The position of the red dot. */
	private static int dot(ToolsDetailActivity a) {
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.ll_indicator);
		assertEquals(9, dots.getChildCount());
		// Stays -1 with no red dot and becomes -2 with two or more: dots 3 and 5 red give 3, then
		// -2, so both cases fail an equality check.
		int red = -1;
		for (int i = 0; i < 9; i++)
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dot_red)
				red = red == -1 ? i : -2;
		return red;
	}

	@Test
	public void pagerShowsEachToolWithItsTitleAndDot() {
		ToolsDetailActivity a = open(3);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
		// The page must be laid out before its title, dot or address is checked.
		Host.until(() -> shown(a) != null);
		assertEquals("城市地图", title(a));
		assertEquals(3, dot(a));
		assertEquals(TOUR + "/m/getTel?code=2", shadowOf(web(shown(a))).getLastLoadedUrl());

		// swiping on: 特色活动, then the pages wrap from the official site back to the service centre
		String[] titles = { "特色活动", "周边文化", "出入境信息", "官方微博", "官方网站", "服务中心" };
		String[] urls = { TOUR + "/m/getTel?code=5", TOUR + "/m/getTel?code=6", TOUR + "/m/getTel?code=3",
				"http://m.weibo.cn/u/1000000000", "http://www.district-culture.example/site/", TOUR + "/m/getTel?code=4" };
		for (int i = 0; i < titles.length; i++) {
			// One page on, without animation.
			vp.setCurrentItem(vp.getCurrentItem() + 1, false);
			Host.until(() -> shown(a) != null);
			assertEquals(titles[i], title(a));
			// The dot index wraps: at i = 5, (4 + 5) % 9 is 0, the first page, after the ninth.
			assertEquals((4 + i) % 9, dot(a));
			assertEquals(urls[i], shadowOf(web(shown(a))).getLastLoadedUrl());
		}
		// The left title button closes the pager.
		a.findViewById(R.id.btn_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void trafficPageListsTheToolsAndOpensOne() {
		// An empty cache, so the list must come from the server.
		FileUtil.writeObj(RuntimeEnvironment.getApplication(), "traffic_tools", null);
		ToolsDetailActivity a = open(1);
		assertEquals("交通工具", title(a));
		// Waits until three rows are laid out before reading them.
		Host.until(() -> shown(a) != null && ((ListView) shown(a).findViewById(R.id.section_list_view)).getChildCount() == 3);
		ListView lv = (ListView) shown(a).findViewById(R.id.section_list_view);
		assertEquals("地铁线路", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_item_title)).getText().toString());
		assertEquals("地铁线路图与首末班时间", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_item_des)).getText().toString());

		// Clicking row 1 opens its address in WebViewActivity with its title.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(TOUR + "/page/metro", it.getStringExtra("url"));
		assertEquals("地铁线路", it.getStringExtra("title"));
	}

	/** The last list shows at once from the cache; the server's list then replaces it and the cache. */
	@Test
	public void trafficToolsAreCached() {
		Context c = RuntimeEnvironment.getApplication();
		// a tool as the app gets one, from JSON
		TrafficTools.Tool old = JsonUtil.getGson().fromJson("{\"title\":\"旧的工具\"}", TrafficTools.Tool.class);
		List<TrafficTools.Tool> cached = new ArrayList<TrafficTools.Tool>();
		cached.add(old);
		FileUtil.writeObj(c, "traffic_tools", cached);
		// the app's background work waits until the test lets it run
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the list can be checked while only the
		// cache is shown.
		ShadowPausedAsyncTask.overrideExecutor(held::add);

		ToolsDetailActivity a = open(1);
		Host.until(() -> shown(a) != null);
		ListView lv = (ListView) shown(a).findViewById(R.id.section_list_view);
		assertTrue(lv.isShown());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("旧的工具", ((TrafficTools.Tool) lv.getAdapter().getItem(0)).title);

		// Runs a copy, since running tasks may queue more onto held.
		for (Runnable r : new ArrayList<Runnable>(held))
			r.run();
		Host.until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("公交查询", ((TrafficTools.Tool) lv.getAdapter().getItem(0)).title);
		@SuppressWarnings("unchecked")
		List<TrafficTools.Tool> now = (List<TrafficTools.Tool>) FileUtil.readObj(c, "traffic_tools");
		assertEquals(3, now.size());
		assertEquals(TOUR + "/page/bus", now.get(0).url);
	}

	/** With the server out of reach and nothing cached the page offers a retry, which lists the tools once it answers. */
	@Test
	public void trafficRetryLoadsOnceTheServerAnswers() throws IOException {
		FileUtil.writeObj(RuntimeEnvironment.getApplication(), "traffic_tools", null);
		// Binds a free loopback port and closes it, leaving an address that refuses connections.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		final Proxy nowhere = new Proxy(Proxy.Type.HTTP, closed.getLocalSocketAddress());
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every request is sent to the closed proxy, so each connection fails.
				return List.of(nowhere);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		ToolsDetailActivity a;
		View retry;
		try {
			a = open(1);
			Host.until(() -> shown(a) != null);
			retry = shown(a).findViewById(R.id.btn_retry);
			Host.until(retry::isShown);
		} finally {
			// Restored in finally, so the retry below and later tests reach the server.
			ProxySelector.setDefault(direct);
		}
		ListView lv = (ListView) shown(a).findViewById(R.id.section_list_view);
		// The list stays hidden while the retry button shows.
		assertFalse(lv.isShown());

		retry.performClick();
		Host.until(() -> lv.getAdapter().getCount() == 3);
		assertTrue(lv.isShown());
	}

	/** A web page's footer: back, forward and refresh, with the spinner in refresh's place while loading. */
	@Test
	public void webPageGoesBackForwardAndRefreshes() {
		ToolsDetailActivity a = open(2);
		Host.until(() -> shown(a) != null);
		View page = shown(a);
		WebView wv = web(page);
		ShadowWebView sw = shadowOf(wv);
		String home = TOUR + "/m/getTel?code=1";
		String link = TOUR + "/page/bus";
		assertEquals(home, sw.getLastLoadedUrl());
		// The shadow records no history on load, so the test pushes the entries itself.
		sw.pushEntryToHistory(home);

		// a link opens in the page itself (the test plays the engine: history, load callbacks)
		WebViewClient client = sw.getWebViewClient();
		// True means the page handles the link itself, loading it in the same view.
		assertTrue(client.shouldOverrideUrlLoading(wv, link));
		assertEquals(link, sw.getLastLoadedUrl());
		sw.pushEntryToHistory(link);
		client.onPageStarted(wv, link, null);
		// While loading, the spinner takes refresh's place.
		assertEquals(View.VISIBLE, page.findViewById(R.id.pb_loading).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.btn_webview_refresh).getVisibility());
		client.onPageFinished(wv, link);
		assertEquals(View.GONE, page.findViewById(R.id.pb_loading).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_webview_refresh).getVisibility());
		// Back is enabled with two history entries and the last in view; forward has nothing
		// ahead.
		assertTrue(page.findViewById(R.id.btn_webview_back).isEnabled());
		assertFalse(page.findViewById(R.id.btn_webview_forward).isEnabled());

		page.findViewById(R.id.btn_webview_back).performClick();
		// Back and forward move through the pushed history.
		assertEquals(home, wv.getUrl());
		page.findViewById(R.id.btn_webview_forward).performClick();
		assertEquals(link, wv.getUrl());
		page.findViewById(R.id.btn_webview_refresh).performClick();
		assertEquals(1, sw.getReloadInvocations());
		// Neither the link nor the footer started another activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
