/*
 * Blocking HTTP helper over HttpURLConnection: get and post both go through request, which sends
 * an optional form body, requires status 200 and returns the whole response as UTF-8 text. I/O
 * failures become AppException.network, and any other status becomes AppException.http with its
 * code. Connect and read timeouts are each 20 seconds.
 */
package com.velronor.tour.http;

import com.velronor.tour.comm.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 与服务器通信的 HTTP 客户端
 */
public class HttpClient {

	private static final int TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	public static String get(String url) throws AppException {
		return request(url, null);
	}

	/**
	 * 以 UTF-8 表单提交参数
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> params) throws AppException {
		StringBuilder form = new StringBuilder();
		try {
			for (BasicNameValuePair pair : params) {
				// Pairs are joined as name=value with &, each part URL-encoded; a null value
				// leaves nothing after '='. For example, (a, "x y") and (b, null) give "a=x+y&b=".
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
				if (pair.getValue() != null)
					form.append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
			return request(url, form.toString().getBytes(CHARSET));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * A null body means a plain GET; a non-null body, even an empty one, makes the request a form
	 * POST.
	 */
	private static String request(String url, byte[] body) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any other status, including other 2xx codes such as 204, is rejected before the body
			// is read.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;)
				buf.write(b, 0, n);
			in.close();
			// Bytes are collected first and decoded once, so a multibyte character split across
			// two reads still decodes correctly.
			return buf.toString(CHARSET);
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			// disconnect runs on every path, including the thrown HTTP status error.
			if (conn != null)
				conn.disconnect();
		}
	}
}
