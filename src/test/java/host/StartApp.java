/*
 * Keeps its own stack of activity controllers and replays the system's lifecycle on it. start
 * pauses the activity below the new one and stops it afterwards. follow launches queued services
 * and activities and unwinds the finished ones. Time moves only through run, which steps the main
 * looper one task at a time and advances the clock. settle repeats run with real sleeps so
 * background threads keep pace. Each step ends in show, which renders the visible windows into one
 * bitmap, saves it, and prints the screen's texts, the new toasts and the outside intents noted
 * since the last step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.ams.tyid.TYIDManager;
import com.yunos.player.client.Constants;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.dm.DataManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import st.com.xiami.R;

/**
 * The start command: runs the app as a TV would, from its launcher activity, on a 1280x720
 * landscape screen, then plays the remote-control keys given in -Dkeys (names such as DPAD_RIGHT,
 * DPAD_DOWN, ENTER, BACK, MENU). After the start and after each key it writes a PNG of the screen
 * under target/screens and prints the texts on it. -Dnetwork=off starts it with the network off.
 * The services that the app starts are run, and an activity of another app is printed as
 * [outside]. -Dsignin, -Dupdate, -Dtab and -Dcontent open the screens that no tab opens (see
 * callerStep). The local API server was started before the app, by host.LocalServer (a Robolectric
 * plugin).
 *
 * mvn -B -q test -Dtest=StartApp -Dkeys="DPAD_DOWN ENTER"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi-notouch-dpad")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** How long the app runs after each step, in milliseconds, with the clock going as a device's. */
	private static final long SETTLE_MS = Long.getLong("settle", 3000);
	/**
	 * Both the virtual and the real time of one tick. settle splits SETTLE_MS into ticks of this
	 * size.
	 */
	private static final long TICK_MS = 50;

	/**
	 * Ordered bottom to top, and top() is the last entry. follow never removes index 0, so the
	 * launcher activity stays at the bottom.
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private int mStep = 0;
	/**
	 * Counts the toasts already printed, so each step prints only the new ones.
	 */
	private int mToasts = 0;
	/**
	 * The start id given to each service's startCommand, counting up from 1 across the whole run.
	 */
	private int mServiceStarts = 0;
	/**
	 * Outside intents noted since the last show, printed and cleared there.
	 */
	private final List<String> mOutside = new ArrayList<>();
	/**
	 * One screen bitmap reused by every render, sized from the first top decor view.
	 */
	private Bitmap mScreen;

	@Test
	public void run() throws Exception {
		// Must come first, on the main thread, before anything decodes images elsewhere.
		NativeGraphics.loadBufferClasses();
		// Gives the shadow player a duration for each source the app plays, read from the served
		// WAV headers.
		ShadowMediaPlayer.setMediaInfoProvider(StartApp::mediaInfo);
		Application app = RuntimeEnvironment.getApplication();
		// No touchscreen, leanback present and touch mode off, so feature checks and focus behave
		// as on a TV driven by a remote.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Free room in the cache folder, 4 GB of 8 as a device has it.
		ShadowStatFs.registerStats(app.getCacheDir(), 2000000, 1000000, 1000000);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With -Dnetwork=off there is no active network at all; otherwise a connected Wi-Fi
		// network is reported.
		shadowOf(cm).setActiveNetworkInfo("off".equals(System.getProperty("network")) ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The launcher activity is resolved from the manifest, as a launcher would do it, so no
		// class name is hard-coded.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		start(launch);
		settle();
		show("start");
		// Runs after the first settle, once the main activity exists, and takes a second
		// screenshot only if a step was taken.
		if (callerStep()) {
			settle();
			follow();
			show("caller");
		}

		// Names are split on spaces or commas. An empty property yields one empty name, which is
		// skipped.
		for (String name : System.getProperty("keys", "").trim().split("[\\s,]+")) {
			if (name.isEmpty()) {
				continue;
			}
			// Names are the KeyEvent constants without their prefix: DPAD_DOWN becomes
			// KEYCODE_DPAD_DOWN. An unknown name stops the run before any later key.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				throw new IllegalArgumentException("unknown key " + name);
			}
			press(code);
			settle();
			follow();
			show(name);
		}
	}

	/**
	 * The caller's step for a screen that MainActivity's tabs don't open: -Dsignin, -Dupdate,
	 * -Dtab=<fragment class>:<DataManager.SECTION> and -Dcontent=<fragment class>, in that order.
	 * Returns whether it took one.
	 */
	private boolean callerStep() throws Exception {
		// The cast expects the launcher activity to be MainActivity and to still be on top.
		MainActivity main = (MainActivity) top();
		boolean signin = System.getProperty("signin") != null;
		boolean update = System.getProperty("update") != null;
		String tab = System.getProperty("tab");
		String content = System.getProperty("content");
		if (signin) {
			TYIDManager.get(main).signIn();
		}
		if (update) {
			// AsyncTask reaches FINISHED only after its result is delivered on the main looper, so
			// the looper is run between sleeps; without run() this loop would never end.
			AsyncTask<?, ?, ?> task = new DataManager(main, main.getConnectionSource()).UpdateAllTask();
			while (task.getStatus() != AsyncTask.Status.FINISHED) {
				run(TICK_MS);
				Thread.sleep(TICK_MS);
			}
		}
		if (tab != null) {
			// parts[0] is a fragment class loaded by name, which needs a static
			// newInstance(Bundle) and setContainerViewId(int, SECTION). parts[1] must name a
			// DataManager.SECTION constant and also becomes the tab's text.
			String[] parts = tab.split(":");
			Class<?> cls = Class.forName(parts[0]);
			Object fragment = cls.getMethod("newInstance", Bundle.class).invoke(null, (Bundle) null);
			cls.getMethod("setContainerViewId", int.class, DataManager.SECTION.class).invoke(fragment, R.id.content,
					DataManager.SECTION.valueOf(parts[1]));
			ActionBar bar = main.getActionBar();
			// Passing true selects the tab, so its listener shows the fragment at once.
			bar.addTab(bar.newTab().setText(parts[1]).setTabListener((ActionBar.TabListener) fragment), true);
		}
		if (content != null) {
			main.replaceContent(content);
		}
		return signin || update || tab != null || content != null;
	}

	/** A key press as the device delivers it: into the top window, which also moves the focus. */
	private void press(int code) {
		// What getCurrentFocus gives on a device: the focused view of the top activity's window.
		shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
		View target = null;
		// windows() is bottom up, so the last window without FLAG_NOT_FOCUSABLE is the topmost one
		// that can take keys.
		for (View window : windows()) {
			if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags
					& WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				target = window;
			}
		}
		// Down and up share one event time. The looper runs after each, so whatever the down
		// posts, such as a focus move, happens before the up is delivered.
		long now = SystemClock.uptimeMillis();
		target.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		run(TICK_MS);
		target.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
		run(TICK_MS);
	}

	/** The windows on screen, bottom up: the top activity's and those opened over it. */
	private List<View> windows() {
		// mViews holds every root view added through WindowManagerGlobal, in the order added. It
		// is not public, so it is read by reflection.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<View> shown = new ArrayList<>();
		// Starts at the top activity's decor, so activities below it and their windows are left
		// out. Hidden windows are also skipped.
		for (int i = roots.indexOf(top().getWindow().getDecorView()); i < roots.size(); i++) {
			if (roots.get(i).isShown()) {
				shown.add(roots.get(i));
			}
		}
		return shown;
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	private void start(Intent intent) throws ClassNotFoundException {
		// An intent without a component, or one for another package, is only noted and never
		// launched.
		if (intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			outside(intent);
			return;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Follows the system's order: the old top loses focus and pauses, the new one is created,
		// resumed and focused, and only then is the old one stopped.
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).windowFocusChanged(false).pause();
		}
		mStack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
		if (mStack.size() > 1) {
			mStack.get(mStack.size() - 2).stop();
		}
	}

	/** Notes an intent for another app, which the app stays behind: what it asks, with what. */
	private void outside(Intent intent) {
		StringBuilder line = new StringBuilder("  [outside] ").append(intent.getAction() != null ? intent.getAction()
				: intent.getComponent().flattenToShortString());
		if (intent.getData() != null) {
			line.append(' ').append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Keys are sorted so the printed line is the same from run to run.
			for (String key : new TreeSet<>(extras.keySet())) {
				Object value = extras.get(key);
				// List extras are read as ContentValues carrying a title and print as the count
				// and the titles, for example "2 [a, b]".
				if (value instanceof List) {
					List<String> titles = new ArrayList<>();
					for (Object item : (List<?>) value) {
						titles.add(((ContentValues) item).getAsString(Constants.PlayListContent.TITLE));
					}
					value = ((List<?>) value).size() + " " + titles;
				}
				line.append(' ').append(key).append('=').append(value);
			}
		}
		mOutside.add(line.toString());
	}

	/** Starts what the app started and closes what it finished, as the system would. */
	private void follow() throws Exception {
		boolean changed = true;
		// Repeats until a pass changes nothing, since a started service or activity, or a finish,
		// can start or finish more. Every pass that changed something settles before the next
		// check.
		while (changed) {
			changed = false;
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				// Each service is created and sent one start command with flags 0 and a fresh
				// start id. It is neither stopped nor destroyed here.
				Robolectric.buildService(cls, next).create().startCommand(0, ++mServiceStarts);
				changed = true;
			}
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
				changed = true;
			}
			// Walks down from the top and never reaches index 0. Only a finished top activity is
			// paused first, and then the one under it is restarted, resumed and focused again.
			for (int i = mStack.size() - 1; i > 0; i--) {
				if (mStack.get(i).get().isFinishing()) {
					boolean wasTop = i == mStack.size() - 1;
					ActivityController<? extends Activity> done = mStack.remove(i);
					if (wasTop) {
						done.windowFocusChanged(false).pause();
					}
					done.stop().destroy();
					if (wasTop) {
						mStack.get(mStack.size() - 1).restart().resume().windowFocusChanged(true);
					}
					changed = true;
				}
			}
			if (changed) {
				settle();
			}
		}
	}

	/** What a device's player finds at a source: the length of the WAV file there. */
	public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		// The shadow's DataSource keeps the URL in a private field.
		String url = ReflectionHelpers.getField(source, "dataSource");
		byte[] header = new byte[44];
		try (InputStream in = new URL(url).openStream()) {
			// A canonical WAV header is 44 bytes. readFully throws on a shorter stream, which
			// returns null just as an unreachable URL does.
			new DataInputStream(in).readFully(header);
		} catch (IOException e) {
			return null;
		}
		// WAV header fields are little-endian.
		ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		if (!"RIFF".equals(new String(header, 0, 4, StandardCharsets.US_ASCII))) {
			return null;
		}
		// Duration in ms is the data size at offset 40 times 1000, divided by the byte rate at
		// offset 28. For example, 441000 bytes at 88200 bytes/s gives 5000 ms. Multiplying by
		// 1000L first keeps the product from overflowing an int.
		return new ShadowMediaPlayer.MediaInfo((int) (1000L * wav.getInt(40) / wav.getInt(28)), 0);
	}

	/**
	 * Lets the app run for SETTLE_MS: the main looper in step with the background threads, and the
	 * windows drawn each tick as a display would.
	 */
	private void settle() throws InterruptedException {
		// With the default 3000 ms and 50 ms ticks this makes 60 ticks, each running the looper,
		// drawing and then sleeping real time.
		for (long t = 0; t < SETTLE_MS; t += TICK_MS) {
			run(TICK_MS);
			render(windows());
			Thread.sleep(TICK_MS);
		}
	}

	/**
	 * Runs the main looper for ms of the clock as a device would: each task takes a millisecond, so
	 * a task that posts itself again (a scroll) sees the time go on.
	 */
	private static void run(long ms) {
		// The end is fixed from the clock before any task runs.
		long end = SystemClock.uptimeMillis() + ms;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		Duration next;
		// A zero time means the queue is empty. Tasks due by the end run one at a time, and a task
		// due later waits for the next call.
		while (!(next = main.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
			main.runOneTask();
			// The clock moves 1 ms per task, so a task that reposts itself for now is due later
			// each time and the loop ends instead of spinning.
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1);
		}
		// The clock then lands on the end time, or stays later if the tasks pushed it past the
		// end.
		SystemClock.setCurrentTimeMillis(Math.max(end, SystemClock.uptimeMillis()));
	}

	/** Draws the windows, bottom up, each at its place on the screen. */
	private Bitmap render(List<View> windows) {
		View decor = top().getWindow().getDecorView();
		if (mScreen == null) {
			// Sized once from the top decor view, and every later render reuses that size.
			mScreen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// Cleared to transparent, so nothing from an earlier frame remains.
		mScreen.eraseColor(0);
		Canvas canvas = new Canvas(mScreen);
		for (View window : windows) {
			int[] at = new int[2];
			// Moves each window's origin to its place on the screen, and save and restore undo
			// that move afterwards.
			window.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			canvas.restore();
		}
		return mScreen;
	}

	private void show(String step) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		// Names such as 00-start.png, 01-caller.png or 01-DPAD_DOWN.png, because mStep counts
		// every shown step.
		File png = new File(dir, String.format("%02d-%s.png", mStep++, step));
		List<View> windows = windows();
		Bitmap screen = render(windows);
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + step + ": " + top().getClass().getSimpleName() + " -> " + png);
		for (View window : windows) {
			texts(window, "  ");
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			View view = toasts.get(mToasts).getView();
			// A toast with a TextView view prints that view's text, and any other toast prints the
			// text its shadow recorded.
			System.out.println("  [toast] " + (view instanceof TextView ? ((TextView) view).getText()
					: ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text")));
		}
		mOutside.forEach(System.out::println);
		mOutside.clear();
	}

	/** Prints the texts shown in the tree: '>' marks the focused view, '*' a selected one. */
	private static void texts(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				// Focus outranks selection when both hold.
				String mark = view.hasFocus() ? "> " : view.isSelected() ? "* " : "";
				System.out.println(indent + mark + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			String inner = indent;
			// A group is printed as its class name when it is focused, or when it is selected and
			// its parent is not, so a selected block is marked only once. Its children are then
			// indented by two more spaces.
			if (group.isFocused() || (group.isSelected() && !(group.getParent() instanceof ViewGroup
					&& ((ViewGroup) group.getParent()).isSelected()))) {
				System.out.println(indent + (group.isFocused() ? "> " : "* ") + "[" + group.getClass().getSimpleName() + "]");
				inner = indent + "  ";
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), inner);
			}
		}
	}
}
