/*
 * Sends a POST over HttpURLConnection. doGenericPost turns a Serializable object into JSON with
 * Gson, passes it to doRawPost, and parses the reply text into the requested class. doRawPost
 * encodes the body as a form field or JSON, adds the stored cookies named in cookieKeys, accepts
 * only HTTP 200, stores the named cookies from Set-Cookie headers, and returns the body as UTF-8
 * text. The cookie store is static, so every instance shares it.
 */
package com.yunos.tv.net.http;

import com.google.gson.Gson;
import com.yunos.commons.util.IOUtils;
import com.yunos.tv.net.exception.DataErrorEnum;
import com.yunos.tv.net.exception.DataException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts request bodies over HTTP. A body with a prefix goes as the form field the prefix names
 * (for example "data="); without one it goes as JSON. The cookies named in cookieKeys are kept
 * from the replies and sent with later requests that name them.
 */
public class HttpRequestProcessor {

	/**
	 * In milliseconds: 30 seconds each to connect and to read.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Shared by all instances and threads, and keyed by cookie name, so a newer value replaces the
	 * older one.
	 */
	private static final Map<String, String> sCookies = new ConcurrentHashMap<String, String>();
	private static final Gson sGson = new Gson();

	public <I extends Serializable, O extends Serializable> O doGenericPost(I request, Class<O> classOfO,
			String url, String prefix, String[] cookieKeys) throws DataException {
		try {
			// Any failure, such as a connection error, a status other than 200 or a reply Gson
			// cannot parse, becomes POST_DATA_FAILED with the cause kept.
			return sGson.fromJson(doRawPost(sGson.toJson(request), url, prefix, cookieKeys), classOfO);
		} catch (Exception e) {
			throw new DataException(DataErrorEnum.POST_DATA_FAILED, e);
		}
	}

	public String doRawPost(String body, String url, String prefix, String[] cookieKeys) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			String data;
			if (prefix != null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// For example, the prefix "data=" with the body {"a":1} sends
				// data=%7B%22a%22%3A1%7D.
				data = prefix + URLEncoder.encode(body, "UTF-8");
			} else {
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				data = body;
			}
			StringBuilder cookie = new StringBuilder();
			if (cookieKeys != null) {
				for (String key : cookieKeys) {
					String value = sCookies.get(key);
					if (value != null) {
						// Only names with a stored value are sent, joined by "; ", for example
						// "sid=abc; uid=7".
						cookie.append(cookie.length() > 0 ? "; " : "").append(key).append('=').append(value);
					}
				}
			}
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie.toString());
			}
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			// The body must be written before the response code is read, which is what sends the
			// request.
			out.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 throws before cookies are kept or the body is read.
				throw new IOException("Server error " + status);
			}
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The status line's header key is null; equalsIgnoreCase returns false for it, so
				// it is skipped.
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					keepCookies(header.getValue(), cookieKeys);
				}
			}
			return new String(IOUtils.readBytes(conn.getInputStream()), "UTF-8");
		} finally {
			// The connection is released on success and on every failure.
			conn.disconnect();
		}
	}

	private static void keepCookies(List<String> headers, String[] cookieKeys) {
		if (headers == null || cookieKeys == null) {
			return;
		}
		for (String header : headers) {
			// A malformed header makes parse throw; the exception leaves doRawPost, and
			// doGenericPost turns it into a DataException.
			for (HttpCookie c : HttpCookie.parse(header)) {
				for (String key : cookieKeys) {
					// Only the names asked for are kept, so unlisted cookies from the server are
					// ignored.
					if (key.equals(c.getName())) {
						sCookies.put(key, c.getValue());
					}
				}
			}
		}
	}
}
