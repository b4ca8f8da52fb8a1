/*
 * Test helpers: a loopback HTTP server, and a wait that keeps the main looper running. start
 * answers every path through an Answer on the server's own thread and replies chunked with status
 * 200. A throw from the Answer turns into a bodyless 500. await lets tests wait for work finished
 * off the main thread whose callbacks are posted to the main looper.
 */
package com.yunos.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** A loopback HTTP server for the tests, and a wait that keeps the main looper running. */
public final class Loopback {

	public interface Answer {
		/** The body of the reply to a request with this body; a throw answers 500. */
		byte[] answer(HttpExchange exchange, String body) throws Exception;
	}

	private Loopback() {
	}

	/** Serves every path with answer, in chunks (no Content-Length). */
	public static HttpServer start(final Answer answer) throws IOException {
		// Port 0 takes any free port, which url reads back. A backlog of 0 leaves the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				byte[] reply = answer.answer(exchange, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				// A length of 0 makes the reply chunked, so clients cannot rely on a
				// Content-Length.
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			} catch (Exception e) {
				// -1 sends no body. If the headers were already sent, this throws out of the
				// handler instead.
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles first, so callbacks posted from background threads run before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The short sleep gives background threads time to post their results between passes.
			Thread.sleep(10);
		}
	}
}
