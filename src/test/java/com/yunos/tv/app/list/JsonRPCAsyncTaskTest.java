package com.yunos.tv.app.list;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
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
					results.add(message);
				}
			};
			new SingleAsyncTaskImpl().start(listener, 7, "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc",
					"sum", Arrays.asList(2, 3));
			assertEquals("7:sum=5", results.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
