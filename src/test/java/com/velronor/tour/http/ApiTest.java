/*
 * Calls Api against the local TourApiServer, which is started once for the class. The tests cover
 * verification codes, registration and login, a sorted and a filtered page of points, storing and
 * removing a favourite, and whether a login's password shows in the HTTP request line. Outcomes
 * are judged by resultCode against Result.SUCCESS, and the code the server sent is read back with
 * lastCode.
 */
package com.velronor.tour.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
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
		// The suffix runs from 1000 to 9998, so the number always has eleven digits; for example,
		// a random value of 0.5 gives 1000 + 4499, that is 13900005499.
		String tel = "1390000" + (1000 + (int) (Math.random() * 8999));
		assertEquals(Result.SUCCESS, Api.getVerificationCode(tel).resultCode);
		// A code the server did not send must be refused before the sent one is accepted.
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
		// The expected ids are the order the server gives for this query when it is sorted by
		// price from low to high.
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
		// Two results fit in the five asked for, and no further page is reported.
		assertFalse(filtered.page.hasMore());
	}

	@Test
	public void storesAndListsAFavourite() throws Exception {
		// Uses an account the server already holds. Switching with 1 stores the point and
		// switching with 0 removes it, and the favourite list asked for as 5 is where the point
		// must appear.
		LoginResult login = Api.login("13711112222", "123456", "0");
		Favorite f = new Favorite();
		f.mid = "5002";
		assertEquals(Result.SUCCESS, Api.switchFavorite(f, login.user.id, "1").resultCode);
		List<PointInfo> food = Api.getFavoriteList(login.user.id, "5").list;
		assertTrue(food.stream().anyMatch(p -> "5002".equals(p.id)));
		assertTrue(Api.getDetail("5002", login.user.id).data.stored == 1);

		// Removing it again must take it out of that list.
		Api.switchFavorite(f, login.user.id, "0");
		assertFalse(Api.getFavoriteList(login.user.id, "5").list.stream().anyMatch(p -> "5002".equals(p.id)));
	}

	@Test
	public void passwordsTravelInTheBodyNotTheAddress() throws Exception {
		// a proxy on this machine sees each request line as it is sent
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<String> lines = new ArrayList<String>();
		// Accepts the single connection, keeps its request line, answers with a minimal JSON body
		// and reads until the client closes.
		Thread t = new Thread(() -> {
			try (Socket s = proxy.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				lines.add(in.readLine());
				// Content-Length 12 is the length of {"result":1}.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 12\r\n\r\n{\"result\":1}".getBytes());
				while (in.read() != -1);
			} catch (IOException e) {
			}
		});
		t.start();
		// The previous selector is kept and put back in finally, so later tests connect directly.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI goes through the local proxy; for a plain HTTP proxy the request line
				// carries the full address, query string included.
				return List.of(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			Api.login("13711112222", "secret9", "0");
		} finally {
			ProxySelector.setDefault(direct);
			proxy.close();
		}
		// Joining first makes the recorded line complete and visible to this thread.
		t.join();
		assertTrue(lines.get(0), lines.get(0).startsWith("POST ") && !lines.get(0).contains("secret9"));
	}
}
