/*
 * Robolectric tests for the line list screens (LineActivity3, LineActivity, LineActivity2) and the
 * two line detail screens, run on a tall 360x1200 dp screen so that every row of a loaded list is
 * a laid-out child. Each test builds its activity with open(), waits on Host.until for the
 * asynchronous loads, then reads row views or the next started intent. pageToEnd assumes a
 * two-page feed: five lines with a footer, then a sixth line once a drag reaches the end, after
 * which the footer goes. The "line_list" cache file is shared by all tests, so it is emptied after
 * each one.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.velronor.tour.R;
import com.velronor.tour.bean.Line;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.host.Host;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Lines: the line lists (LineActivity3 from Home, LineActivity, LineActivity2) and details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LinesLineTest {

	/**
	 * Runs once before this class's tests; the line lists and details these tests wait for are
	 * loaded through Host.
	 */
	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@After
	public void clearCache() {
		// The cached-lines test writes this key and every list activity reads it, so it is cleared
		// after each test to stop a cached list carrying into the next one.
		FileUtil.writeObj(RuntimeEnvironment.getApplication(), "line_list", null);
	}

	/**
	 * Only the extras of the given Intent are used; the component comes from c. setup() takes the
	 * activity through create, start and resume, so it is laid out before the caller reads its
	 * views.
	 */
	static <T extends Activity> T open(Class<T> c, Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null)
			i.putExtras(extras);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A finger drags the list up and lets go, as a user reaching its end. */
	static void dragUp(ViewGroup list) {
		// All events share the down time t. The finger moves 100 px every 20 ms for ten steps,
		// then rests 1000 px above its start before lifting at t+600. For example, a last row
		// spanning 1000 to 1200 gives y = 1100, ending at 100.
		long t = SystemClock.uptimeMillis();
		// Needs at least one laid-out child: with none, last is null and reading its top throws.
		View last = list.getChildAt(list.getChildCount() - 1);
		float x = list.getWidth() / 2f, y = (last.getTop() + last.getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 1000, 0));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String started(Activity a, String extra) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Yields "SimpleName value", the regex dropping everything up to the last dot, e.g.
		// "PointInfoActivity 南塔". It returns null when nothing was started. Reading the next
		// started intent also removes it from the shadow's queue, so each start can be checked
		// only once.
		return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getExtras().get(extra);
	}

	/** Waits for both pages (6 lines) and the footer's removal, after one drag to the end. */
	static void pageToEnd(ListView lv) {
		// getCount includes footer views, so 6 with one footer means five lines plus the loading
		// footer. After the drag, 6 with no footer means a sixth line came and the footer was
		// removed as the last page.
		Host.until(() -> lv.getCount() == 6 && lv.getFooterViewsCount() == 1);
		dragUp(lv);
		Host.until(() -> lv.getCount() == 6 && lv.getFooterViewsCount() == 0);
		// Runs pending main-thread work so the rows show the final data before callers read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertOpensFirstLine(Activity a, ListView lv) {
		// Position 0 is the first line of the first page, id 7001 on every list screen.
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LineDetail2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("7001", ((Line) next.getSerializableExtra(LineDetail2Activity.EXTRA_LINE)).id);
	}

	@Test
	public void lineActivity3PagesToTheEndAndOpensALine() {
		LineActivity3 a = open(LineActivity3.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		pageToEnd(lv);
		// Rows 0 and 5 can both be read only because the tall screen qualifier lays out all six
		// rows.
		assertEquals("古城经典一日游", text(lv.getChildAt(0), R.id.tv_line_title));
		assertEquals("海港一日游", text(lv.getChildAt(5), R.id.tv_line_title));
		assertOpensFirstLine(a, lv);
	}

	@Test
	public void lineActivityShowsPinnedSectionsAndOpensALine() throws Exception {
		LineActivity a = open(LineActivity.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		pageToEnd(lv);
		// Row 5, the sixth line, shows its own section header with its title and its point route.
		View row = lv.getChildAt(5);
		assertEquals(View.VISIBLE, row.findViewById(R.id.header_parent).getVisibility());
		assertEquals("海港一日游", text(row, R.id.tv_section_title));
		assertEquals("海事博物馆—城市租车", text(row, R.id.tv_des));
		// Reads the list class's private mHeaderView field by reflection; while row 5 is asserted,
		// that pinned header must still carry the first line's section title.
		java.lang.reflect.Field pinned = lv.getClass().getDeclaredField("mHeaderView");
		pinned.setAccessible(true);
		assertEquals("古城经典一日游", text((View) pinned.get(lv), R.id.tv_section_title));
		assertOpensFirstLine(a, lv);
	}

	@Test
	public void lineActivity2ShowsStickyHeadersAndOpensALine() {
		LineActivity2 a = open(LineActivity2.class, null);
		StickyListHeadersListView slv = a.findViewById(R.id.lv_data);
		// Rows and the footer live in the wrapped ListView, so the paging helpers are given that
		// list, not the sticky wrapper.
		ListView lv = slv.getWrappedList();
		pageToEnd(lv);
		View row = lv.getChildAt(1);
		assertEquals("文化两日游", text(row, R.id.tv_section_title));
		assertEquals("城市博物馆—南塔—大剧院—茶艺馆", text(row, R.id.tv_des));
		assertOpensFirstLine(a, lv);
	}

	/** The line as the list hands it over (no days). */
	static Intent line(String id, String name) {
		Line line = new Line();
		line.id = id;
		line.name = name;
		Intent i = new Intent();
		i.putExtra(LineDetail2Activity.EXTRA_LINE, line);
		return i;
	}

	static AMap map(FragmentActivity a) {
		// The map is taken from the fragment with id map inside the activity's support fragment
		// manager.
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Switches to the map, checks its markers and clicks the info window of the second one. */
	static void assertMapOpensPoint(FragmentActivity a, String... names) {
		// btn_right toggles list and map: child 2 of vs_box is the map, and the button then reads
		// the list string; a second click returns to child 1.
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(2, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
		assertEquals(a.getString(R.string.list), text(a.findViewById(R.id.title_bar), R.id.btn_right));
		// Marker titles are compared in the order getMapScreenMarkers returns them, so names must
		// be given in that order.
		List<String> titles = new ArrayList<String>();
		for (Marker m : map(a).getMapScreenMarkers())
			titles.add(m.getTitle());
		assertEquals(List.of(names), titles);
		// Clicking the first child of the map view after showing marker 1's info window opens that
		// point, so names needs at least two entries or names[1] throws.
		map(a).getMapScreenMarkers().get(1).showInfoWindow();
		((ViewGroup) a.findViewById(R.id.map)).getChildAt(0).performClick();
		assertEquals("PointInfoActivity " + names[1], started(a, "name"));
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(1, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
	}

	@Test
	public void lineDetail2ShowsDaysWithPointsOnListAndMap() {
		LineDetail2Activity a = open(LineDetail2Activity.class, line("7002", "文化两日游"));
		assertEquals("文化两日游", text(a.findViewById(R.id.title_bar), R.id.tv_title));
		StickyListHeadersListView slv = a.findViewById(R.id.section_list_view);
		ListView lv = slv.getWrappedList();
		Host.until(() -> lv.getChildCount() == 6);
		assertEquals("DAY1", text(lv.getChildAt(0), R.id.tv_day_num));
		assertEquals("第一天", text(lv.getChildAt(0), R.id.tv_section_title));
		assertEquals("参观博物馆与古塔。", text(lv.getChildAt(0), R.id.tv_des));
		assertEquals("南塔", text(lv.getChildAt(2), R.id.tv_list_title));
		// Row 2 is the second point of day 1, so its index reads "2".
		assertEquals("2", text(lv.getChildAt(2), R.id.tv_day_index));
		assertEquals("DAY2", text(lv.getChildAt(3), R.id.tv_day_num));
		assertEquals("大剧院", text(lv.getChildAt(4), R.id.tv_list_title));
		// Position 4 is the first point of day 2; its intent carries point id 4001 and type 4.
		shadowOf(lv).performItemClick(4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PointInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4001", next.getStringExtra("id"));
		assertEquals(4, next.getIntExtra("type", 0));
		assertMapOpensPoint(a, "城市博物馆", "南塔", "大剧院", "茶艺馆");
	}

	@Test
	public void lineDetailShowsDaysWithPointsOnListAndMap() {
		LineDetailActivity a = open(LineDetailActivity.class, line("7003", "休闲三日游"));
		ListView lv = a.findViewById(R.id.section_list_view);
		Host.until(() -> lv.getChildCount() == 3);
		View day2 = lv.getChildAt(1);
		assertEquals("DAY2", text(day2, R.id.tv_day_num));
		assertEquals("第二天", text(day2, R.id.tv_section_title));
		assertEquals("泡温泉放松。", text(day2, R.id.tv_des));
		ViewGroup points = day2.findViewById(R.id.ll_point_list);
		assertEquals(2, points.getChildCount());
		assertEquals("国际会展酒店", text(points.getChildAt(1), R.id.tv_list_title));
		// The map shows the points of all three days together, five markers in list order.
		assertMapOpensPoint(a, "白云湖公园", "温泉会所", "国际会展酒店", "西关小吃街", "北京步行街");
	}

	@Test
	public void lineDetailPointOpensItsDetail() {
		LineDetailActivity a = open(LineDetailActivity.class, line("7003", "休闲三日游"));
		ListView lv = a.findViewById(R.id.section_list_view);
		Host.until(() -> lv.getChildCount() == 3);
		((ViewGroup) lv.getChildAt(1).findViewById(R.id.ll_point_list)).getChildAt(1).performClick();
		assertEquals("PointInfoActivity 国际会展酒店", started(a, "name"));
	}

	@Test
	public void cachedLinesShowAtOnceAndTheFirstPageReplacesThem() {
		Context c = RuntimeEnvironment.getApplication();
		Line cached = new Line();
		cached.name = "缓存线路";
		// One cached line is stored under the list's cache key before the activity starts, so it
		// can show before any load.
		FileUtil.writeObj(c, "line_list", new ArrayList<Line>(List.of(cached)));
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are queued in held instead of run, so the activity can show only what the
		// cache gave.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		LineActivity3 a = open(LineActivity3.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		assertEquals("缓存线路", text(lv.getChildAt(0), R.id.tv_line_title));
		Executor pool = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// The executor is restored before the held tasks run, so any task they start goes to the
		// pool as well.
		ShadowPausedAsyncTask.overrideExecutor(pool);
		held.forEach(pool::execute);
		Host.until(() -> lv.getCount() == 6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("古城经典一日游", text(lv.getChildAt(0), R.id.tv_line_title));
		@SuppressWarnings("unchecked")
		List<Line> stored = (List<Line>) FileUtil.readObj(c, "line_list");
		// Only the first page, five lines, replaces the cache; the count of 6 above includes the
		// footer.
		assertEquals(5, stored.size());
	}

	@Test
	public void dayRowsOpenNothingAndAnUnknownLineOffersRetry() {
		LineDetail2Activity a = open(LineDetail2Activity.class, line("7002", "文化两日游"));
		ListView lv = ((StickyListHeadersListView) a.findViewById(R.id.section_list_view)).getWrappedList();
		Host.until(() -> lv.getChildCount() == 6);
		// Positions 0 and 3 are day header rows, so clicking them starts nothing; position 1 is
		// the first point.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(3);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(lv).performItemClick(1);
		assertEquals("PointInfoActivity 城市博物馆", started(a, "name"));

		LineDetail2Activity unknown = open(LineDetail2Activity.class, line("7999", "无"));
		View retry = unknown.findViewById(R.id.btn_retry);
		Host.until(() -> retry.getVisibility() == View.VISIBLE);
		// For an unknown line btn_right leaves vs_box on child 0, not the map, and isShown then
		// proves the retry button and all its parents are visible.
		unknown.findViewById(R.id.btn_right).performClick();
		assertEquals(0, ((ViewAnimator) unknown.findViewById(R.id.vs_box)).getDisplayedChild());
		assertTrue(retry.isShown());
	}
}
