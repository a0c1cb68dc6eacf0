/*
 * Covers the first start with its data sync, KnockoutActivity's bracket, the menu's entries and
 * the logout. It also checks two data-layer rules: lists flagged in "fetchStatus.prefs" are not
 * stored again, and a REST call for an unknown id broadcasts only its failed action.
 * SQLDataManager's fetch methods return null when nothing is stored, and unflaggedStored and the
 * null asserts rely on that. waitForBracket is the shared wait, because the bracket fills only
 * after its replies are handled.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldatra.sqlmanager.SQLDataManager;
import com.soldatra.wsmanager.WSDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The first start with its data sync, the knockout bracket and the app menu; also
 * the fetch flags and the failure path of a REST call.
 */
public class StartKnockoutMenuTest extends AppTestBase {

	@Test
	public void firstStartStoresTheDataAndOpensKnockout() throws Exception {
		// firstStart returns the screen that opened after the start, which here must be the
		// knockout screen.
		Activity next = firstStart();
		assertEquals(KnockoutActivity.class, next.getClass());
		final SQLDataManager db = SQLDataManager.getInstance(next);
		// questions and news carry no flag: wait for their rows
		waitFor(new Condition() {
			public boolean holds() {
				return unflaggedStored(db);
			}
		});
		waitForBracket((KnockoutActivity) next);

		// Passing null as the filter returns every stored row: 16 teams, 31 matches and 16
		// standings.
		assertEquals(16, db.fetchTeams(null).size());
		assertEquals(31, db.fetchMatches((String) null).size());
		int players = 0;
		// Players are read per team id, 1 to 16, and must add up to 64.
		for (int team = 1; team <= 16; team++) {
			players += db.fetchPlayers(team).size();
		}
		assertEquals(64, players);
		assertEquals(16, db.fetchStandings(null).size());
		// Two languages times two difficulties, each with 16 questions. The limit of 100 is above
		// that, so it does not cut the count.
		assertEquals(16, db.fetchQuestions("nl", "easy", 100).size());
		assertEquals(16, db.fetchQuestions("nl", "pro", 100).size());
		assertEquals(16, db.fetchQuestions("en", "easy", 100).size());
		assertEquals(16, db.fetchQuestions("en", "pro", 100).size());
		assertEquals(4, db.fetchNews().size());
	}

	@Test
	public void flaggedListsAreNotStoredAgain() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fetchStatus.prefs", Context.MODE_PRIVATE);
		// The flags are set before MainActivity starts, so its sync treats these three lists as
		// already fetched.
		prefs.edit().putBoolean("teamsFetched", true).putBoolean("matchesFetched", true).putBoolean("playersFetched", true).commit();
		final Activity main = Robolectric.setupActivity(MainActivity.class);
		final SQLDataManager db = SQLDataManager.getInstance(main);
		waitFor(new Condition() {
			public boolean holds() {
				// Waits for the standings, the unflagged lists and the next screen's start
				// together, so that the sync is over before the null checks below.
				return db.fetchStandings(null) != null && unflaggedStored(db) && shadowOf(main).peekNextStartedActivity() != null;
			}
		});

