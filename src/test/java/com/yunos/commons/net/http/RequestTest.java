/*
 * Tests Request and FileDownload against a Loopback server. The server echoes each request as
 * "METHOD rawQuery body". A GET has an empty body, so its echo ends in a space. A request with no
 * query prints "null" in that place.
 */
package com.yunos.commons.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.yunos.commons.exception.HttpRequestException;
import com.yunos.tv.Loopback;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	private HttpServer server;

	/** Echoes the method, query and body; under /gzip packed with gzip; /fail answers 500. */
	@Before
	public void setUp() throws Exception {
		// Loopback calls this on its own thread for every path and sends the returned bytes
		// chunked.
		server = Loopback.start((exchange, body) -> {
			byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body)
					.getBytes("UTF-8");
			if (exchange.getRequestURI().getPath().equals("/fail")) {
				// Any throw makes Loopback answer 500 with no body.
				throw new IllegalStateException();
			}
			if (!exchange.getRequestURI().getPath().equals("/gzip")) {
				return echo;
			}
			// The header must be added here, before Loopback sends the response headers after this
			// method returns.
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(packed);
			gzip.write(echo);
			gzip.close();
			return packed.toByteArray();
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getAndPostSendTheirParamsAndGzippedRepliesAreUnpacked() throws Exception {
		Request get = new Request(Request.HttpMethod.Get, Loopback.url(server, "/plain"));
		get.addParam(new BasicNameValuePair("q", "歌 1"));
		get.addParam(new BasicNameValuePair("page", "2"));
		// The query is form-encoded: the Chinese character is percent-encoded as UTF-8 bytes, and
		// the space becomes '+'.
		assertEquals("GET q=%E6%AD%8C+1&page=2 ", get.execute().getString());

		Request post = new Request(Request.HttpMethod.Post, Loopback.url(server, "/gzip"));
		post.addParam(new BasicNameValuePair("name", "a b"));
		// The POST parameters travel in the body, form-encoded, and the gzip reply must come back
		// unpacked.
		assertEquals("POST null name=a+b", post.execute().getString());
	}

	/** An error reply frees its connection: the two that the host has are free for the next GET. */
	@Test
	public void errorRepliesThrowAndLeaveTheConnectionsFree() throws Exception {
		// Three failures are one more than the two connections the host allows. If a failed
		// request kept its connection, the final GET would wait for one.
		for (int i = 0; i < 3; i++) {
			try {
				new Request(Request.HttpMethod.Get, Loopback.url(server, "/fail")).execute();
				fail();
			} catch (HttpRequestException e) {
				assertEquals("Server error 500", e.getMessage());
			}
		}
		assertEquals("GET n=2 ", new Request(Request.HttpMethod.Get, Loopback.url(server, "/plain?n=2")).execute()
				.getString());
	}

	@Test
	public void aDisconnectedRequestLeavesTheSharedClientToTheOthers() throws Exception {
		Request first = new Request(Request.HttpMethod.Get, Loopback.url(server, "/plain?n=1"));
		Request second = new Request(Request.HttpMethod.Get, Loopback.url(server, "/plain?n=2"));
		assertEquals("GET n=1 ", first.execute().getString());
		// Disconnecting the first request must not shut the client the second one also uses.
		first.disConnect();
		assertEquals("GET n=2 ", second.execute().getString());
	}

	@Test
	public void downloadWritesTheWholeReplyOfUnknownLength() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads/echo.txt");
		final List<Object> progress = new ArrayList<Object>();
		// /gzip sends a gzip body in chunks, so the length is unknown. The file must hold the
		// unpacked text.
		FileDownload.download(Loopback.url(server, "/gzip?n=1"), file.getPath(),
				data -> progress.add(Arrays.asList(data)));
		assertEquals("GET n=1 ", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Progress reports a status text with -1 for the unknown length, then the 8 bytes of "GET
		// n=1 ", then an empty call at the end.
		assertEquals("[[正在下载安装程序, -1], [8], []]", progress.toString());
	}
}
