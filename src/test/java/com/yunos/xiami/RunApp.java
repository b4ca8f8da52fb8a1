/*
 * Drives a Robolectric test app in two ways: the paused main looper is stepped by its own clock,
 * while real sleeps let the app's other threads make progress. It also reads state the activity
 * tests assert on, namely queued main-looper messages and sent broadcasts.
 */
package com.yunos.xiami;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app in a test: its main looper by the app's clock, its own threads in real time. */
public final class RunApp {
	private RunApp() {
	}

	/** Runs the app for up to ms of its clock, until the condition holds. */
	public static void until(BooleanSupplier condition, long ms) throws InterruptedException {
		// The condition is checked before each step, so it returns at once if it already holds.
		// Each step adds 20 ms of looper time and 10 ms of real time, so ms=1000 means at most 50
		// steps. It can return with the condition still false, so callers assert afterwards.
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** A remote key pressed and released on the activity's window. */
	public static void press(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Idling between down and up lets work posted by the down event run before the release is
		// seen.
		shadowOf(Looper.getMainLooper()).idle();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many messages of this kind wait in the main looper's queue for the handler. */
	public static int queued(Handler handler, int what) {
		int n = 0;
		// Walks the MessageQueue's private linked list through its mMessages and next fields. Only
		// pending messages are counted, not one that is running.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			n += m.getTarget() == handler && m.what == what ? 1 : 0;
		}
		return n;
	}

	/** How many broadcasts of the action the app has sent. */
	public static int sent(String action) {
		int n = 0;
		// Counts every broadcast recorded since the app started. Callers therefore compare a count
		// taken before with one taken after.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}
}
