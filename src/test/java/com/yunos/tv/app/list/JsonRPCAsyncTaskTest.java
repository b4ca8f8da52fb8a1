/*
 * Tests the JSON-RPC task. The first test has a real server answer "method=sum of the two params"
 * and expects the result to reach onPostInBackground with the caller's key. The second test holds
 * the server's answer to call 1 until the same task has started call 2. It then checks that call 1
 * is only reported as cancelled and that call 2 delivers its result. Callbacks arrive on other
 * threads, so results go into thread-safe collections.
 */
package com.yunos.tv.app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.Loopback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JsonRPCAsyncTaskTest {

	@Test
	public void callReachesTheServerAndItsResultTheListener() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rpc", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
					JSONArray params = call.getJSONArray("params");
					JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", call.getInt("id"))
							.put("result", call.getString("method") + "=" + (params.getInt(0) + params.getInt(1)));
					byte[] body = reply.toString().getBytes("UTF-8");
					// A fixed length is sent here, unlike Loopback's chunked replies.
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} catch (Exception e) {
					exchange.sendResponseHeaders(500, -1);
				}
				exchange.close();
			}
		});
		server.start();
		try {
			// Results arrive from the task's background thread, so a blocking queue carries them
			// to the test thread.
			final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
			RPCAsyncTask.TaskListener listener = new RPCAsyncTask.TaskListener() {
				public void onPreExecute(int key) {
				}

				public void onPostInBackground(int key, Object object) {
					results.add(key + ":" + object);
				}

				public void onPostExecute(int key, Object object) {
				}

				public void onProgressUpdate(int key, Object... values) {
				}

				public void onCancelled(int key) {
				}

				public void onError(int key, String message) {
					// Errors go into the same queue, so a failure shows its message in the
					// comparison instead of a timeout.
					results.add(message);
				}
			};
			// 7 is the key the listener gets back. "sum" and [2, 3] become the call's method and
			// params.
			new SingleAsyncTaskImpl().start(listener, 7, "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc",
					"sum", Arrays.asList(2, 3));
			// poll returns null after 10 s with no result, which fails the comparison.
			assertEquals("7:sum=5", results.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	/** Records the results delivered in the background and the cancellations. */
	static class Recorder implements RPCAsyncTask.TaskListener {
		/**
		 * A copy-on-write list, because background threads add to it while the test thread reads
		 * it.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();

		public void onPreExecute(int key) {
		}

		public void onPostInBackground(int key, Object object) {
			events.add(key + ":" + object);
		}

		public void onPostExecute(int key, Object object) {
		}

		public void onProgressUpdate(int key, Object... values) {
		}

		public void onCancelled(int key) {
			events.add("cancelled " + key);
		}

		public void onError(int key, String message) {
		}
	}

	@Test
	public void aTaskStoppedByANewIdWhileItRunsDeliversNothing() throws Exception {
		final CountDownLatch arrived = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = Loopback.start((exchange, body) -> {
			JSONObject call = new JSONObject(body);
			// Only call 1 blocks. The request id follows the key passed to start, as the expected
			// "2:page2" shows.
			if (call.getInt("id") == 1) {
				arrived.countDown();
				// Blocks the server thread until the test has started the second call, or for 10 s
				// at most.
				release.await(10, TimeUnit.SECONDS);
			}
			return new JSONObject().put("jsonrpc", "2.0").put("id", call.getInt("id"))
					.put("result", "page" + call.getInt("id")).toString().getBytes("UTF-8");
		});
		try {
			Recorder recorder = new Recorder();
			SingleAsyncTask task = new SingleAsyncTaskImpl();
			task.start(recorder, 1, Loopback.url(server, "/rpc"), "page", Arrays.asList(1));
			// Makes sure call 1 is in flight before the same task is started again.
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			// Starting the same task with a new key must cancel call 1.
			task.start(recorder, 2, Loopback.url(server, "/rpc"), "page", Arrays.asList(2));
			// Call 1's reply is released only now, so it arrives after the cancellation and must
			// be dropped.
			release.countDown();
			Loopback.await(() -> recorder.events.contains("cancelled 1") && recorder.events.contains("2:page2"));
			// The message prints the events, so a failure shows what was delivered.
			assertFalse(recorder.events.toString(), recorder.events.contains("1:page1"));
		} finally {
			server.stop(0);
		}
	}
}