		// standings are always fetched; the flagged lists are not stored
		assertEquals(16, db.fetchStandings(null).size());
		// null rather than an empty list shows that nothing was stored for the flagged lists.
		assertNull(db.fetchTeams(null));
		assertNull(db.fetchMatches((String) null));
		assertNull(db.fetchPlayers(1));
	}

	@Test
	public void unknownIdBroadcastsTheFailedActionAndStoresNothing() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final List<String> actions = new ArrayList<String>();
		// Listening for both the done and the failed action lets the asserts show which one came
		// and that it came alone.
		IntentFilter filter = new IntentFilter(context.getString(R.string.REST_CALL_MATCH_DONE));
		filter.addAction(context.getString(R.string.REST_CALL_MATCH_FAILED));
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);

		// The stub server holds no match 99, so the call must take its failure path.
		WSDataManager.fetchMatch(99, true, false, context, "matchScreen");
		waitFor(new Condition() {
			public boolean holds() {
				return !actions.isEmpty();
			}
		});

		assertEquals(context.getString(R.string.REST_CALL_MATCH_FAILED), actions.get(0));
		assertEquals(1, actions.size());
		// The failed call leaves no row for the id.
		assertNull(SQLDataManager.getInstance(context).fetchMatch(99));
	}

	/** On a device half an hour off whole hours from UTC, as in India. */
	@Test
	public void knockoutShowsTheBracket() throws Exception {
		TimeZone deviceZone = TimeZone.getDefault();
		// A zone half an hour off whole hours makes any date shown in UTC, or shifted by whole
		// hours, differ from the expected text. The default is restored in finally, so a failing
		// bracket() does not change the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			bracket();
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	private void bracket() throws Exception {
		// The controller is kept so that the activity can be paused and resumed later in the test.
		ActivityController<KnockoutActivity> controller = Robolectric.buildActivity(KnockoutActivity.class).setup();
		final KnockoutActivity knockout = controller.get();
		waitForBracket(knockout);
		assertEquals("Knockout", ((TextView) knockout.findViewById(R.id.screenTitleText)).getText().toString());

		LinearLayout quarters = (LinearLayout) knockout.findViewById(R.id.quarterMatchesLayout);
		View first = quarters.getChildAt(0);
		assertEquals("Czech Republic", text(first, R.id.match1stTeamName));
		assertEquals("Portugal", text(first, R.id.match2ndTeamName));
		assertEquals(R.drawable.flag_czech_republic, flag(first, R.id.match1stTeamImage));
		assertEquals(R.drawable.flag_portugal, flag(first, R.id.match2ndTeamImage));
		// 44 hours after the server's start
		assertEquals("1 days to go", text(first, R.id.matchDaysToGoText));
		// The expected date and hour come from the stored match's UTC starts_at, formatted in the
		// default zone. With 44 hours to go the label counts whole days only, 44 / 24 = 1.
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		server.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Match 25 is the one behind the first quarter-final card, so its stored starts_at is the
		// time that card must show.
		String startsAt = new JSONObject(SQLDataManager.getInstance(knockout).fetchMatch(25).getJsonData()).getString("starts_at");
		Date start = server.parse(startsAt);
		assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(start), text(first, R.id.matchGameDateText));
		assertEquals(new SimpleDateFormat("HH:mm a").format(start), text(first, R.id.matchGameHourText));

		View second = quarters.getChildAt(1);
		assertEquals("Germany", text(second, R.id.match1stTeamName));
		assertEquals("Russia", text(second, R.id.match2ndTeamName));
		assertEquals("2 days to go", text(second, R.id.matchDaysToGoText));
		// the runner-up of group d, whose last matches are still to come
		assertEquals("To be decided", text(quarters.getChildAt(2), R.id.match2ndTeamName));
		View theFinal = ((LinearLayout) knockout.findViewById(R.id.finalMatchLayout)).getChildAt(0);
		assertEquals("To be decided", text(theFinal, R.id.match1stTeamName));
		assertEquals("12 days to go", text(theFinal, R.id.matchDaysToGoText));

		// a resume fetches again and rebuilds the columns without stacking cards
		controller.pause().resume();
		// The resume starts a new fetch, so the spinner opens at once and closes when the replies
		// have been handled.
		assertTrue(knockout.spinnerDialog.isShowing());
		waitFor(new Condition() {
			public boolean holds() {
				return !knockout.spinnerDialog.isShowing();
			}
		});
		// Still four cards after the second load, so the column is cleared before it is refilled.
		assertEquals(4, quarters.getChildCount());
	}

	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		KnockoutActivity knockout = Robolectric.buildActivity(KnockoutActivity.class).setup().get();
		waitForBracket(knockout);
		ViewFlipper flipper = (ViewFlipper) knockout.findViewById(R.id.knockoutFlipper);
		knockout.findViewById(R.id.screenOptionsBtn).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		ListView list = (ListView) knockout.findViewById(R.id.menuListView);
		// populateItems lays out the list's rows so that getChildAt can reach them by index.
		shadowOf(list).populateItems();

		// Positions count section headers too: 1 is Live, 8 the Quiz header, 9 to 11 the two
		// quizzes and high scores, 13 News.
		assertEquals("Live", clickEntry(list, 1));
		Intent opened = shadowOf(knockout).getNextStartedActivity();
		assertEquals(LiveMatchActivity.class.getName(), opened.getComponent().getClassName());
		// Live is started without a difficulty extra; the quiz entries pass 1 for simple and 2 for
		// pro.
		assertFalse(opened.hasExtra(knockout.getString(R.string.quiz_difficuly_param)));
		assertEquals("Simple quiz", clickEntry(list, 9));
		opened = shadowOf(knockout).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra(knockout.getString(R.string.quiz_difficuly_param), 0));
		assertEquals("Pro quiz", clickEntry(list, 10));
		opened = shadowOf(knockout).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra(knockout.getString(R.string.quiz_difficuly_param), 0));
		assertEquals("High scores", clickEntry(list, 11));
		assertEquals(HighscoresActivity.class.getName(), shadowOf(knockout).getNextStartedActivity().getComponent().getClassName());
		assertEquals("News", clickEntry(list, 13));
		assertEquals(NewsListActivity.class.getName(), shadowOf(knockout).getNextStartedActivity().getComponent().getClassName());
		// a section header opens nothing
		assertEquals("Quiz", clickEntry(list, 8));
		// getNextStartedActivity removes each intent it returns, so null here means the header
		// click started nothing new.
		assertNull(shadowOf(knockout).getNextStartedActivity());

		// Settings is its own layout below the list, not a list row.
		knockout.findViewById(R.id.menuSettingsLayout).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(knockout).getNextStartedActivity().getComponent().getClassName());

		// back closes the menu, not the screen
		knockout.onBackPressed();
		// With the menu open, back flips to child 0 and the activity is not finishing.
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(knockout.isFinishing());
	}

	@Test
	public void logoutShowsOnlyWhenLoggedAndClearsTheLogin() throws Exception {
		Activity menu = Robolectric.setupActivity(MenuActivity.class);
		// With no login record the logout button is gone.
		assertEquals(View.GONE, menu.findViewById(R.id.logoutButton).getVisibility());

		SharedPreferences login = menu.getSharedPreferences("loginStatus.prefs", Context.MODE_PRIVATE);
		login.edit().putBoolean("logged", true).putString("first_name", "Anna").putString("email", "anna@example.org").commit();
		// The activity is rebuilt because the button's visibility is set while the screen is set
		// up.
		menu = Robolectric.setupActivity(MenuActivity.class);
		View logout = menu.findViewById(R.id.logoutButton);
		assertEquals(View.VISIBLE, logout.getVisibility());

		logout.performClick();
		assertEquals(View.GONE, logout.getVisibility());
		assertFalse(login.getBoolean("logged", true));
		// Read with default null, so "" shows that logout wrote empty strings to the keys rather
		// than removing them.
		assertEquals("", login.getString("first_name", null));
		assertEquals("", login.getString("email", null));
	}

	/** Whether the news and the questions of both languages and difficulties are stored. */
	private static boolean unflaggedStored(SQLDataManager db) {
		// Any null means that list is not yet stored. The limit of 100 only caps the rows read.
		return db.fetchNews() != null && db.fetchQuestions("nl", "easy", 100) != null && db.fetchQuestions("nl", "pro", 100) != null
				&& db.fetchQuestions("en", "easy", 100) != null && db.fetchQuestions("en", "pro", 100) != null;
	}

	/** Waits until the knockout columns hold their four, two and one matches. */
	private static void waitForBracket(final KnockoutActivity knockout) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				// The bracket is complete with four quarter-finals, two semi-finals and one final.
				return ((LinearLayout) knockout.findViewById(R.id.quarterMatchesLayout)).getChildCount() == 4
						&& ((LinearLayout) knockout.findViewById(R.id.semifinalsMatchesLayout)).getChildCount() == 2
						&& ((LinearLayout) knockout.findViewById(R.id.finalMatchLayout)).getChildCount() == 1;
			}
		});
	}

	/** Clicks a menu row and returns its title. */
	private static String clickEntry(ListView list, int position) {
		View row = list.getChildAt(position);
		// The position doubles as the item id; the row is passed so the click listener gets the
		// view it expects.
		list.performItemClick(row, position, position);
		TextView title = (TextView) row.findViewById(R.id.menuListEntryTitle);
		// Entries have an entry title and section headers a section title, so whichever one exists
		// gives the row's text.
		return (title != null ? title : (TextView) row.findViewById(R.id.menuListSectionTitle)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int flag(View card, int id) {
		// A Drawable does not expose its resource, so the Robolectric shadow reports the id it was
		// created from.
		return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
