/*
 * Exercises FavoriteDao on the t_favorite table of the test application's database. Rows go in
 * through replaceList, replace and insertList, and the tests then check counts, existence, a
 * grouped raw query, deletes and the helper's upgrade. Each test builds its own dao from the
 * application context.
 */
package com.velronor.tour.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velronor.tour.bean.Favorite;
import com.velronor.tour.db.dao.FavoriteDao;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest {

	/**
	 * Only mid and type are set; mid ends up in the id column, as the queries by id show.
	 */
	private static Favorite favorite(String mid, int type) {
		Favorite f = new Favorite();
		f.mid = mid;
		f.type = type;
		return f;
	}

	@Test
	public void storesReplacesCountsAndGroupsFavorites() {
		FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
		dao.replaceList(Arrays.asList(favorite("1", 1), favorite("2", 1), favorite("3", 3)));
		// replacing an existing id changes its row instead of adding one
		dao.replace(favorite("3", 4));
		// Id 1 is already stored, so the count stays at 3 and the grouped query finds no type 5:
		// this insert leaves row 1 at type 1.
		dao.insertList(Arrays.asList(favorite("1", 5)), false);

		assertEquals(3, dao.queryCount(null, null));
		assertEquals(1, dao.queryCount("id=?", new String[] { "3" }));
		assertTrue(dao.isExist(" select * from t_favorite where id = ?", new String[] { "2" }));
		assertFalse(dao.isExist(" select * from t_favorite where id = ?", new String[] { "9" }));

		// Ids 1 and 2 have type 1 and id 3 now has type 4, so two groups come back, keyed by the
		// column labels SQLite gives, such as count(1).
		List<Map<String, String>> rows = dao.queryMapList(
				"select type,count(1) from t_favorite group by type order by type", null);
		assertEquals(2, rows.size());
		assertEquals("1", rows.get(0).get("type"));
		assertEquals("2", rows.get(0).get("count(1)"));
		assertEquals("4", rows.get(1).get("type"));

		dao.delete("id=?", new String[] { "1" });
		assertEquals(2, dao.queryList().size());
		dao.deleteAll();
		assertEquals(0, dao.queryCount(null, null));
	}

	@Test
	public void upgradeRecreatesTheTable() {
		FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
		dao.replace(favorite("7", 2));
		// Calling onUpgrade from version 1 to 2 empties the table, and the table accepts rows
		// again afterwards.
		dao.getDbHelper().onUpgrade(dao.getDbHelper().getWritableDatabase(), 1, 2);
		assertEquals(0, dao.queryCount(null, null));
		dao.replace(favorite("7", 2));
		assertEquals(2, dao.queryList().get(0).type);
	}
}
