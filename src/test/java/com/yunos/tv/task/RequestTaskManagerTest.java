/*
 * Tests that RequestTaskManager sends raw and generic requests to a loopback HTTP server and
 * reports each result to a RequestTaskListener, keyed by the request id the caller chose. The
 * server handler does three things. It strips and URL-decodes a "q=" prefix. It sets a cookie
 * whose value is the JSON length. It answers with the request's Cookie header if one came, or else
 * with the JSON after "hello" is replaced. The listeners store what arrives, and the test polls
 * Loopback.await until the expected number of answers is in.
 */
package com.yunos.tv.task;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.Loopback;
import com.yunos.tv.network.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskManagerTest {

	static class Greeting implements Serializable {
		private static final long serialVersionUID = 1L;
		String text;

		Greeting(String text) {
			this.text = text;
		}
	}

	@Test
	public void rawAndGenericRequestsAnswerTheirListener() throws Exception {
		HttpServer server = Loopback.start((exchange, body) -> {
			// A body sent with the "q=" prefix arrives URL-encoded after it. Decoding it lets the
			// raw and the generic request be answered from the same JSON text.
			String json = body.startsWith("q=") ? URLDecoder.decode(body.substring(2), "UTF-8") : body;
			// The cookie value is the JSON length, so the login body "{}" yields sid=2, which the
			// last assertion expects.
			exchange.getResponseHeaders().add("Set-Cookie", "sid=" + json.length());
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// A request that carries a Cookie header gets that header echoed back instead of the
			// JSON. This is how the session check sees which cookie was sent.
			return (cookie != null ? cookie : json.replace("hello", "hello back")).getBytes("UTF-8");
		});
		try {
			NetworkManager.instance().init(RuntimeEnvironment.getApplication());
			// A concurrent map, because Loopback.await reads it on the test thread while the
			// listener writes into it.
			final Map<Object, Object> answers = new ConcurrentHashMap<Object, Object>();
			RequestTaskListener listener = new RequestTaskListener() {
				public void onSuccess(Object requestId, Object response) {
					answers.put(requestId, response);
				}

				public void onError(Object requestId, int errorCode) {
					answers.put(requestId, errorCode);
				}
			};
			String url = Loopback.url(server, "/post");
			RequestTaskManager manager = RequestTaskManager.getInstance();
			manager.doRawRequest("raw", "{\"text\":\"hello\"}", url, "q=", null, listener);
			manager.doGenericRequest("generic", new Greeting("hello"), Greeting.class, url, null, null, listener);
			// Both requests are in flight at once, so the test waits for both answers before
			// checking either.
			Loopback.await(() -> answers.size() == 2);

			assertEquals("{\"text\":\"hello back\"}", answers.get("raw"));
			assertEquals("hello back", ((Greeting) answers.get("generic")).text);

			// The cookie that the login reply set goes with the next request that names it.
			String[] session = {"sid"};
			manager.doRawRequest("login", "{}", url, null, session, listener);
			// Waiting for the login answer first means its Set-Cookie has been received before
			// "again" is sent.
			Loopback.await(() -> answers.size() == 3);
			manager.doRawRequest("again", "{}", url, null, session, listener);
			Loopback.await(() -> answers.size() == 4);
			// Worked through: the login body "{}" has length 2, so the reply sets sid=2. "again"
			// names "sid", sends Cookie sid=2, and the server echoes that.
			assertEquals("sid=2", answers.get("again"));
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void aGenericRequestThatSucceedsOnItsSecondAttemptReportsOnlyTheSuccess() throws Exception {
		// A one-element array, so the handler lambda can change the counter.
		final int[] calls = {0};
		HttpServer server = Loopback.start((exchange, body) -> {
			if (calls[0]++ == 0) {
				throw new Exception("busy");
			}
			return body.getBytes("UTF-8");
		});
		try {
			final List<Object> answers = new CopyOnWriteArrayList<Object>();
			RequestTaskManager.getInstance().doGenericRequest("retry", new Greeting("hi"), Greeting.class,
					Loopback.url(server, "/post"), null, null, new RequestTaskListener() {
						public void onSuccess(Object requestId, Object response) {
							answers.add(((Greeting) response).text);
						}

						public void onError(Object requestId, int errorCode) {
							answers.add(errorCode);
						}
					});
			Loopback.await(() -> answers.contains("hi"));
			// Comparing the whole list proves that onError was not called before the single
			// success.
			assertEquals(Arrays.asList("hi"), answers);
		} finally {
			server.stop(0);
		}
	}
}
