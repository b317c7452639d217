package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend replacement on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend().start(0);
		BaseActivity.DOMAIN = backend.domain();
	}

	@After
	public void stopBackend() {
		backend.stop();
		// requests still on their way now fail; let them end so that no callback reaches the next test
		long end = System.currentTimeMillis() + 15000;
		while (requesting() && System.currentTimeMillis() < end) sleep(20);
	}

	/** Runs the main looper until the app's requests are answered and their callbacks have run. */
	protected void settle() {
		long end = System.currentTimeMillis() + 15000;
		int calm = 0;
		while (calm < 3) {
			ShadowLooper.idleMainLooper();
			calm = backend.quiet(100) && !requesting() && ShadowLooper.shadowMainLooper().isIdle() ? calm + 1 : 0;
			if (System.currentTimeMillis() > end) fail("the app's requests did not settle");
			sleep(50);
		}
	}

	/** Whether an HTTP request of the app (afinal's FinalHttp thread) is still on its way. */
	private static boolean requesting() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("FinalHttp") && t.isAlive()) return true;
		return false;
	}

	/** The server is back after it was down, on a new port, with its data. */
	protected void restart() throws Exception {
		BaseActivity.DOMAIN = backend.start(0).domain();
	}

	/** Pulls the list down with the finger; before the reload is answered, the list view knows of the rows its adapter has. */
	protected void pull(Activity a) {
		PullToRefreshListView p = a.findViewById(R.id.pinnedListView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		for (int y : new int[] { 10, 30, 40, 600 })
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		ListView l = p.getRefreshableView();
		assertEquals(l.getAdapter().getCount(), l.getCount()); // else its next layout throws IllegalStateException
		settle();
	}

	/** Scrolls to the list's last row, which asks for the next page. */
	protected void scrollToEnd(Activity a) {
		PullToRefreshListView p = a.findViewById(R.id.pinnedListView);
		ListView l = p.getRefreshableView();
		int n = l.getAdapter().getCount();
		p.onScroll(l, 0, n, n);
		p.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Pulls the list down and lets go, without waiting for the reload: it shows it is refreshing and its listener runs. */
	protected static void pullToRefresh(PullToRefreshListView p) {
		p.setRefreshing(false);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(p, "mOnRefreshListener").onRefresh(p);
	}

	/** Runs the main looper until the condition holds. */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
