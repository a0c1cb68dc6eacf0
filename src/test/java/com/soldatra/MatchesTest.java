/*
 * Checks the played and next matches screens, each with six sections (two knockout rounds and four
 * groups), against counts, names, scores and countdowns worked out from the stub data. Each screen
 * test builds its activity and waits until the first group's count text is filled, then reads
 * sections and rows through the text helpers. The next-matches test sets the default time zone to
 * Asia/Kolkata and restores it in finally, because the expected date and hour are formatted in the
 * device zone. The last test drives EventsListAdapter directly to check that a reused row view
 * keeps nothing of the previous event.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.adapters.EventsListAdapter;
import com.soldatra.customviews.TeamFlagView;
import com.soldatra.model.Event;
import com.soldatra.model.Player;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The played and the next matches, in six sections, with their data from the stub
 * server. The expected texts are worked out by hand from stubs/data: every group match but the
 * last round of groups c and d is finished, c's last round is live, the rest is to come.
 */
public class MatchesTest extends AppTestBase {

	@Test
	public void playedMatchesInSectionsWithEventsToggle() throws Exception {
		final Activity played = Robolectric.buildActivity(PlayedMatchesActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				// Group 1's count text stays empty until the matches are shown, so its first text
				// marks the reply.
				return text(played, R.id.matchesGroup1NumberTxt).length() > 0;
			}
		});
		// No knockout match is finished yet, so both knockout sections read zero.
		assertEquals("0 matches", text(played, R.id.matchesQuartersNumberTxt));
		assertEquals("0 matches", text(played, R.id.matchesFinalsNumberTxt));
		assertEquals("6 matches", text(played, R.id.matchesGroup1NumberTxt));
		assertEquals("6 matches", text(played, R.id.matchesGroup2NumberTxt));
		// Groups c and d show four of their six: the two matches of the last round are not
		// finished.
		assertEquals("4 matches", text(played, R.id.matchesGroup3NumberTxt));
		assertEquals("4 matches", text(played, R.id.matchesGroup4NumberTxt));
		assertEquals("Group A", text(played, R.id.matchesGroup1Title));
		LinearLayout groupA = (LinearLayout) played.findViewById(R.id.matchesGroup1ContentLayout);
		assertEquals(6, groupA.getChildCount());
		assertEquals(4, ((LinearLayout) played.findViewById(R.id.matchesGroup4ContentLayout)).getChildCount());

		// the first match of group a: Poland 1-1 Greece, 1-0 at half time
		final View first = groupA.getChildAt(0);
		assertEquals("Poland", text(first, R.id.liveMatch1stTeamName));
		assertEquals("Greece", text(first, R.id.liveMatch2ndTeamName));
		assertEquals(R.drawable.flag_poland, ((TeamFlagView) first.findViewById(R.id.liveMatch1stTeamImage)).getTeamFlagResourceId());
		assertEquals("1-1", text(first, R.id.liveMatchCurrentScoreText));
		// The half-time and full-time scores, each in brackets, joined by " : ".
		assertEquals("(1-0) : (1-1)", text(first, R.id.liveMatchPartialResultsTxt));
		// A finished match shows no minute.
		assertEquals(View.GONE, first.findViewById(R.id.liveMatchMinText).getVisibility());

		// the section toggle collapses the section and opens it again
		played.findViewById(R.id.matchesToggleGroup1Btn).performClick();
		assertEquals(View.GONE, groupA.getVisibility());
		played.findViewById(R.id.matchesToggleGroup1Btn).performClick();
		assertEquals(View.VISIBLE, groupA.getVisibility());

		// the events toggle fetches the match with its events and lists them
		final ListView events = (ListView) first.findViewById(R.id.liveMatchFactsList);
		// Opening the events fetches them, so the adapter is empty until the reply, and the wait
		// is on its count.
		first.findViewById(R.id.liveMatchEventsBtn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return events.getAdapter().getCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, first.findViewById(R.id.liveMatchListLayout).getVisibility());
		shadowOf(events).populateItems();
		// Five events for this match in the stub data.
		assertEquals(5, events.getCount());
		assertEvent(events.getChildAt(0), "17", "Goal (Poland)", "Tomasz Nowicki", R.drawable.icon_goal);
		assertEvent(events.getChildAt(1), "34", "Yellow card (Greece)", "Dimitris Karras", R.drawable.icon_yellow_card);
		// a kind without an icon of its own gets the platform's
		assertEvent(events.getChildAt(4), "86", "Injury (Poland)", "Tomasz Nowicki", android.R.drawable.ic_menu_info_details);
		// the player is shown, so the description is not
		assertEquals(View.GONE, events.getChildAt(0).findViewById(R.id.matchEventEventDescription).getVisibility());

		// closed and opened again, the list shows the same events once
		first.findViewById(R.id.liveMatchEventsBtn).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.liveMatchListLayout).getVisibility());
		first.findViewById(R.id.liveMatchEventsBtn).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.liveMatchListLayout).getVisibility());
		// Still five after reopening: a second open must not add the same events to the adapter
		// again.
		assertEquals(5, events.getAdapter().getCount());
	}

	/** On a device half an hour off whole hours from UTC, as in India. */
	@Test
	public void nextMatchesOnlyUpcomingWithCountdown() throws Exception {
		// The device zone is saved so that finally can put it back even if an assertion fails,
		// since the default zone is shared by every test in the JVM.
		TimeZone deviceZone = TimeZone.getDefault();
		// Kolkata is UTC+5:30, so a conversion that dropped the half hour would show a wrong hour.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			nextMatches();
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	private void nextMatches() throws Exception {
		final Activity next = Robolectric.buildActivity(NextMatchesActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				return text(next, R.id.matchesGroup1NumberTxt).length() > 0;
			}
		});
		assertEquals("4 matches", text(next, R.id.matchesQuartersNumberTxt));
		assertEquals("3 matches", text(next, R.id.matchesFinalsNumberTxt));
		// Every match of groups a and b is finished, so none is still to come there.
		assertEquals("0 matches", text(next, R.id.matchesGroup1NumberTxt));
		assertEquals("0 matches", text(next, R.id.matchesGroup2NumberTxt));
		// group c's last round is live, so not to come
		assertEquals("0 matches", text(next, R.id.matchesGroup3NumberTxt));
		// Group d's last round, two matches.
		assertEquals("2 matches", text(next, R.id.matchesGroup4NumberTxt));

		// England - Ukraine starts 20 hours after the server did
		View england = ((LinearLayout) next.findViewById(R.id.matchesGroup4ContentLayout)).getChildAt(0);
		assertEquals("England", text(england, R.id.match1stTeamName));
		assertEquals("Ukraine", text(england, R.id.match2ndTeamName));
		assertEquals(R.drawable.flag_england, ((TeamFlagView) england.findViewById(R.id.match1stTeamImage)).getTeamFlagResourceId());
		// A start 20 hours after the server started, less the time since then, shows as 19 hours,
		// because the countdown counts whole hours left and drops the part hour.
		assertEquals("19 hours to go", text(england, R.id.matchDaysToGoText));
		// the date and the hour in the device's time zone
		Date startsAt = startsAt(23);
		// The expected texts are formatted from the server's UTC start time in the default zone,
		// Kolkata here, so they match only if the screen converts from UTC as well.
		assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(startsAt), text(england, R.id.matchGameDateText));
		assertEquals(new SimpleDateFormat("HH:mm a").format(startsAt), text(england, R.id.matchGameHourText));

		// quarter-finals two days on: group a's winner is known, the rest not yet
		LinearLayout quarters = (LinearLayout) next.findViewById(R.id.matchesQuartersContentLayout);
		assertEquals("Czech Republic", text(quarters.getChildAt(0), R.id.match1stTeamName));
		// The quarter-finals are about two days on, yet the countdown shows 1 because the part day
		// is dropped; "days" stays plural as the screen writes it.
		assertEquals("1 days to go", text(quarters.getChildAt(0), R.id.matchDaysToGoText));
		// A side not yet known is shown as "To be decided".
		assertEquals("To be decided", text(quarters.getChildAt(2), R.id.match1stTeamName));
		LinearLayout finals = (LinearLayout) next.findViewById(R.id.matchesFinalsContentLayout);
		assertEquals("12 days to go", text(finals.getChildAt(2), R.id.matchDaysToGoText));
	}

	/** A row that the list hands back for another event shows that event's player or description only. */
	@Test
	public void aRecycledEventRowShowsOnlyItsOwnEvent() {
		Player scorer = new Player();
		scorer.setFirstName("Tomasz");
		scorer.setLastName("Nowicki");
		Event goal = new Event();
		goal.setMinute(17);
		goal.setTitle("Goal");
		goal.setKind("goal");
		goal.setPlayer(scorer);
		Event stop = new Event();
		stop.setMinute(60);
		stop.setTitle("Play stopped");
		stop.setKind("stop");
		stop.setDescription("A fan on the pitch");
		EventsListAdapter adapter = new EventsListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Event>(Arrays.asList(goal, stop)));
		// The row made for the goal is passed back as convertView for the stop, the way a ListView
		// reuses a row that has scrolled out.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("A fan on the pitch", text(row, R.id.matchEventEventDescription));
		assertEquals(View.VISIBLE, row.findViewById(R.id.matchEventEventDescription).getVisibility());
		// The goal's player view must be hidden again, not left showing the earlier player.
		assertEquals(View.GONE, row.findViewById(R.id.matchEventEventPlayer).getVisibility());
		// Now the other way round: a row that showed the description is reused for the goal.
		row = adapter.getView(0, row, null);
		assertEquals("Tomasz Nowicki", text(row, R.id.matchEventEventPlayer));
		assertEquals(View.VISIBLE, row.findViewById(R.id.matchEventEventPlayer).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.matchEventEventDescription).getVisibility());
	}

	/**
	 * Compares the minute, title, player and the source resource of the icon on one event row.
	 */
	private static void assertEvent(View row, String minute, String title, String player, int icon) {
		assertEquals(minute, text(row, R.id.matchEventMinuteText));
		assertEquals(title, text(row, R.id.matchEventEventTitle));
		assertEquals(player, text(row, R.id.matchEventEventPlayer));
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.matchEventEventImg)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Parses starts_at as the server writes it, UTC with a trailing Z, so the result is an instant
	 * that does not depend on the device zone.
	 */
	private static Date startsAt(int matchId) throws Exception {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Reads the match straight from the server, not through the app.
		return utc.parse(new JSONObject(get("/matches/" + matchId)).getString("starts_at"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
