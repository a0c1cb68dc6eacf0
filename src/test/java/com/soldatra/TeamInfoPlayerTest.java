/*
 * Drives TeamInfoActivity and PlayerDetailsActivity under Robolectric against the stub data server
 * and checks what their views show. Each screen test starts the activity with an id extra, waits
 * until the asynchronous fetches have filled the views, then compares texts and the resource ids
 * that drawables were created from. Values that depend on today, such as the countdown and ages,
 * are worked out again by the helpers at run time, so the tests hold on any day. One test moves a
 * match's start through the server and puts it back in a finally block, because the running server
 * keeps such changes. Another stops the server to reach the failure path, and the last calls the
 * list adapter directly to check how it reuses rows.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.adapters.PlayersListAdapter;
import com.soldatra.model.Player;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DataServer;

/**
 * Team info and player details, with their data from the stub server. The expected
 * values are worked out by hand from stubs/data (group d and group a are over or not yet live).
 */
public class TeamInfoPlayerTest extends AppTestBase {

	@Test
	public void teamInfoShowsTheTeamItsNextMatchAndPlayers() throws Exception {
		final Activity info = teamInfo(16);
		waitFor(new Condition() {
			public boolean holds() {
				// imagesShown reads only the rows that players() has just laid out, so it must
				// come second; the && keeps that order and skips the image check while the names
				// still differ.
				return players(info).equals("James Whitfield, Harry Coleman, Oliver Barnes, Roy Hartley") && imagesShown(info);
			}
		});
		assertEquals("England", text(info, R.id.teamInfoTeamNameText));
		assertEquals(R.drawable.flag_england, image(info, R.id.teamInfoTeamFlagImg));
		assertEquals(R.drawable.shirt_england_1, image(info, R.id.teamInfo1stShirtStyleImg));
		assertEquals(R.drawable.shirt_england_2, image(info, R.id.teamInfo2ndShirtStyleImg));
		assertEquals("2nd in group D", text(info, R.id.teamInfoTeamPositionTxt));
		assertEquals("4", text(info, R.id.teamInfoTeamPointsTxt));
		assertEquals("x 0", text(info, R.id.teamInfoStatisticsYellowCardsText));
		assertEquals("x 0", text(info, R.id.teamInfoStatisticsRedCardsText));
		assertEquals("x 4", text(info, R.id.teamInfoStatisticsGoalsText));
		// the next match, England against Ukraine, rather than the last one
		assertEquals("England", text(info, R.id.teamInfoMatches1stTeamName));
		assertEquals("Ukraine", text(info, R.id.teamInfoMatches2ndTeamName));
		assertEquals(R.drawable.flag_ukraine, image(info, R.id.teamInfoMatches2ndTeamImage));
		// The expected short dd.MM date comes from the long date the screen itself shows, so this
		// ties the next-match line to the game-date text rather than to a fixed day; the stub
		// server places every match relative to its own start time.
		assertEquals(new SimpleDateFormat("dd.MM").format(shownDate(info)) + " vs Ukraine", text(info, R.id.teamInfoNextMatchTxt));
		// For a next match the shown day is today or later, so countdown yields the "to go" form.
		assertEquals(countdown(info), text(info, R.id.teamInfoMatchesDaysToGoText));

		// the other side's flag lists that team's players
		info.findViewById(R.id.teamInfoMatches2ndTeamImage).performClick();
		// The second side's players arrive through a new fetch, so the list has to be awaited
		// again before rows are read.
		waitFor(new Condition() {
			public boolean holds() {
				return players(info).equals("Andriy Bondar, Oleh Shevchuk, Yuriy Kravets, Mykola Tkachenko");
			}
		});

		ListView list = (ListView) info.findViewById(R.id.teamInfoPlayersListView);
		// Clicks the second row (position 1). The started intent must carry that player's id under
		// the player_id key: 50 here. The default of 0 makes a missing extra fail the check.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Robolectric records the intent without launching the activity, so the target and extras
		// can be read here.
		Intent details = shadowOf(info).getNextStartedActivity();
		assertEquals(PlayerDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(50, details.getIntExtra(info.getString(R.string.player_id), 0));
	}

	@Test
	public void teamInfoFallsBackOnTheLastMatch() throws Exception {
		// Poland is out: no next match, so the last one is shown
		final Activity info = teamInfo(1);
		waitFor(new Condition() {
			public boolean holds() {
				// A prefix is enough to know the list has arrived; the full squad is not checked
				// here.
				return players(info).startsWith("Tomasz Nowicki");
			}
		});
		assertEquals("4th in group A", text(info, R.id.teamInfoTeamPositionTxt));
		assertEquals("2", text(info, R.id.teamInfoTeamPointsTxt));
		assertEquals("x 2", text(info, R.id.teamInfoStatisticsYellowCardsText));
		assertEquals("x 1", text(info, R.id.teamInfoStatisticsRedCardsText));
		assertEquals("x 2", text(info, R.id.teamInfoStatisticsGoalsText));
		assertEquals("Czech Republic", text(info, R.id.teamInfoMatches1stTeamName));
		assertEquals("Poland", text(info, R.id.teamInfoMatches2ndTeamName));
		// For a past match, shownDate is before today, so days is negative; for example, -3
		// becomes "3 " followed by the days-ago string.
		assertEquals(countdown(info), text(info, R.id.teamInfoMatchesDaysToGoText));
	}

	@Test
	public void teamInfoCountsTheDaysToANextMatchInAnotherMonth() throws Exception {
		// Czech Republic's quarter-final (match 25) moved to noon on the first of next month
		Calendar first = Calendar.getInstance();
		// Days from today to the first of next month. For example, on the 28th of a 30-day month
		// this is 30 - 28 + 1 = 3.
		int daysToGo = first.getActualMaximum(Calendar.DAY_OF_MONTH) - first.get(Calendar.DAY_OF_MONTH) + 1;
		// Calendar carries the overflow into the next month, and into the next year at the end of
		// December.
		first.add(Calendar.DAY_OF_MONTH, daysToGo);
		// The original start is saved so that the finally block can restore it.
		String startedAt = new JSONObject(get("/matches/25")).getString("starts_at");
		get("/matches/25/start?at=" + new SimpleDateFormat("yyyy-MM-dd'T'12:00:00'Z'").format(first.getTime()));
		// The server keeps the moved start for every later request, so without the restore in
		// finally other tests would see a changed schedule.
		try {
			final Activity info = teamInfo(4);
			waitFor(new Condition() {
				public boolean holds() {
					// The countdown text is filled last by the fetch, so a non-empty text shows
					// the next match is in.
					return text(info, R.id.teamInfoMatchesDaysToGoText).length() > 0;
				}
			});
			assertEquals("Portugal", text(info, R.id.teamInfoMatches2ndTeamName));
			assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(first.getTime()), text(info, R.id.teamInfoMatchesGameDateText));
			// The expected count is the same daysToGo used to move the match; for example, 3 gives
			// "3 days to go".
			assertEquals(daysToGo + " days to go", text(info, R.id.teamInfoMatchesDaysToGoText));
		} finally {
			get("/matches/25/start?at=" + startedAt);
		}
	}

