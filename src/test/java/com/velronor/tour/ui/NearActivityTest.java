package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.velronor.tour.R;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Near tab: the points near the location fix, by type tab. */
@RunWith(RobolectricTestRunner.class)
public class NearActivityTest {

	@BeforeClass
	public static void startServer() {
		Host.startServer();
	}

	/** Built as MainActivity's Near tab builds it. */
	private static NearActivity open() {
		Context c = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(NearActivity.class, new Intent(c, NearActivity.class)).setup().get();
	}

	/** The location service reports a fix at 江畔古城 (23.103, 113.302). */
	private static void fix() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(23.103);
		loc.setLongitude(113.302);
		loc.setTime(System.currentTimeMillis());
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** The page of a type tab (its id is its position), or null before the pager made it. */
	private static View page(NearActivity a, int tab) {
		return a.findViewById(R.id.vp_content).findViewById(tab);
	}

	private static ListView list(NearActivity a, int tab) {
		return (ListView) page(a, tab).findViewById(R.id.lv_data);
	}

	/** The names listed on a tab's page, or null before its page exists. */
	private static List<String> names(NearActivity a, int tab) {
		if (page(a, tab) == null)
			return null;
		ListView lv = list(a, tab);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			names.add(((PointInfo) lv.getAdapter().getItem(i)).name);
		return names;
	}

	private static TextView tab(NearActivity a, int i) {
		return (TextView) ((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(i);
	}

	@Test
	public void eachTypeTabListsThePointsNearTheFix() {
		NearActivity a = open();
		fix();
		// 全部: the first page of every point within 1.5 km of the fix
		Host.until(() -> names(a, 0) != null && names(a, 0).size() == 5);
		assertEquals(Arrays.asList("江畔古城", "白云湖公园", "榕树广场", "北京步行街", "江景大酒店"), names(a, 0));
		assertEquals("江畔古城", ((TextView) list(a, 0).getChildAt(0).findViewById(R.id.tv_list_title)).getText().toString());

		// 酒店 (type 3): the hotels near the fix, not 国际会展酒店 3 km away; its tab is highlighted
		tab(a, 6).performClick();
		Host.until(() -> names(a, 6) != null && names(a, 6).size() > 0);
		assertEquals(Arrays.asList("江景大酒店", "如家快捷酒店", "青年旅舍"), names(a, 6));
		assertEquals(Color.WHITE, tab(a, 6).getCurrentTextColor());
		assertEquals(Color.BLACK, tab(a, 0).getCurrentTextColor());

		// 休闲 (type 4) and 租车 (type 6), reached by swiping
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
		vp.setCurrentItem(2);
		Host.until(() -> names(a, 2) != null && names(a, 2).size() > 0);
		assertEquals(Arrays.asList("大剧院", "茶艺馆"), names(a, 2));
		assertEquals(Color.WHITE, tab(a, 2).getCurrentTextColor());
		vp.setCurrentItem(3);
		Host.until(() -> names(a, 3) != null && names(a, 3).size() > 0);
		assertEquals(Arrays.asList("旅游包车"), names(a, 3));
	}

	/** A strip narrower than its seven tabs scrolls, and its arrows show where more tabs are. */
	@Test
	@Config(qualifiers = "w200dp")
	public void tabStripArrowsShowWhereMoreTabsAre() {
		NearActivity a = open();
		fix();
		View left = a.findViewById(R.id.ib_to_left);
		View right = a.findViewById(R.id.ib_to_right);
		Host.until(() -> right.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, left.getVisibility());

		right.performClick();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		// the last tab, selected, is scrolled into view
		tab(a, 6).performClick();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
	}

	@Test
	public void reachingTheEndLoadsMoreUntilTheLastPage() {
		NearActivity a = open();
		fix();
		Host.until(() -> names(a, 0) != null && names(a, 0).size() == 5);
		ListView lv = list(a, 0);
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		for (int expected : new int[] { 10, 12 }) {
			lv.setSelection(lv.getAdapter().getCount() - 1);
			Host.until(() -> lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1);
			scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Host.until(() -> names(a, 0).size() == expected);
		}
		// the last page: its footer goes
		assertEquals(Arrays.asList("西关小吃街", "旅游包车"), names(a, 0).subList(10, 12));
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void aTabLeftBeforeItsFirstPageLoadsItOnReturn() {
		NearActivity a = open();
		Host.until(() -> page(a, 0) != null && page(a, 0).getTag() != null);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
		vp.setCurrentItem(1);
		vp.setCurrentItem(0);
		fix();
		Host.until(() -> names(a, 0).size() == 5);
	}

	@Test
	public void aPointOpensItsInfo() {
		NearActivity a = open();
		fix();
		Host.until(() -> names(a, 0) != null && names(a, 0).size() == 5);
		ListView lv = list(a, 0);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PointInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1002", it.getStringExtra("id"));
		assertEquals("白云湖公园", it.getStringExtra("name"));
		assertEquals(1, it.getIntExtra("type", -1));
	}

	/** With no fix the page waits about 15 s, then warns and offers a retry, which loads once a fix has come. */
	@Test
	public void withoutAFixItWarnsAndOffersRetry() throws InterruptedException {
		NearActivity a = open();
		Host.until(() -> page(a, 0) != null);
		View retry = page(a, 0).findViewById(R.id.btn_retry);
		Thread.sleep(10000);
		Host.until(() -> retry.getVisibility() == View.VISIBLE);
		TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
		assertEquals(a.getString(R.string.msg_get_location_fail), tip.getText().toString());
		assertFalse(list(a, 0).isShown());

		fix();
		retry.performClick();
		Host.until(() -> names(a, 0).size() == 5);
		assertTrue(list(a, 0).isShown());
	}
}
