package com.teltarix;

import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
