/*
 * Robolectric tests of the search and news screens against Host's server. Search checks that a new
 * keyword replaces the last results, that result rows show their details and open the point
 * screen, and that an empty keyword or empty result shows a tip. News checks paging by drag,
 * pull-to-refresh, a pull that races a page-2 load on AsyncTask's serial executor, opening an item
 * and thread cleanup. The list helpers come from PointsListTest. tip() reads the latest toast and
 * is also used by PointsInfoTest.
 */
package com.velronor.tour.ui;

import static com.velronor.tour.ui.PointsListTest.dragUp;
import static com.velronor.tour.ui.PointsListTest.names;
import static com.velronor.tour.ui.PointsListTest.next;
import static com.velronor.tour.ui.PointsListTest.open;
import static com.velronor.tour.ui.PointsListTest.text;
import static com.velronor.tour.ui.PointsListTest.volleyThreads;
import static com.velronor.tour.ui.PointsListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velronor.tour.R;
import com.velronor.tour.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Points: SearchActivity and NewsActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PointsSearchNewsTest {

	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/** Text of the latest UIHelper tip, or null. */
	static String tip() {
		Toast t = ShadowToast.getLatestToast();
		// The tip's text sits in the toast's own layout under tips_msg, so it is read from there.
		// The result is null when no toast has been shown.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	static void search(SearchActivity a, String keyword) {
		((EditText) a.findViewById(R.id.et_keyword)).setText(keyword);
		a.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void searchShowsTheResultsAndOpensOne() {
		SearchActivity a = open(SearchActivity.class, 0);
		ListView lv = a.findViewById(R.id.lv_searchResult);
		search(a, "古城");
		// Results mix points and news in one list.
		waitFor(lv, "江畔古城", "古城灯会本周末开幕", "地铁新线开通");
		// a new search shows its own results, not the rows of the last one
		search(a, "博物馆");
		waitFor(lv, "城市博物馆", "海事博物馆", "城市博物馆推出新展");
		// Child 0 of the animator is the results list.
		assertEquals(0, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
		assertEquals("古代航海史", text(lv.getChildAt(1), R.id.tv_introduction));
		assertEquals(4.5f, ((RatingBar) lv.getChildAt(1).findViewById(R.id.rb_list_star)).getRating(), 0f);
		// The third row, a news item, has no rating, so its star bar is hidden.
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.rb_list_star).getVisibility());

		// Position 1 is 海事博物馆, with id 1006 and type 1.
		shadowOf(lv).performItemClick(1);
		Intent it = next(a);
		assertEquals(PointInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1006", it.getStringExtra("id"));
		assertEquals(1, it.getIntExtra("type", 0));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndTellsWhenNothingIsFound() {
		SearchActivity a = open(SearchActivity.class, 0);
		search(a, "");
		assertEquals(a.getString(R.string.msg_search_keyword_cannot_be_empty), tip());

		search(a, "火星");
		TextView tip = a.findViewById(R.id.tv_tip);
		// The empty-result tip is a view on the screen, not a toast, so the test waits until it is
		// shown.
		Host.until(() -> tip.isShown());
		assertEquals(a.getString(R.string.msg_search_result_empty), tip.getText().toString());
	}

	/** A finger pulls the list down from its top, holds and lets go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// Starts 100 px from the top and moves down 60 px every 20 ms, ending at y + 600. Unlike
		// dragUp, it has no still hold before letting go.
		float x = view.getWidth() / 2f, y = 100;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + 600, 0));
		// the header scrolls into place, then the refresh starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void newsPagesAtTheEndRefreshesOnPullAndOpensAnItem() {
		NewsActivity a = open(NewsActivity.class, 9);
		assertEquals(a.getString(R.string.info), text(a.findViewById(R.id.title_bar), R.id.tv_title));
		PullToRefreshListView ptr = a.findViewById(R.id.pull_refresh_list);
		ListView lv = ptr.getRefreshableView();
		List<String> first = List.of("古城灯会本周末开幕", "城市博物馆推出新展", "温泉季优惠开启", "美食节下月举行", "地铁新线开通");
		waitFor(lv, first.toArray(new String[0]));
		assertEquals(0, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
		// The second news row shows a point type icon.
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.iv_point_type_icon).getVisibility());

		dragUp(lv);
		// Page 2 adds two rows, making 7 in all, and one footer remains.
		Host.until(() -> names(lv).size() == 7 && lv.getFooterViewsCount() == 1);
		assertEquals("江畔夜游航线调整", names(lv).get(6));

		// a pull from the top loads the first page again, with its footer back
		pullDown(ptr);
		Host.until(() -> names(lv).equals(first) && lv.getFooterViewsCount() == 2);

		// The pull-to-refresh header count is added, so the position lands on the second news
		// item, id 9002.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount() + 1);
		Intent it = next(a);
		assertEquals(PointInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("9002", it.getStringExtra("id"));
		assertEquals(9, it.getIntExtra("type", 0));
	}

	/** A pull while page 2 is loading shows page 1 alone, also when the pull's request starts late. */
	@Test
	public void newsPullWhileLoadingMoreShowsTheFirstPage() throws InterruptedException {
		NewsActivity a = open(NewsActivity.class, 9);
		PullToRefreshListView ptr = a.findViewById(R.id.pull_refresh_list);
		ListView lv = ptr.getRefreshableView();
		List<String> first = List.of("古城灯会本周末开幕", "城市博物馆推出新展", "温泉季优惠开启", "美食节下月举行", "地铁新线开通");
		waitFor(lv, first.toArray(new String[0]));
		dragUp(lv);
		// another task of the app's serial queue runs once page 2 has come, and holds the queue
		CountDownLatch page2 = new CountDownLatch(1), go = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			page2.countDown();
			try {
				go.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		// Returns once the task has started, or after 5 seconds.
		page2.await(5, TimeUnit.SECONDS);
		pullDown(ptr);
		// Releasing the queue lets the pull's request run after page 2.
		go.countDown();
		// The refresh must end showing the first page alone, with no rows left from page 2.
		Host.until(() -> !ptr.isRefreshing() && names(lv).equals(first));
	}

	@Test
	public void closingTheNewsStopsItsImageThreads() {
		long before = volleyThreads();
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("type", 9)).setup();
		waitFor(((PullToRefreshListView) c.get().findViewById(R.id.pull_refresh_list)).getRefreshableView(),
				"古城灯会本周末开幕", "城市博物馆推出新展", "温泉季优惠开启", "美食节下月举行", "地铁新线开通");
		c.pause().stop().destroy();
		// Destroying the screen must bring the dispatcher threads back to the baseline counted
		// before it opened.
		Host.until(() -> volleyThreads() == before);
	}
}
