/*
 * Runs GroupStandingsActivity and TeamsActivity against the stub server's data. The tests check
 * the ranked rows and the flags, and that clicks start TeamInfoActivity with a team id extra. Two
 * data paths are covered: rows read from the database at resume, before any reply, and server
 * replies when the database is empty. Tests that call firstStart fill the database first, and the
 * others leave it empty. row, names and group join a screen's TextViews into one string, so a
 * single assertEquals compares a whole row.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldatra.customviews.TeamFlagView;
import com.soldatra.sqlmanager.SQLDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The group standings and the teams screen, with their data from the stub server.
 * The expected rows are worked out by hand from the finished group matches in stubs/data.
 */
public class StandingsTeamsTest extends AppTestBase {

	/**
	 * Index 0 is rank 1, so row() subtracts one from the rank it is given.
	 */
	private static final int[] ROWS = { R.id.groupStandingsTeam1Layout, R.id.groupStandingsTeam2Layout,
			R.id.groupStandingsTeam3Layout, R.id.groupStandingsTeam4Layout };

	@Test
	public void standingsShowTheGroupRankedAndOpenTeamInfo() throws Exception {
		firstStart();
		// setup() takes the screen through to visible. The rows fill only when replies are
		// handled, so the test waits on the names before reading the numbers.
		final Activity standings = Robolectric.buildActivity(GroupStandingsActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				return names(standings).equals("Czech Republic, Russia, Greece, Poland");
			}
		});
		// Reading the first row: 6 points, 1 yellow, 0 red, 3 played, 2 won, 0 drawn, 1 lost, 4
		// for, 4 against, difference 0. Russia and Greece both have 4 points; Russia has
		// difference 1 and 4 goals for against Greece's 0 and 3, and it is listed above.
		assertEquals("Czech Republic 6 pts 1 0 3 2 0 1 4 4 0", row(standings, 1));
		assertEquals("Russia 4 pts 2 0 3 1 1 1 4 3 1", row(standings, 2));
		assertEquals("Greece 4 pts 2 0 3 1 1 1 3 3 0", row(standings, 3));
		assertEquals("Poland 2 pts 2 1 3 0 2 1 2 3 -1", row(standings, 4));
		assertEquals(R.drawable.flag_czech_republic, ((TeamFlagView) standings.findViewById(ROWS[0]).findViewById(R.id.teamStandingsTeamFlagImg)).getTeamFlagResourceId());

		// Clicking a rank row starts TeamInfoActivity. The id extra is read with default 0, so a
		// missing extra fails the check instead of passing.
		standings.findViewById(ROWS[0]).performClick();
		Intent teamInfo = shadowOf(standings).getNextStartedActivity();
		assertEquals(TeamInfoActivity.class.getName(), teamInfo.getComponent().getClassName());
		assertEquals(4, teamInfo.getIntExtra(standings.getString(R.string.flag_team_id), 0));

		// the second tab loads group b
		standings.findViewById(R.id.group2Layout).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return names(standings).equals("Germany, Portugal, Denmark, Netherlands");
			}
		});
		// Germany won all three games, 3 × 3 = 9 points, with 5 − 2 = 3 as the difference.
		assertEquals("Germany 9 pts 0 0 3 3 0 0 5 2 3", row(standings, 1));
		assertEquals("Portugal 6 pts 1 0 3 2 0 1 5 4 1", row(standings, 2));
		assertEquals("Denmark 3 pts 2 1 3 1 0 2 4 5 -1", row(standings, 3));
		assertEquals("Netherlands 0 pts 2 0 3 0 0 3 2 5 -3", row(standings, 4));
	}

	@Test
	public void standingsShowStoredRowsBeforeTheServerAnswers() throws Exception {
		firstStart();
		// a first visit stores each team of group a with its standing
		final Activity first = Robolectric.buildActivity(GroupStandingsActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				return names(first).equals("Czech Republic, Russia, Greece, Poland");
			}
		});
		// resumed but not yet drawn, so the main looper has not run: no reply can have come in
		final GroupStandingsActivity second = Robolectric.buildActivity(GroupStandingsActivity.class).create().start().resume().get();
		// create, start and resume without the visible step leave the main looper unrun. The
		// spinner is still open, and the rows already shown can only come from the database rows
		// stored by the first visit.
		assertTrue(second.spinnerDialog.isShowing());
		assertEquals("Czech Republic 6 pts 1 0 3 2 0 1 4 4 0", row(second, 1));
		assertEquals("Poland 2 pts 2 1 3 0 2 1 2 3 -1", row(second, 4));
		// then the server's four rows arrive and close the spinner
		waitFor(new Condition() {
			public boolean holds() {
				// currentlyLoadedTeams reaching 4 marks that all four server rows have been
				// applied. After that the spinner is closed and rank 1 is unchanged.
				return second.currentlyLoadedTeams == 4;
			}
		});
		assertFalse(second.spinnerDialog.isShowing());
		assertEquals("Czech Republic 6 pts 1 0 3 2 0 1 4 4 0", row(second, 1));
	}

	@Test
	public void standingsOnAnEmptyDatabaseAskTheServer() throws Exception {
		// no first start: the database holds no teams yet
		final Activity standings = Robolectric.buildActivity(GroupStandingsActivity.class).setup().get();
		// With nothing stored, the rows come only from the server reply, in the same order as with
		// a filled database.
		waitFor(new Condition() {
			public boolean holds() {
				return names(standings).equals("Czech Republic, Russia, Greece, Poland");
			}
		});
		assertEquals("Poland 2 pts 2 1 3 0 2 1 2 3 -1", row(standings, 4));
	}

	@Test
	public void teamsShowTheStoredTeamsInTheirGroups() throws Exception {
		firstStart();
		// the database holds the sixteen teams: they show at once, before the main looper has run
		Activity teams = Robolectric.buildActivity(TeamsActivity.class).create().start().resume().get();
		// The teams screen lists a group in its stored order, not by rank: group A starts with
		// Poland here, while the standings put it last.
		assertEquals("Group A: Poland Greece Russia Czech Republic", group(teams, R.id.group1Layout));
		assertEquals("Group B: Netherlands Denmark Germany Portugal", group(teams, R.id.group2Layout));
		assertEquals("Group C: Spain Italy Ireland Republic Croatia", group(teams, R.id.group3Layout));
		assertEquals("Group D: Ukraine Sweden France England", group(teams, R.id.group4Layout));

		TeamFlagView flag = (TeamFlagView) teams.findViewById(R.id.group4Layout).findViewById(R.id.groupTeamsTeam4Img);
		// The fourth flag of group D is England's, and clicking the flag itself, not the row,
		// opens TeamInfoActivity.
		assertEquals(R.drawable.flag_england, flag.getTeamFlagResourceId());
		flag.performClick();
		Intent teamInfo = shadowOf(teams).getNextStartedActivity();
		assertEquals(TeamInfoActivity.class.getName(), teamInfo.getComponent().getClassName());
		assertEquals(16, teamInfo.getIntExtra(teams.getString(R.string.flag_team_id), 0));
	}

	@Test
	public void teamsAskTheServerWhenTheDatabaseHasNoTeams() throws Exception {
		final Activity teams = Robolectric.buildActivity(TeamsActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				// The wait ends when group D's last name is set; the other groups are checked
				// after that point.
				return group(teams, R.id.group4Layout).endsWith("England");
			}
		});
		assertEquals("Group A: Poland Greece Russia Czech Republic", group(teams, R.id.group1Layout));
		assertEquals("Group C: Spain Italy Ireland Republic Croatia", group(teams, R.id.group3Layout));
		assertEquals(R.drawable.flag_poland, ((TeamFlagView) teams.findViewById(R.id.group1Layout).findViewById(R.id.groupTeamsTeam1Img)).getTeamFlagResourceId());
		// the reply is stored
		assertEquals(16, SQLDataManager.getInstance(teams).fetchTeams("").size());
	}

	/** Rank n's row: name, points, yellow and red cards, then P W D L GF GA GD. */
	private static String row(Activity standings, int rank) {
		// rank is 1 to 4. Any other value indexes outside ROWS and throws.
		View row = standings.findViewById(ROWS[rank - 1]);
		int[] ids = { R.id.teamStandingsTeamNameTxt, R.id.teamStandingsTeamPointsTxt, R.id.teamStandingsYellowCardsTxt,
				R.id.teamStandingsRedCardsTxt, R.id.teamStandingsPlayedGamesTxt, R.id.teamStandingsWonGamesTxt,
				R.id.teamStandingsDrawnGamesTxt, R.id.teamStandingsLostGamesTxt, R.id.teamStandingsGFText,
				R.id.teamStandingsGATxt, R.id.teamStandingsGDTxt };
		String result = "";
		for (int id : ids) {
			// A space goes only between items, so the string has no leading space.
			result += (result.length() > 0 ? " " : "") + ((TextView) row.findViewById(id)).getText();
		}
		return result;
	}

	/** The team names of the four rows, rank 1 first. */
	private static String names(Activity standings) {
		String result = "";
		for (int i = 0; i < 4; i++) {
			// Always reads exactly four rows and joins the names with commas, in the form waitFor
			// compares against.
			result += (i > 0 ? ", " : "") + ((TextView) standings.findViewById(ROWS[i]).findViewById(R.id.teamStandingsTeamNameTxt)).getText();
		}
		return result;
	}

	/** A group of the teams screen: its name, then its four team names. */
	private static String group(Activity teams, int groupId) {
		View group = teams.findViewById(groupId);
		// The group name gets a colon, then each team name is added after a single space.
		String result = ((TextView) group.findViewById(R.id.groupTeamsGroupNameText)).getText() + ":";
		int[] ids = { R.id.groupTeamsTeam1Name, R.id.groupTeamsTeam2Name, R.id.groupTeamsTeam3Name, R.id.groupTeamsTeam4Name };
		for (int id : ids) {
			result += " " + ((TextView) group.findViewById(id)).getText();
		}
		return result;
	}
}
