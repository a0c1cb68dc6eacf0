/*
 * Drives the live matches screen under Robolectric against the stub server. Each test builds
 * LiveMatchActivity, waits until its content layout holds the rows, then reads them through the
 * row and text helpers. Changes are made on the server with get requests, and the tests watch
 * whether each change reaches the screen over the events socket, on the minute poll, or not at
 * all. The server's count of event clients shows when the screen's socket has joined and when it
 * has closed. One test ends the live matches and sets them live again in finally, since the other
 * tests count on both.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.customviews.LiveMatchLayout;
import com.soldatra.customviews.TeamFlagView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.DataServer;

/**
 * The live matches, fetched from the stub server, pushed over its events socket and polled
 * every minute. In stubs/data Croatia - Spain (match 17) is an hour in and Italy - Ireland
 * Republic (match 18) in added time.
 */
public class LiveMatchTest extends AppTestBase {

	@Test
	public void liveMatchesWithAGoalPushedOverTheSocket() throws Exception {
		final DataServer server = DataServer.start(new File("stubs/data"));
		// Counted before the screen exists, so a count above this one means the screen's own
		// socket has joined; a goal sent before that could be missed by a socket that is not yet
		// open.
		final int clients = server.eventClients();
		Activity live = Robolectric.buildActivity(LiveMatchActivity.class).setup().get();
		final LinearLayout content = (LinearLayout) live.findViewById(R.id.liveMatchesContentLayout);
		// the screen is listening once its socket is in
		waitFor(new Condition() {
			public boolean holds() {
				return content.getChildCount() == 2 && server.eventClients() > clients;
			}
		});
		View croatia = row(content, "Croatia");
		assertEquals("Spain", text(croatia, R.id.liveMatch2ndTeamName));
		assertEquals(R.drawable.flag_spain, ((TeamFlagView) croatia.findViewById(R.id.liveMatch2ndTeamImage)).getTeamFlagResourceId());
		// Only the form of the minute is checked here, not its value.
		assertTrue(text(croatia, R.id.liveMatchMinText).matches("min: \\d+"));
		// half time 0-1, full time not yet
		assertEquals("(0-1) : (-)", text(croatia, R.id.liveMatchPartialResultsTxt));
		View italy = row(content, "Italy");
		assertEquals("Ireland Republic", text(italy, R.id.liveMatch2ndTeamName));
		// A match in added time shows 90 plus the extra minutes, e.g. "min: 90 + 3".
		assertTrue(text(italy, R.id.liveMatchMinText).matches("min: 90 \\+ \\d+"));

		// the events toggle opens the list
		croatia.findViewById(R.id.liveMatchEventsBtn).performClick();
		assertEquals(View.VISIBLE, croatia.findViewById(R.id.liveMatchListLayout).getVisibility());
		ListView events = (ListView) croatia.findViewById(R.id.liveMatchFactsList);
		// Robolectric lays out no list items on its own, so the shadow builds them from the
		// adapter before getChildAt can return a row.
		shadowOf(events).populateItems();
		View card = events.getChildAt(0);
		assertEquals("22", text(card, R.id.matchEventMinuteText));
		assertEquals("Yellow card (Croatia)", text(card, R.id.matchEventEventTitle));
		assertEquals("Marko Juric", text(card, R.id.matchEventEventPlayer));
		// The icon is checked by the resource its drawable was created from, as the shadow records
		// it.
		assertEquals(R.drawable.icon_yellow_card, shadowOf(((ImageView) card.findViewById(R.id.matchEventEventImg)).getDrawable()).getCreatedFromResId());

		// a goal for Croatia reaches the screen over the socket, with no poll in between
		String[] score = text(croatia, R.id.liveMatchCurrentScoreText).split("-");
		// Built from the score read before the goal: with "1-2" on screen, the goal for team 12
		// must show "2-2". The home count goes up by one and the away part is kept as text.
		final String expected = (Integer.parseInt(score[0]) + 1) + "-" + score[1];
		get("/matches/17/goal?team_id=12");
		waitFor(new Condition() {
			public boolean holds() {
				// The row is looked up again on every check because the matches may be drawn anew
				// with new views when the goal arrives; it can be null while they are rebuilt.
				View row = row(content, "Croatia");
				return row != null && text(row, R.id.liveMatchCurrentScoreText).equals(expected);
			}
		});
	}

	@Test
	public void pollAMinuteOnShowsNoLiveMatchesOnceTheyEnd() throws Exception {
		Activity live = Robolectric.buildActivity(LiveMatchActivity.class).setup().get();
		final LinearLayout content = (LinearLayout) live.findViewById(R.id.liveMatchesContentLayout);
		waitFor(new Condition() {
			public boolean holds() {
				// A LiveMatchLayout as the first child shows the matches have arrived, as opposed
				// to the no-live-matches text checked later.
				return content.getChildCount() > 0 && content.getChildAt(0) instanceof LiveMatchLayout;
			}
		});
		// the server ends its live matches without a word on the socket; they are taken up again
		// afterwards for the other tests
		JSONArray liveMatches = new JSONArray(get("/matches?state=live"));
		try {
			for (int i = 0; i < liveMatches.length(); i++)
				get("/matches/" + liveMatches.getJSONObject(i).getInt("id") + "/state?state=finished");
			// Moving the paused main looper on a minute runs the screen's poll, the only way the
			// finished state can reach it in this test.
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
			final String noLive = live.getString(R.string.noLiveMatchesText);
			waitFor(new Condition() {
				public boolean holds() {
					// Exactly one child, the plain text, shows the old rows were removed and not
					// left beside the message.
					return content.getChildCount() == 1 && content.getChildAt(0) instanceof TextView
							&& ((TextView) content.getChildAt(0)).getText().toString().equals(noLive);
				}
			});
		} finally {
			// Runs even when an assertion above fails, so the server keeps its live matches for
			// the later tests.
			for (int i = 0; i < liveMatches.length(); i++)
				get("/matches/" + liveMatches.getJSONObject(i).getInt("id") + "/state?state=live");
		}
	}

