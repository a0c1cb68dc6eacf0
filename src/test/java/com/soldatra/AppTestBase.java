/*
 * Each test's @Before restarts the stub server and clears the app's singletons. Tests then drive
 * screens with firstStart and openNext, and use waitFor to let background work and the main-thread
 * callbacks it posts run to completion.
 */
package com.soldatra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.soldatra.common.SharedData;
import com.soldatra.sqlmanager.SQLDataManager;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.DataServer;

/**
 * Base of the app's tests: the stub data server runs in this JVM, every test starts on an empty
 * database, and waitFor runs the main looper while the app's background fetches finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Lets a wait condition throw, so a check may touch views or the stub server.
	 */
	protected interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void startServer() throws Exception {
		// Stub answers come from files under stubs/data, relative to the directory the tests run
		// in.
		DataServer.start(new File("stubs/data"));
		// The app keeps one database and its shared state for its whole life; each test has fresh
		// ones.
		SQLDataManager.instance = null;
		SharedData.getInstance().shouldExpandLiveEventsList = null;
	}

	/** Runs the main looper until the condition holds, failing after fifteen seconds. */
	protected static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before the deadline, so one that already holds returns without
		// waiting.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// Runs tasks queued on the main thread, such as AsyncTask onPostExecute calls, which
			// would otherwise stay in the queue.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives background threads time to finish before the next check.
			Thread.sleep(20);
		}
		// Flushes work posted while the last check ran.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stub server's answer to a GET of the given path. */
	protected static String get(String path) throws Exception {
		// The \A delimiter makes the whole body one token; an empty body throws
		// NoSuchElementException.
		Scanner in = new Scanner(new URL("http://localhost:" + DataServer.HTTP_PORT + path).openStream(), "UTF-8").useDelimiter("\\A");
		String answer = in.next();
		in.close();
		return answer;
	}

	/** Starts the screen that the given activity has asked Android to open. */
	protected static Activity openNext(Activity from) throws Exception {
		// Removes the intent from Robolectric's queue, so a second call sees the next intent or
		// null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail("no screen was opened");
		}
		// The intent is passed on so the new screen sees its extras; setup() runs create, start
		// and resume.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/**
	 * The app's first start: MainActivity fetches the server's data and stores it, and its splash
	 * then opens the next screen, which is returned.
	 */
	protected static Activity firstStart() throws Exception {
		final Activity main = Robolectric.setupActivity(MainActivity.class);
		final SharedPreferences prefs = main.getSharedPreferences("fetchStatus.prefs", Context.MODE_PRIVATE);
		waitFor(new Condition() {
			public boolean holds() {
				// The four flags must match the keys the app writes, and the splash's started
				// screen must be queued before openNext takes it.
				return prefs.getBoolean("teamsFetched", false) && prefs.getBoolean("matchesFetched", false)
						&& prefs.getBoolean("playersFetched", false) && prefs.getBoolean("standingsFetched", false)
						&& shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		return openNext(main);
	}
}
