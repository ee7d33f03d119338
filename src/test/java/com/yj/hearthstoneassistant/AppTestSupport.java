/*
 * Gives the Robolectric tests a started application, a polling wait that also drains the main
 * looper, and a pair of local servers. startedApp clears a static field of BulletinArticleUpdate,
 * waits until cardDb is set, then briefly takes zipFolderLock so that it returns only once whoever
 * holds that lock has let it go. startServer always stops the previous pair before making new
 * ones, so servers never pile up across tests.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import appserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * Shared test plumbing: the started app, waiting for background work, and the stand-in server.
 */
class AppTestSupport {
	/**
	 * Both are set together by startServer and cleared through stopServer; updateServer listens on
	 * a second loopback address with its own key store.
	 */
	static StubServer server, updateServer;

	/**
	 * The app as Robolectric creates it from the manifest, once its data is unpacked. The news
	 * holder keeps the first context it is given, so each test's app starts it anew.
	 */
	static HSApplication startedApp() throws Exception {
		final HSApplication app = (HSApplication) RuntimeEnvironment.getApplication();
		// The static field is reached by reflection and set to null, so the next caller builds the
		// news holder with this test's application.
		Field news = BulletinArticleUpdate.class.getDeclaredField("singleInstance");
		news.setAccessible(true);
		news.set(null, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.cardDb != null;
			}
		});
		// The block is empty apart from the return, so it only waits until the lock is free and
		// does not hold it afterwards.
		synchronized (app.zipFolderLock) {
			return app;
		}
	}

	/** Polls with a deadline, running what background threads posted to the main looper. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Twenty seconds in all; the assertion below fails the test once the deadline has passed
		// without the condition becoming true.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first runs anything background threads posted, so a condition that depends on
			// a main-thread callback can become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	static void startServer(int allNum) throws Exception {
		// Calling it twice in a row is harmless, because the old pair is stopped first.
		stopServer();
		server = new StubServer(new File("stubs/server/files"), 80, allNum);
		updateServer = new StubServer(new File("stubs/server/files"), new InetSocketAddress("127.0.0.2", 443), allNum,
				new File("stubs/server/updates.p12"));
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
			// It is stopped only inside this branch, which relies on startServer having made both
			// servers together.
			updateServer.stop();
		}
	}
}