	@Test
	public void anOpenedEventsListShowsItsLastEvent() throws Exception {
		// Italy - Ireland Republic given goals until its events are taller than 200dp
		for (int i = 0; i < 6; i++)
			get("/matches/18/goal?team_id=10");
		// The goals are sent before the screen is built, so its first fetch already carries them.
		Activity live = Robolectric.buildActivity(LiveMatchActivity.class).setup().get();
		final LinearLayout content = (LinearLayout) live.findViewById(R.id.liveMatchesContentLayout);
		waitFor(new Condition() {
			public boolean holds() {
				return row(content, "Italy") != null;
			}
		});
		View italy = row(content, "Italy");
		italy.findViewById(R.id.liveMatchEventsBtn).performClick();
		// the screen is laid out as Android draws it
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		ListView events = (ListView) italy.findViewById(R.id.liveMatchFactsList);
		// Index of the last event; last >= 7 needs at least eight events, so the list cannot all
		// fit and scrolling to its end is really tested.
		int last = events.getAdapter().getCount() - 1;
		assertTrue(last >= 7);
		// An opened list must be scrolled to its end: the last event is the last visible position,
		// and its row's bottom lies inside the list's height, not cut off.
		assertEquals(last, events.getLastVisiblePosition());
		View lastRow = events.getChildAt(events.getChildCount() - 1);
		assertTrue(lastRow.getBottom() <= events.getHeight());
		// Goals for team 10 are the ones added above, so the last row must be one of them.
		assertEquals("Goal (Italy)", text(lastRow, R.id.matchEventEventTitle));
	}

	/** The events list opened on the first row is open there again when a goal brings the matches anew. */
	@Test
	public void anOpenedEventsListStaysOpenWhenTheMatchesComeAgain() throws Exception {
		final DataServer server = DataServer.start(new File("stubs/data"));
		final int clients = server.eventClients();
		Activity live = Robolectric.buildActivity(LiveMatchActivity.class).setup().get();
		final LinearLayout content = (LinearLayout) live.findViewById(R.id.liveMatchesContentLayout);
		waitFor(new Condition() {
			public boolean holds() {
				return content.getChildCount() == 2 && server.eventClients() > clients;
			}
		});
		// Kept to tell when the rows are rebuilt: a new view at position 0 means the screen made
		// its rows anew.
		final View first = content.getChildAt(0);
		first.findViewById(R.id.liveMatchEventsBtn).performClick();
		get("/matches/18/goal?team_id=10");
		waitFor(new Condition() {
			public boolean holds() {
				// A new first child means the screen built all rows again after the goal, not just
				// changed their text, so the open state has to be carried over.
				return content.getChildCount() == 2 && content.getChildAt(0) != first;
			}
		});
		// laid out as Android draws it
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The first row's list is open again and filled, and the second, never opened, stays gone;
		// so the open state is kept for each row and not set on every row.
		assertEquals(View.VISIBLE, content.getChildAt(0).findViewById(R.id.liveMatchListLayout).getVisibility());
		assertTrue(((ListView) content.getChildAt(0).findViewById(R.id.liveMatchFactsList)).getChildCount() > 0);
		assertEquals(View.GONE, content.getChildAt(1).findViewById(R.id.liveMatchListLayout).getVisibility());
	}

	@Test
	public void theEventsSocketClosesWithTheScreen() throws Exception {
		final DataServer server = DataServer.start(new File("stubs/data"));
		final int clients = server.eventClients();
		// The controller is kept so the screen can be taken through the rest of its life.
		ActivityController<LiveMatchActivity> live = Robolectric.buildActivity(LiveMatchActivity.class).setup();
		waitFor(new Condition() {
			public boolean holds() {
				return server.eventClients() > clients;
			}
		});
		// Pausing, stopping and destroying the screen must close its socket, bringing the server's
		// count back to what it was before the screen opened.
		live.pause().stop().destroy();
		waitFor(new Condition() {
			public boolean holds() {
				return server.eventClients() == clients;
			}
		});
	}

	/** The live match whose home side is the given team, or null. */
	private static View row(LinearLayout content, String home) {
		// Only LiveMatchLayout children are read, since the no-live-matches text has no team name
		// view. Rows are matched on the home team's name, and the first match wins.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof LiveMatchLayout && text(content.getChildAt(i), R.id.liveMatch1stTeamName).equals(home))
				return content.getChildAt(i);
		return null;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
	 * parent has no view with this id.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
