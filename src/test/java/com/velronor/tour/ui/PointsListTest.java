/*
 * Robolectric tests of Home's shortcut buttons and the point list screen against Host's server.
 * The list tests cover the first page and loading more by dragging, price and distance sorts,
 * category filtering, the file cache of the default first page, the map view and stopping Volley
 * threads on close. The static helpers here open screens with a type extra, read row titles, poll
 * for an exact list, simulate drags, count dispatcher threads and pop started intents.
 * PointsInfoTest and PointsSearchNewsTest import them. BizUtil.rootCategory is a shared static
 * that one test sets, so it is cleared after every test.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.velronor.tour.R;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.host.Host;
import com.velronor.tour.http.Api;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Points: Home's shortcuts and PointListActivity (paging, sort, category, map, cache). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PointsListTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	@After
	public void reset() {
		// Clears the categories that the filter test loads, so they do not carry into the next
		// test.
		BizUtil.rootCategory = null;
	}

	/** The screen as Home opens it, with the point type. */
	static <T extends Activity> T open(Class<T> c, int type) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("type", type))
				.setup().get();
	}

	static String text(View parent, int id) {
		// Every id passed here must name a TextView, or the cast fails.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Names of the list's point rows, top to bottom. */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// Only laid-out children with a title view count, so header and footer rows are left out.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.tv_list_title) != null)
				names.add(text(lv.getChildAt(i), R.id.tv_list_title));
		return names;
	}

	/** Waits until the list shows these names (after the main looper has laid it out). */
	static void waitFor(ListView lv, String... expected) {
		// The names must match exactly and in order, so a reordered or partly loaded list keeps
		// the wait going.
		Host.until(() -> names(lv).equals(List.of(expected)));
	}

	/** A finger drags the list up, holds still and lets go (no fling), as a user reaching its end. */
	static void dragUp(ListView list) {
		// Every event shares the down time t. Ten moves go up 60 px every 20 ms, reaching y - 600
		// at t + 200. The last move stays at y - 600 until t + 600, so the velocity at ACTION_UP
		// is zero and no fling starts.
		long t = SystemClock.uptimeMillis();
		// from the last row: a touch below the rows moves nothing
		float x = list.getWidth() / 2f, y = list.getChildAt(list.getChildCount() - 1).getBottom() - 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** Volley's dispatcher threads now running (five for each request queue). */
	static long volleyThreads() {
		// Counts live threads that are Volley NetworkDispatcher or CacheDispatcher instances.
		// Tests compare this count before opening a screen and after destroying it.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}

	static Intent next(Activity a) {
		// Each call removes the intent from the shadow's queue, so a second call returns the next
		// started activity.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks an entry of the sort or category grid as a user does: open the grid, tap the cell. */
	static void pick(Activity a, int button, int grid, int position) {
		a.findViewById(button).performClick();
		AdapterView<?> gv = a.findViewById(grid);
		// The grid must be visible after the button tap before a cell is tapped. The position is
		// also passed as the item id.
		assertEquals(View.VISIBLE, gv.getVisibility());
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
	}

	@Test
	public void homeShortcutsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home is the current child activity of MainActivity's LocalActivityManager, and its
		// shortcuts start activities from there.
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		int[][] shortcuts = { { R.id.ivTypeScenic, 1 }, { R.id.ivTypeShopping, 2 }, { R.id.ivTypeHotel, 3 },
				{ R.id.ivTypeRelax, 4 }, { R.id.ivTypeFood, 5 }, { R.id.ivTypeNews, 9 } };
		for (int[] s : shortcuts) {
			home.findViewById(s[0]).performClick();
			Intent it = next(home);
			// Type 9 opens NewsActivity and every other shortcut type opens PointListActivity.
			// Both carry the type extra.
			assertEquals(s[1] == 9 ? NewsActivity.class.getName() : PointListActivity.class.getName(),
					it.getComponent().getClassName());
			assertEquals(s[1], it.getIntExtra("type", 0));
		}
		home.findViewById(R.id.btn_goSearch).performClick();
		assertEquals(SearchActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void listsAPageThenMoreAtTheEndAndOpensAPoint() {
		PointListActivity a = open(PointListActivity.class, 1);
		assertEquals("景点", text(a.findViewById(R.id.title_bar), R.id.tv_title));
		ListView lv = a.findViewById(R.id.lv_data);
		waitFor(lv, "江畔古城", "白云湖公园", "城市博物馆", "南塔", "榕树广场");
		assertEquals("60", text(lv.getChildAt(0), R.id.tv_list_price));
		assertEquals("千年古城墙", text(lv.getChildAt(0), R.id.tv_feature));

		dragUp(lv);
		// Six adapter items with no footer means the last page has arrived.
		Host.until(() -> lv.getAdapter().getCount() == 6 && lv.getFooterViewsCount() == 0);
		// the last page came: reaching the end again asks for nothing
		dragUp(lv);
		// Idling the main looper lets any request posted by the second drag run, so an unchanged
		// count of 6 shows nothing more was asked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, lv.getAdapter().getCount());
		waitFor(lv, "江畔古城", "白云湖公园", "城市博物馆", "南塔", "榕树广场", "海事博物馆");

		// Position 2 is the third row, 城市博物馆, whose id 1003 and type go into the intent.
		shadowOf(lv).performItemClick(2);
		Intent it = next(a);
		assertEquals(PointInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1003", it.getStringExtra("id"));
		assertEquals("城市博物馆", it.getStringExtra("name"));
		assertEquals(1, it.getIntExtra("type", 0));
	}

	@Test
	public void sortsByPriceForHotelsAndByDistanceOnceLocated() {
		PointListActivity a = open(PointListActivity.class, 3);
		ListView lv = a.findViewById(R.id.lv_data);
		waitFor(lv, "江景大酒店", "如家快捷酒店", "国际会展酒店", "青年旅舍");
		AdapterView<?> sorts = a.findViewById(R.id.gv_list_sort);
		// Hotels (type 3) get four sort entries.
		assertEquals(4, sorts.getAdapter().getCount());

		// Entry 2 is "价格从高到低": its label replaces the button text and the list is reordered by
		// price.
		pick(a, R.id.btn_list_sort, R.id.gv_list_sort, 2);
		assertEquals("价格从高到低", text(a.findViewById(R.id.ll_type_box), R.id.btn_list_sort));
		waitFor(lv, "国际会展酒店", "江景大酒店", "如家快捷酒店", "青年旅舍");

		pick(a, R.id.btn_list_sort, R.id.gv_list_sort, 1);
		// no fix yet: the list waits, loading
		assertEquals(0, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.106); // 如家快捷酒店
		here.setLongitude(113.306);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Delivering a GPS location is what lets the distance sort request its list.
		shadowOf(lm).simulateLocation(here);
		// within 1.5 km, nearest first
		waitFor(lv, "如家快捷酒店", "江景大酒店", "青年旅舍");

		// other types get no price sort
		AdapterView<?> scenicSorts = open(PointListActivity.class, 1).findViewById(R.id.gv_list_sort);
		// Scenic points (type 1) get two sort entries against the hotels' four.
		assertEquals(2, scenicSorts.getAdapter().getCount());
	}

	@Test
	public void filtersByTheLoadedCategoriesAndCachesOnlyTheDefaultList() throws Exception {
		// The categories are loaded from Api and set on the shared static before the screen opens,
		// so the grid has them. The @After method clears them again.
		BizUtil.rootCategory = Api.getCategories();
		PointListActivity a = open(PointListActivity.class, 1);
		ListView lv = a.findViewById(R.id.lv_data);
		waitFor(lv, "江畔古城", "白云湖公园", "城市博物馆", "南塔", "榕树广场");
		AdapterView<?> grid = a.findViewById(R.id.gv_list_category);
		assertEquals(4, grid.getAdapter().getCount());

		// Entry 3 is "博物馆" and filters to museums. Entry 0 below brings back the full list.
		pick(a, R.id.btn_list_category, R.id.gv_list_category, 3);
		assertEquals("博物馆", text(a.findViewById(R.id.ll_type_box), R.id.btn_list_category));
		waitFor(lv, "城市博物馆", "海事博物馆");
		pick(a, R.id.btn_list_category, R.id.gv_list_category, 0);
		waitFor(lv, "江畔古城", "白云湖公园", "城市博物馆", "南塔", "榕树广场");

		// the default first page is kept per type and shown at once on the next visit
		@SuppressWarnings("unchecked")
		List<PointInfo> cached = (List<PointInfo>) FileUtil.readObj(a, "point_list_1");
		assertEquals(5, cached.size());
		PointListActivity again = Robolectric.buildActivity(PointListActivity.class,
				new Intent(a, PointListActivity.class).putExtra("type", 1)).create().get();
		assertEquals(5, ((ListView) again.findViewById(R.id.lv_data)).getAdapter().getCount() - 1);
		// Type 2 was never listed here, so it has no cache file.
		assertNull(FileUtil.readObj(a, "point_list_2"));
	}

	@Test
	public void closingTheListStopsItsRequestThreads() {
		long before = volleyThreads();
		ActivityController<PointListActivity> c = Robolectric.buildActivity(PointListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PointListActivity.class).putExtra("type", 1)).setup();
		waitFor(c.get().findViewById(R.id.lv_data), "江畔古城", "白云湖公园", "城市博物馆", "南塔", "榕树广场");
		// Destroying the screen must bring the dispatcher threads back to the baseline counted
		// before it opened.
		c.pause().stop().destroy();
		Host.until(() -> volleyThreads() == before);
	}

	@Test
	public void switchesToTheMapWhoseInfoWindowOpensThePoint() {
		PointListActivity a = open(PointListActivity.class, 5);
		ListView lv = a.findViewById(R.id.lv_data);
		waitFor(lv, "陶陶居酒家", "西关小吃街", "江边海鲜酒楼");
		// Food points (type 5) show their price as "人均 ￥80".
		assertEquals("人均 ￥80", text(lv.getChildAt(0), R.id.tv_list_price));

		// btn_right switches to the map, and its label becomes the "list" string.
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(2, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
		assertEquals(a.getString(R.string.list), text(a.findViewById(R.id.title_bar), R.id.btn_right));
		AMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> titles = new ArrayList<String>();
		// Markers come in the list's order, with each point's name as the marker title.
		for (Marker m : map.getMapScreenMarkers())
			titles.add(m.getTitle());
		assertEquals(List.of("陶陶居酒家", "西关小吃街", "江边海鲜酒楼"), titles);
		Marker second = map.getMapScreenMarkers().get(1);
		second.showInfoWindow();
		View window = ((ViewGroup) a.findViewById(R.id.map)).getChildAt(0);
		assertEquals("西关小吃街", text(window, R.id.title));
		assertEquals("西关大街", text(window, R.id.snippet));
		window.performClick();
		assertEquals("5002", next(a).getStringExtra("id"));

		// A second tap returns to child 1, the list.
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(1, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
	}
}
