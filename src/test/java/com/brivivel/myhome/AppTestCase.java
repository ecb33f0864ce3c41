/*
 * Tests the app's screens by building each Activity under Robolectric, with the HTTP and HTTPS
 * proxy properties pointed at one in-process CommunityServer. A screen that starts another is
 * followed by next() or start(), which builds the Activity named by the recorded Intent. waitFor()
 * is the clock for everything asynchronous: it sleeps real time so AsyncTask threads and the
 * server can work, and advances the main looper by the same step so their results are posted.
 * startServer() and noBackgroundFailure() bracket each test: they reset shared login state and
 * route background crashes into the test's result.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.uploadImage.Bimp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CommunityServer;

/**
 * Runs the app's screens under Robolectric against the in-process server stand-in, joining them as the
 * program does: each started Intent is followed by building the Activity it names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The resident the server's seed data holds. */
	protected static final String PHONE = "13800001101";
	protected static final String PASSWORD = "123456";

	/**
	 * Started once and kept in a static field, so its tables keep whatever earlier tests stored;
	 * tests must tell their own rows apart.
	 */
	protected static CommunityServer server;
	/**
	 * Set from any thread by the default handler, then rethrown by noBackgroundFailure() after the
	 * test body ends.
	 */
	private Throwable backgroundFailure;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = CommunityServer.start();
		}
		// Another test class may have pointed the proxy at a server of its own.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		// Clears the logged-in user and the picked-picture state, both static, so no test starts
		// logged in or with a picture from an earlier test.
		Constants.USERVO = null;
		Bimp.clear();
		// The app's crash handler would end the test JVM: a failure on a background thread fails the test instead.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				backgroundFailure = e;
			}
		});
	}

	@After
	public void noBackgroundFailure() throws Throwable {
		// A task still running would post its result into the next test, to a screen of this one.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls until the AsyncTask pool has no running or queued task and the main looper has
		// nothing left to run.
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		if (backgroundFailure != null) {
			throw backgroundFailure;
		}
	}

	/** Takes the network down (the proxy settings point at a closed port) or brings it back up. */
	protected static void network(boolean up) throws IOException {
		int port = server.getPort();
		if (!up) {
			// Binding port 0 gets a free port from the system; closing it right away leaves a port
			// where proxied connections should be refused, which the app sees as a network
			// failure.
			ServerSocket closed = new ServerSocket(0);
			port = closed.getLocalPort();
			closed.close();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the seed resident in through the app's own request and parser, as LoginActivity does. */
	protected static void login(String phone, String password) {
		HttpResponseParser.getLoginInfo(HttpRequestHelper.login(app(), phone, password));
		assertNotNull("login failed", Constants.USERVO);
	}

	/** Logs in with a session that lasts the given seconds (0: already expired at the next request). */
	protected static void loginFor(int seconds, String phone, String password) {
		// Applies only to the token handed out by this login; the finally block puts back a 7-day
		// lifetime (7 × 24 × 3600 = 604800 s) even when the login assertion fails.
		server.setTokenSeconds(seconds);
		try {
			login(phone, password);
		} finally {
			server.setTokenSeconds(7 * 24 * 3600);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the Activity through create, start and resume; without an Intent it gets
		// one that names only the class.
		return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
	}

	/** Builds the Activity that the app started last (null-safe check included), as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// Compares full class names, so a screen of the same simple name in another package fails
		// here.
		assertTrue("started " + intent.getComponent().getClassName(),
				intent.getComponent().getClassName().equals(expected.getName()));
		return start(expected, intent);
	}

	/** Hands the result that child set back to the screen that started it for a result. */
	protected static void deliverResult(Activity parent, Activity child, Intent requestIntent) {
		// Passes the child's result code and Intent to the parent's onActivityResult through the
		// shadow, as the system would when the child finishes.
		shadowOf(parent).receiveResult(requestIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the main looper in step with real time (background tasks and the network run meanwhile) until done. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 20 seconds of real time; a check that stays false fails the test with
		// "timed out" instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Sleeping and advancing the looper by the same 20 ms keeps posted delays in step with
			// real time; with a 20 s limit this loop runs about 1000 times at most.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits until the toast with the given text has been shown. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		assertTrue(view.performClick());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger scrolls the list to its last row and back to its top in short steps, as the list recycles rows. */
	protected static void scrollDownAndBack(ListView list) throws Exception {
		waitFor(() -> {
			// Moving 40 pixels per round lets rows leave the window and get recycled as a real
			// scroll would, instead of jumping straight to the end.
			list.scrollListBy(40);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		waitFor(() -> {
			list.scrollListBy(-40);
			return list.getFirstVisiblePosition() == 0;
		});
	}

	/** A step of a test, run by a helper. */
	protected interface Step {
		void run() throws Exception;
	}

	/** Runs a step with the network down until its failure shows (a toast), then brings the network back. */
	protected static void offline(Step step) throws Exception {
		network(false);
		// The count before the step, so any toast shown during the step (normally the failure
		// message) ends the wait.
		int toasts = ShadowToast.shownToastCount();
		try {
			step.run();
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			network(true);
		}
	}

	/** A finger drags the list down at its top (refresh) or up at its end (next page). */
	protected static void pull(PullToRefreshListView ptr, boolean down) throws Exception {
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> {
			// Selecting row 1 or the row before last puts the edge row in view; the loop repeats
			// until layout confirms that the edge row's top (or bottom) lies inside the list.
			list.setSelection(down ? 1 : list.getCount() - 2);
			View edge = list.getChildAt(down ? 0 : list.getChildCount() - 1);
			return down ? list.getFirstVisiblePosition() <= 1 && edge.getTop() >= 0
					: list.getLastVisiblePosition() >= list.getCount() - 2 && edge.getBottom() <= list.getHeight();
		});
		// Drags by a third of the view's height, downward for a refresh and upward for the next
		// page; for example, a 600-pixel view gets a 200-pixel drag.
		finger(ptr, (down ? 1 : -1) * ptr.getHeight() / 3f);
	}

	/** A finger on the middle of the view: a tap (dy 0), or a drag by dy. */
	protected static void finger(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dy 0 the loop is skipped and DOWN is followed straight by UP, a tap; otherwise ten
		// MOVE events 10 ms apart step by dy/10 each, so a dy of -300 moves through -30, -60, …
		// -300.
		for (int i = 1; dy != 0 && i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs whatever the touch events posted, such as a click or a refresh callback, before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Once the screen's tasks are done, pulls the list down (or up, at its end) as a released finger does: the
	 * spinner turns and the screen's listener is called. Waits until the screen stops the spinner.
	 */
	@SuppressWarnings("unchecked")
	protected static void pullAndWait(PullToRefreshListView list, boolean up) throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		// Puts the list into its refreshing state without the scroll animation, so the screen's
		// later onRefreshComplete has a spinner to stop.
		list.setRefreshing(false);
		// The listener is private to PullToRefreshBase, so it is read by reflection and called
		// directly; a released finger would reach the same method.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> screen = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list);
		if (up) {
			screen.onPullUpToRefresh(list);
		} else {
			screen.onPullDownToRefresh(list);
		}
		// The screen clears the refreshing state only when its request ends, successfully or not,
		// so this wait fails if a failure leaves the spinner on.
		waitFor(() -> !list.isRefreshing());
	}
}