	@Test
	public void playerDetailsShowThePlayer() throws Exception {
		final Activity details = playerDetails(2);
		waitFor(new Condition() {
			public boolean holds() {
				// The name and the picture arrive separately, so the wait holds until both are in.
				return text(details, R.id.playerDetailsPlayerName).length() > 0
						&& ((ImageView) details.findViewById(R.id.playerDetailsPlayerImage)).getDrawable() != null;
			}
		});
		assertEquals("Pawel Zielinski", text(details, R.id.playerDetailsPlayerName));
		assertEquals("Poland", text(details, R.id.playerDetailsPlayerTeam));
		assertEquals("8", text(details, R.id.playerDetailsShirtNumberTxt));
		// The shirt number is drawn on the team's big shirt, which is set as the text view's
		// background.
		assertEquals(R.drawable.big_shirt_poland, shadowOf(details.findViewById(R.id.playerDetailsShirtNumberTxt).getBackground()).getCreatedFromResId());
		// The age is recomputed at run time rather than fixed, so the check still holds after the
		// birthday passes.
		assertEquals(String.valueOf(age(1999, "11-23")), text(details, R.id.playerDetailsPlayerAge));
		assertEquals("Midfielder", text(details, R.id.playerDetailsPlayerPosition));
		assertEquals("3", text(details, R.id.playerDetailsPlayerAppearances));
		assertEquals("185 cm", text(details, R.id.playerDetailsPlayerHeight));
		assertEquals("70 kg", text(details, R.id.playerDetailsPlayerWeight));
		assertEquals("left", text(details, R.id.playerDetailsPlayerFoot));
		assertEquals("1", text(details, R.id.playerDetailsPlayerGoals));
		assertEquals("1", text(details, R.id.playerDetailsPlayerYellowCards));
		assertEquals("1", text(details, R.id.playerDetailsPlayerRedCards));
		assertEquals(View.VISIBLE, details.findViewById(R.id.playerDetailsImagesLayout).getVisibility());
	}

