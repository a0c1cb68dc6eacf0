/*
 * Opens each screen with Robolectric and counts the LocalBroadcastManager receivers whose
 * enclosing instance is that screen or one of its views. It then destroys the screen and expects
 * that count to fall to zero.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every screen listens for its replies while it lives; once Android destroys it, nothing of it
 * stays registered with the app-wide broadcast manager.
 */
public class DestroyedScreensTest extends AppTestBase {

	@Test
	public void everyScreenLetsGoOfItsReceiversWhenDestroyed() throws Exception {
		Class<?>[] screens = { KnockoutActivity.class, GroupStandingsActivity.class, TeamsActivity.class,
				TeamInfoActivity.class, PlayerDetailsActivity.class, NextMatchesActivity.class, PlayedMatchesActivity.class,
				NewsListActivity.class, NewsDetailsActivity.class, QuizActivity.class };
		// One intent carries the extras for all screens: team 12, and id 1 for the player, the
		// news item and the quiz difficulty.
		Intent intent = new Intent().putExtra(string(R.string.flag_team_id), 12).putExtra(string(R.string.player_id), 1)
				.putExtra(string(R.string.newsItem_id), 1).putExtra(string(R.string.quiz_difficuly_param), 1);
		for (Class<?> screen : screens) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
			final Activity activity = controller.get();
			if (!(activity instanceof PlayedMatchesActivity)) {
				// Every screen other than played matches is expected to hold exactly one receiver
				// once set up.
				assertEquals(screen.getSimpleName(), 1, receiversOf(activity));
			} else {
				// each played match has its own receiver for its events
				final LinearLayout groupA = (LinearLayout) activity.findViewById(R.id.matchesGroup1ContentLayout);
				// Played matches appear only after loading, so the test waits for six rows in
				// groupA and 21 receivers.
				waitFor(new Condition() {
					public boolean holds() throws Exception {
						return groupA.getChildCount() == 6 && receiversOf(activity) == 21;
					}
				});
			}
			// Runs the lifecycle in order down to onDestroy, by which point every receiver has to
			// be unregistered.
			controller.pause().stop().destroy();
			assertEquals(screen.getSimpleName(), 0, receiversOf(activity));
		}
	}

	/** Receivers of the screen itself or of views that it holds. */
	@SuppressWarnings("unchecked")
	private static int receiversOf(Activity screen) throws Exception {
		// Reads the private mReceivers map by reflection, so the test breaks if the support
		// library renames that field.
		Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		receivers.setAccessible(true);
		int count = 0;
		for (BroadcastReceiver receiver : ((Map<BroadcastReceiver, ?>) receivers.get(LocalBroadcastManager.getInstance(screen))).keySet()) {
			for (Field outer : receiver.getClass().getDeclaredFields()) {
				// this$0 is the hidden reference an inner or anonymous class keeps to its
				// enclosing instance; a receiver without one is not counted.
				if (outer.getName().equals("this$0")) {
					outer.setAccessible(true);
					Object owner = outer.get(receiver);
					// Views count through their context, so a receiver held by a match row of this
					// screen counts too.
					if (owner == screen || owner instanceof View && ((View) owner).getContext() == screen)
						count++;
				}
			}
		}
		return count;
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
