/*
 * Opens the guide screens through LinesLineTest's open helper against the local server. The tests
 * check paging, category selectors, travel notes, retries after failed loads, and a guide's detail
 * with its points and map. Before each test BizUtil.rootCategory is loaded from Api, and that is
 * where the selectors find their categories. After each test the cached strategy_list is cleared,
 * so no test sees another's list. The tall screen qualifier gives the lists room to lay out their
 * rows as children, which rows() and the child-count waits read. Some tests swap the AsyncTask
 * executor to hold requests or to count them.
 */
package com.velronor.tour.ui;

import static com.velronor.tour.ui.LinesLineTest.dragUp;
import static com.velronor.tour.ui.LinesLineTest.open;
import static com.velronor.tour.ui.LinesLineTest.started;
import static com.velronor.tour.ui.LinesLineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.velronor.tour.R;
import com.velronor.tour.bean.Category;
import com.velronor.tour.bean.Strategy;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.host.Host;
import com.velronor.tour.http.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Guides: the guide lists (StrategyActivity3 from Home, StrategyActivity, StrategyActivity2), travel
 * notes and a guide's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LinesGuideTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/** The categories as the welcome screen loads them. */
	@Before
	public void categories() throws Exception {
		// Reloaded before every test because the field is shared and one test adds a category to
		// it.
		BizUtil.rootCategory = Api.getCategories();
	}

	@After
	public void clearCache() {
		FileUtil.writeObj(RuntimeEnvironment.getApplication(), "strategy_list", null);
	}

	/** The texts of the given view id in the list's rows (the footer has none). */
	static List<String> rows(ViewGroup lv, int id) {
		// Reads laid-out children rather than the adapter, so only rows on screen count; the
		// footer is skipped because it lacks the id.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(id) != null)
				texts.add(text(lv.getChildAt(i), id));
		return texts;
	}

	/** Waits for the first page, drags to the end and waits for the second (7 guides). */
	static void pageToEnd(ListView lv) {
		// getCount includes footers. A count of 6 with one footer is five guides plus the loading
		// footer, and 7 with no footer is all seven guides with paging over.
		Host.until(() -> lv.getCount() == 6 && lv.getFooterViewsCount() == 1);
		dragUp(lv);
		Host.until(() -> lv.getCount() == 7 && lv.getFooterViewsCount() == 0);
		// One more idle lays out the new rows before rows() reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a selector with its button and picks the category at the position in its grid. */
	static void pick(android.app.Activity a, int button, int grid, int position, String name) {
		a.findViewById(button).performClick();
		GridView gv = a.findViewById(grid);
		// Waits until the grid is shown, holds more than one entry and has laid out all of them,
		// since getChildAt needs the child at that position.
		Host.until(() -> gv.isShown() && gv.getCount() > 1 && gv.getChildCount() == gv.getCount());
		assertEquals(name, text(gv.getChildAt(position), R.id.tv_typeName));
		shadowOf(gv).performItemClick(position);
	}

	static void assertOpensGuide(android.app.Activity a, ListView lv, int position, String id) {
		shadowOf(lv).performItemClick(position);
		// started returns the started activity's simple name and the named extra, as the expected
		// text shows.
		assertEquals("StrategyDetailActivity " + id, started(a, StrategyDetailActivity.EXTRA_ID));
	}

	@Test
	public void strategyActivity3PagesFiltersAndOpensAGuide() {
		StrategyActivity3 a = open(StrategyActivity3.class, null);
		assertEquals("景点攻略", text(a.findViewById(R.id.btn_selector_scenic), R.id.btn_selector_scenic));
		assertEquals("美食攻略", text(a.findViewById(R.id.btn_selector_food), R.id.btn_selector_food));
		ListView lv = a.findViewById(R.id.lv_data);
		pageToEnd(lv);
		assertEquals("夜游江畔", rows(lv, R.id.tv_strategy_title).get(6));
		// The cached list holds five guides, which is the first page, not all seven on screen.
		assertEquals(5, ((List<?>) FileUtil.readObj(a, "strategy_list")).size());
		pick(a, R.id.btn_selector_scenic, R.id.gv_selector_scenic, 1, "美景");
		// Picking 美景 leaves three guides and no footer.
		Host.until(() -> lv.getCount() == 3 && lv.getChildCount() == 3);
		assertEquals(List.of("古城半日游攻略", "湖光山色攻略", "夜游江畔"), rows(lv, R.id.tv_strategy_title));
		assertOpensGuide(a, lv, 0, "8001");
		// The third filtered guide opens its page in WebViewActivity instead of the detail screen.
		shadowOf(lv).performItemClick(2);
		assertEquals("WebViewActivity http://tour-api.example:8080/tour/page/guide8007", started(a, "url"));
	}

	@Test
	public void strategyActivity3TravelNotesOpenInTheWebView() {
		StrategyActivity3 a = open(StrategyActivity3.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		Host.until(() -> lv.getCount() == 6);
		// The food button on this screen switches the list to three travel notes.
		a.findViewById(R.id.btn_selector_food).performClick();
		Host.until(() -> lv.getCount() == 3 && lv.getChildCount() == 3);
		assertEquals(List.of("古城漫步记", "带娃逛博物馆", "吃遍西关"), rows(lv, R.id.tv_strategy_title));
		assertEquals("孩子最喜欢的展厅。", rows(lv, R.id.tv_strategy_des).get(1));
		// A note opens WebViewActivity with the note's page URL and its title as extras.
		shadowOf(lv).performItemClick(1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://tour-api.example:8080/tour/page/note2", web.getStringExtra("url"));
		assertEquals("带娃逛博物馆", web.getStringExtra("title"));
	}

	@Test
	public void strategyActivityPagesWithPinnedSectionsAndOpensAGuide() {
		StrategyActivity a = open(StrategyActivity.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		pageToEnd(lv);
		// This screen puts each guide's title in tv_section_title and its description in tv_des.
		assertEquals("夜游江畔", rows(lv, R.id.tv_section_title).get(6));
		assertEquals("两小时走遍古城精华。", rows(lv, R.id.tv_des).get(0));
		pick(a, R.id.btn_selector_food, R.id.gv_selector_food, 1, "粤菜");
		// Unlike StrategyActivity2, picking 粤菜 here leaves all seven rows, and position 5 opens
		// guide 8006.
		assertEquals(7, lv.getCount());
		assertOpensGuide(a, lv, 5, "8006");
	}

	@Test
	public void strategyActivity2FiltersByCategoryAndOpensAGuide() {
		StrategyActivity2 a = open(StrategyActivity2.class, null);
		StickyListHeadersListView slv = a.findViewById(R.id.lv_data);
		// Counts and rows come from the ListView that StickyListHeadersListView wraps.
		ListView lv = slv.getWrappedList();
		pageToEnd(lv);
		assertEquals("小吃地图", rows(lv, R.id.tv_section_title).get(5));
		pick(a, R.id.btn_selector_food, R.id.gv_selector_food, 1, "粤菜");
		// Picking 粤菜 on this screen narrows the list to the single guide 8005.
		Host.until(() -> lv.getCount() == 1 && lv.getChildCount() == 1);
		assertEquals(List.of("早茶攻略"), rows(lv, R.id.tv_section_title));
		assertEquals(List.of("老字号早茶点什么。"), rows(lv, R.id.tv_des));
		assertOpensGuide(a, lv, 0, "8005");
	}

	@Test
	public void aThirdGuideCategoryLeavesBothSelectorsFilled() {
		// A third child category, 899, is added under root category 8 before the screen opens, and
		// both selector buttons must still show their labels.
		Category other = new Category();
		other.id = "899";
		other.name = "其他";
		other.child = new HashMap<String, Category>();
		BizUtil.rootCategory.get("8").child.put(other.id, other);
		StrategyActivity a = open(StrategyActivity.class, null);
		assertEquals("景点攻略", text(a.findViewById(R.id.btn_selector_scenic), R.id.btn_selector_scenic));
		assertEquals("美食攻略", text(a.findViewById(R.id.btn_selector_food), R.id.btn_selector_food));
	}

	@Test
	public void strategyActivity2FirstPageArrivingAfterAPickLeavesTheCategoryList() {
		// Collects each AsyncTask's work instead of running it, so the test decides when the first
		// page and the filtered page are fetched.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		StrategyActivity2 a = open(StrategyActivity2.class, null);
		held.get(0).run(); // the first page is fetched; its result waits on the main looper
		a.findViewById(R.id.btn_selector_food).performClick();
		// The pick starts the filtered fetch, which is held as the second entry.
		shadowOf((GridView) a.findViewById(R.id.gv_selector_food)).performItemClick(1);
		// Delivers the first page's result only now, after the pick.
		shadowOf(Looper.getMainLooper()).idle();
		// Later tasks run on the normal pool again.
		ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		held.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = ((StickyListHeadersListView) a.findViewById(R.id.lv_data)).getWrappedList();
		// Only the 粤菜 guide remains, so the late first page did not replace the filtered list.
		assertEquals(1, lv.getCount());
		assertEquals("早茶攻略", ((Strategy) lv.getItemAtPosition(0)).name);
	}

	@Test
	public void retryAfterAFailedNoteLoadLoadsTheNotes() {
		StrategyActivity3 a = open(StrategyActivity3.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		Host.until(() -> lv.getCount() == 6);
		View retry = a.findViewById(R.id.btn_retry);
		// a proxy where nothing listens: the notes request fails
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		// The properties are cleared in finally, so the retry below and later tests connect
		// directly.
		try {
			a.findViewById(R.id.btn_selector_food).performClick();
			Host.until(retry::isShown);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// With the proxy gone, retry loads the three notes.
		retry.performClick();
		// pb_loading is hidden once the load ends.
		Host.until(() -> !a.findViewById(R.id.pb_loading).isShown());
		assertEquals(3, lv.getCount());
		assertEquals("古城漫步记", ((Strategy) lv.getItemAtPosition(0)).name);
	}

	/**
	 * Builds the id and name extras that StrategyDetailActivity reads.
	 */
	static Intent guide(String id, String name) {
		Intent i = new Intent();
		i.putExtra(StrategyDetailActivity.EXTRA_ID, id);
		i.putExtra(StrategyDetailActivity.EXTRA_NAME, name);
		return i;
	}

	@Test
	public void strategyDetailShowsDescriptionPointsAndMap() {
		StrategyDetailActivity a = open(StrategyDetailActivity.class, guide("8004", "温泉休闲攻略"));
		assertEquals("温泉休闲攻略", text(a.findViewById(R.id.title_bar), R.id.tv_title));
		ListView lv = a.findViewById(R.id.lv_list);
		// Guide 8004 has two points, and the wait holds until both rows are laid out.
		Host.until(() -> lv.getChildCount() == 2);
		assertEquals("冬日泡汤指南。", text(a.findViewById(R.id.vs_box), R.id.tv_des));
		assertEquals(List.of("温泉会所", "茶艺馆"), rows(lv, R.id.tv_list_title));
		shadowOf(lv).performItemClick(1);
		// The second point opens PointInfoActivity with id 4003.
		assertEquals("PointInfoActivity 4003", started(a, "id"));
		LinesLineTest.assertMapOpensPoint(a, "温泉会所", "茶艺馆");
	}

	@Test
	public void notesDoNotPageOnAndAnUnknownGuideOffersRetry() {
		StrategyActivity3 a = open(StrategyActivity3.class, null);
		ListView lv = a.findViewById(R.id.lv_data);
		Host.until(() -> lv.getCount() == 6);
		a.findViewById(R.id.btn_selector_food).performClick();
		Host.until(() -> lv.getCount() == 3 && lv.getChildCount() == 3);
		// Collects any task the drag would start; the list staying empty shows that notes ask for
		// no further page.
		List<Runnable> started = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(started::add);
		dragUp(lv);
		assertEquals(List.of(), started);
		// Restores the normal pool before the detail screen loads.
		ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);

		// Guide 8999 is unknown to the server, so the detail load fails and shows retry.
		StrategyDetailActivity unknown = open(StrategyDetailActivity.class, guide("8999", "无"));
		View retry = unknown.findViewById(R.id.btn_retry);
		Host.until(() -> retry.getVisibility() == View.VISIBLE);
		unknown.findViewById(R.id.btn_right).performClick();
		// After btn_right is clicked, the switcher still shows its first child and retry stays
		// shown.
		assertEquals(0, ((ViewAnimator) unknown.findViewById(R.id.vs_box)).getDisplayedChild());
		assertTrue(retry.isShown());
	}
}