	@Test
	public void playerDetailsOfACoachHideThePlayerFields() throws Exception {
		final Activity details = playerDetails(4);
		waitFor(new Condition() {
			public boolean holds() {
				return text(details, R.id.playerDetailsPlayerName).length() > 0;
			}
		});
		assertEquals("Andrzej Wrobel", text(details, R.id.playerDetailsPlayerName));
		assertEquals("Coach", text(details, R.id.playerDetailsPlayerPosition));
		assertEquals(String.valueOf(age(1972, "09-17")), text(details, R.id.playerDetailsPlayerAge));
		int[] hidden = { R.id.playerDetailsImagesLayout, R.id.playerDetailAppearancesField, R.id.playerDetailsPlayerAppearances,
				R.id.playerDetailHeightField, R.id.playerDetailsPlayerHeight, R.id.playerDetailFootField,
				R.id.playerDetailGoalsField, R.id.playerDetailsPlayerGoals };
		// The check is for INVISIBLE exactly, so a view set to GONE or left VISIBLE fails it.
		for (int id : hidden) {
			assertEquals(View.INVISIBLE, details.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, details.findViewById(R.id.playerDetailsPlayerAge).getVisibility());
	}

	/** With the server away the team can't come, and the spinner goes. */
	@Test
	public void aFailedTeamFetchTakesTheSpinnerAway() throws Exception {
		// start hands back the running server (or starts one) and stops it at once, so the
		// activity's fetch finds nothing listening on the port.
		DataServer.start(new File("stubs/data")).stop();
		teamInfo(16);
		// The latest dialog is the one the activity opened during setup, and the test takes it to
		// be the spinner.
		final Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor(new Condition() {
			public boolean holds() {
				return !spinner.isShowing();
			}
		});
	}

	/** A row that the list hands back for a player without an image shows none. */
	@Test
	public void aRecycledPlayerRowShowsNoImageOfAnother() {
		Player pictured = new Player();
		pictured.setPlayerImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		PlayersListAdapter adapter = new PlayersListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(pictured, new Player()));
		// The row built for position 0 holds the bitmap. Passing it back as convertView for
		// position 1 makes the adapter reuse it for a player without an image.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		// The drawable must still be a BitmapDrawable, but one holding no bitmap; a null drawable
		// would fail the cast and the call.
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.playerItemImage)).getDrawable()).getBitmap());
	}

	/**
	 * The team id goes under the key read from the flag_team_id string resource. setup() carries
	 * the activity through create, start and resume.
	 */
	private static Activity teamInfo(int teamId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class);
		intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.flag_team_id), teamId);
		return Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
	}

	private static Activity playerDetails(int playerId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDetailsActivity.class);
		intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.player_id), playerId);
		return Robolectric.buildActivity(PlayerDetailsActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		// A missing view or one that is not a TextView throws here instead of returning a value.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int image(Activity activity, int id) {
		// This gives the resource id the drawable was loaded from, which lets flag and shirt
		// images be compared to R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The names in the players list, as laid out. */
	private static String players(Activity info) {
		ListView list = (ListView) info.findViewById(R.id.teamInfoPlayersListView);
		// Nothing draws the ListView in a test, so populateItems has it lay out rows from its
		// adapter; without this call getChildCount stays 0.
		shadowOf(list).populateItems();
		String result = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			// The names are joined with ", ", so two rows named A and B give "A, B", and an empty
			// list gives "".
			result += (i > 0 ? ", " : "") + ((TextView) list.getChildAt(i).findViewById(R.id.playerItemName)).getText();
		}
		return result;
	}

	private static boolean imagesShown(Activity info) {
		ListView list = (ListView) info.findViewById(R.id.teamInfoPlayersListView);
		// With no rows the loop does not run and the result is true, so callers pair it with a
		// players() check.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((ImageView) list.getChildAt(i).findViewById(R.id.playerItemImage)).getDrawable() == null)
				return false;
		}
		return true;
	}

	/** The match date that the screen shows. */
	private static Date shownDate(Activity info) throws Exception {
		// The text is parsed with the default locale and time zone, giving midnight local time on
		// the shown day.
		return new SimpleDateFormat("MMM dd, yyyy").parse(text(info, R.id.teamInfoMatchesGameDateText));
	}

	/** The screen counts calendar days from today to the day shown. */
	private static String countdown(Activity info) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting and parsing back the day drops the time of day, so today becomes local
		// midnight, like the shown date.
		Date today = day.parse(day.format(new Date()));
		// Dividing by 86,400,000 ms per day and rounding keeps a 23- or 25-hour day at a clock
		// change counted as one. For example, two days ahead gives 172,800,000 / 86,400,000 = 2.
		int days = Math.round((shownDate(info).getTime() - today.getTime()) / 86400000f);
		// Zero counts as "to go", so a match today reads "0 " followed by the days-to-go string.
		return Math.abs(days) + " " + info.getString(days >= 0 ? R.string.daysToGoString : R.string.daysAgoString);
	}

	/** Age today (as the server reckons it, in UTC) of someone born on month-day in year. */
	private static int age(int year, String monthDay) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy MM-dd");
		// Near midnight the local date and the UTC date differ, so reckoning in local time could
		// be a year off on the birthday itself.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String today = format.format(new Date());
		int age = Integer.parseInt(today.substring(0, 4)) - year;
		// substring(5) skips "yyyy " to leave "MM-dd". Zero-padded month-day text sorts as the
		// calendar does, so a day before the birthday compares as less and takes one year off.
		return today.substring(5).compareTo(monthDay) < 0 ? age - 1 : age;
	}
}
