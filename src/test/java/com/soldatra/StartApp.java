/*
 * Starts the app as a runnable command rather than a check. It brings up DataServer on stubs/data
 * and launches MainActivity. It runs the main looper until MainActivity starts another activity,
 * and opens that activity with AppTestBase.openNext. It then keeps the looper running for about
 * three seconds and prints every shown, non-empty text in the screen's view tree.
 */
package com.soldatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.DataServer;

/**
 * The app's start command (see README): brings up the stub data server, starts MainActivity
 * under Robolectric as Android starts the launcher, lets the splash run out, then prints which
 * screen opened and the text it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		DataServer.start(new File("stubs/data"));
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// This loop has no time limit and ends only once an activity start has been recorded. idle
		// runs the tasks posted to the main thread, and the sleep gives background work time to
		// post more.
		while (shadowOf(main).peekNextStartedActivity() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Activity screen = AppTestBase.openNext(main);
		// The screen fetches its data on resume; give the replies time to arrive.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden branches are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks become spaces so that each text prints on one indented line.
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
