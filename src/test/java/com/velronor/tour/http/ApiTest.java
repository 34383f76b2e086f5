package com.velronor.tour.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.velronor.tour.bean.Favorite;
import com.velronor.tour.bean.LoginResult;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.Sort;

import tourapi.TourApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	@BeforeClass
	public static void startServer() {
		TourApiServer.ensureStarted();
	}

	@Test
	public void registersAndLogsInThroughTheServer() throws Exception {
		String tel = "1390000" + (1000 + (int) (Math.random() * 8999));
		assertEquals(Result.SUCCESS, Api.getVerificationCode(tel).resultCode);
		assertNotEquals(Result.SUCCESS, Api.checkVerificationCode(tel, "000000x").resultCode);
		assertEquals(Result.SUCCESS, Api.checkVerificationCode(tel, TourApiServer.lastCode(tel)).resultCode);
		assertEquals(Result.SUCCESS, Api.register(tel, "旅行者", "secret1").resultCode);

		LoginResult login = Api.login(tel, "secret1", "0");
		assertEquals(Result.SUCCESS, login.resultCode);
		assertEquals("旅行者", login.user.nickname);

		LoginResult refused = Api.login(tel, "wrong", "0");
		assertNotEquals(Result.SUCCESS, refused.resultCode);
		assertNotNull(refused.resultMessage);
	}

	@Test
	public void listsAPageSortedAndFiltered() throws Exception {
		PageResult<PointInfo> page = Api.getPointList(1, 5, 3, Sort.SORT_BY_PRICE_L_TO_H, null, null, null, null);
		assertEquals(Result.SUCCESS, page.resultCode);
		List<String> ids = new ArrayList<String>();
		for (PointInfo p : page.page.list)
			ids.add(p.id);
		assertEquals(List.of("3004", "3002", "3001", "3003"), ids);

		PageResult<PointInfo> filtered = Api.getPointList(1, 5, 1, null, "101", null, null, null);
		assertEquals(2, filtered.page.list.size());
		for (PointInfo p : filtered.page.list)
			assertEquals(1, p.type);
		assertFalse(filtered.page.hasMore());
	}

	@Test
	public void storesAndListsAFavourite() throws Exception {
		LoginResult login = Api.login("13711112222", "123456", "0");
		Favorite f = new Favorite();
		f.mid = "5002";
		assertEquals(Result.SUCCESS, Api.switchFavorite(f, login.user.id, "1").resultCode);
		List<PointInfo> food = Api.getFavoriteList(login.user.id, "5").list;
		assertTrue(food.stream().anyMatch(p -> "5002".equals(p.id)));
		assertTrue(Api.getDetail("5002", login.user.id).data.stored == 1);

		Api.switchFavorite(f, login.user.id, "0");
		assertFalse(Api.getFavoriteList(login.user.id, "5").list.stream().anyMatch(p -> "5002".equals(p.id)));
	}
}
