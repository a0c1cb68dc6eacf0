/*
 * Shows one team's page: its name, flag and shirt images, group position, points, card and goal
 * counts, a match panel and a player list, with a second flipper page reached by the options
 * button. Data arrives through a chain of web-service requests whose replies come back as local
 * broadcasts tagged with this screen's random id. onResume asks for the team, the team reply asks
 * for a match, the match reply asks for the players, and the players reply fills the list and
 * closes the spinner. One receiver handles every reply and failure action; it is registered in
 * onCreate and removed in onDestroy. Tapping a flag in the match panel reloads the list with that
 * side's players, and tapping a player opens its details screen.
 */
package com.soldatra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.adapters.MyListView;
import com.soldatra.adapters.PlayersListAdapter;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.customviews.TeamFlagView;
import com.soldatra.model.Match;
import com.soldatra.model.Player;
import com.soldatra.model.Standing;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.PlayerImageDownloaderTask;
import com.soldatra.wsmanager.WSDataManager;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class TeamInfoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Replaced only when a team reply parses to non-null; populateViewWithData and
	 * populateNextMatchData read it, so they run only after such a reply.
	 */
	private Team displayedTeam;
	/**
	 * The match from the match reply, which may be the team's last match when it has no next one;
	 * the flag clicks also read it to choose whose players to load.
	 */
	private Match nextMatch;

	RelativeLayout titleLayout;
	TextView titleText;
	Button optionsBtn;
	RelativeLayout teamInfoLayout;
	TextView team1NameTxt, team2NameTxt;
	ImageView teamMainFlagImg, teamShirt1Img, teamShirt2Img;
	TextView teamNameTxt;
	MyListView playersList;
	TeamFlagView team1FlagImg, team2FlagImg;
	TextView teamCurrentPosTxt, teamPointsTxt;
	TextView yellowCardsTxt, redCardsTxt, goalsTxt, scoredByTxt, daysToGoTxt,
			nextMatchDateTxt, nextMatchHourTxt;
	TextView teamNextMatchTxt;

	/**
	 * Eight caption labels, filled in order from teamInfoFieldNamesArray, which must hold at least
	 * eight entries.
	 */
	TextView[] teamInfoFields = new TextView[8];
	String[] teamInfoFieldNames;
	/**
	 * Prefixes for group positions, read at index rank minus one for ranks 1 to 4.
	 */
	String[] teamInfoPositionInGroup;
	ViewFlipper flipper;
	ScrollView teamInfoScrollView;

	/**
	 * Shared with the adapter and refilled in place with clear and addAll, so the adapter keeps
	 * seeing the same list object.
	 */
	List<Player> players = new ArrayList<Player>();
	private PlayersListAdapter adapter;

	private int teamId = 0;

	AdView adView;

	/**
	 * Random per screen instance and sent with every request; the receiver ignores broadcasts
	 * carrying another id, so replies meant for another instance of this screen are not applied
	 * here.
	 */
	UUID screenId;

	protected SpinnerDialog spinnerDialog;

	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any request or receiver uses it.
		screenId = UUID.randomUUID();
		setContentView(R.layout.team_info_full_layout);
		spinnerDialog = new SpinnerDialog(this);

		// Must run before the adapter is attached, because playersList is looked up there.
		linkViewsToResources();

		adapter = new PlayersListAdapter(this, players);
		playersList.setAdapter(adapter);

		playersList.setOnItemClickListener(this);

		// GET STARTUP PARAMETER
		teamId = getIntent().getExtras().getInt(
				getString(R.string.flag_team_id));

		// Every block checks both the action and the screen id, and the blocks are separate ifs,
		// so one broadcast runs at most the one block whose action it carries.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						TeamInfoActivity.this
								.getString(R.string.REST_CALL_TEAM_DONE))
						&& intent
								.getStringExtra(
										TeamInfoActivity.this
												.getString(R.string.screenId))
								.equals(TeamInfoActivity.this.screenId
										.toString())) {
					// Parser to take the data from the JSON Payload
					String data = intent
							.getStringExtra(TeamInfoActivity.this
									.getString(R.string.jsonPayloadName));
					// The displayed team is replaced only when parsing returns non-null; a null
					// result leaves the screen as it was and ends the chain.
					Team team = JSONParsers.parseTeamJSON(data);

					if (team != null) {
						displayedTeam = team;
						populateViewWithData();
					} else {
						spinnerDialog.dismiss();
					}
				}

				// Match reply, the second step of the chain started by populateViewWithData.
				if (intent.getAction().equals(
						TeamInfoActivity.this
								.getString(R.string.REST_CALL_MATCH_DONE))
						&& intent
								.getStringExtra(
										TeamInfoActivity.this
												.getString(R.string.screenId))
								.equals(TeamInfoActivity.this.screenId
										.toString())) {
					// Parser to take the data from the JSON Payload
					String data = intent
							.getStringExtra(TeamInfoActivity.this
									.getString(R.string.jsonPayloadName));
					nextMatch = JSONParsers.parseMatchJSON(context, data);

					// populateNextMatchData goes on to the players, whose reply closes the spinner.
					if (nextMatch != null) {
						populateNextMatchData();
					} else {
						spinnerDialog.dismiss();
					}
				}

				if (intent.getAction().equals(
						TeamInfoActivity.this
								.getString(R.string.REST_CALL_PLAYERS_DONE))
						&& intent
								.getStringExtra(
										TeamInfoActivity.this
												.getString(R.string.screenId))
								.equals(TeamInfoActivity.this.screenId
										.toString())) {
					// Parser to take the data from the JSON Payload
					String data = intent
							.getStringExtra(TeamInfoActivity.this
									.getString(R.string.jsonPayloadName));
					// Players reply, the last step; a null result leaves the old list on screen.
					Collection<Player> result = JSONParsers.parsePlayersJSON(
							context, data);
					if (result != null) {
						players.clear();
						players.addAll(result);
						// Posted so the scroll to the top runs after this handler returns, once
						// the list has been refilled and notified.
						teamInfoScrollView.post(new Runnable() {
							@Override
							public void run() {
								teamInfoScrollView
										.fullScroll(ScrollView.FOCUS_UP);
							}
						});
						// One download task per player, given the row position so the adapter can
						// place each image in its row; an exception while starting them is
						// swallowed and ends the loop, so later rows get no task.
						try {
							int i = 0;
							for (Player p : players) {
								new PlayerImageDownloaderTask(adapter, i)
										.execute(p.getImageUrl());
								i++;
							}
						} catch (Exception e) {
						}
						adapter.notifyDataSetChanged();
					}
					// Closed whether or not parsing succeeded, ending the chain.
					spinnerDialog.dismiss();
				}

				// The failure actions only close the spinner and leave whatever is already shown.
				if (intent.getAction().equals(
						TeamInfoActivity.this
								.getString(R.string.REST_CALL_MATCH_FAILED))
						&& intent
								.getStringExtra(
										TeamInfoActivity.this
												.getString(R.string.screenId))
								.equals(TeamInfoActivity.this.screenId
										.toString())) {
					spinnerDialog.dismiss();
				}

				if (intent.getAction().equals(
						TeamInfoActivity.this
								.getString(R.string.REST_CALL_TEAM_FAILED))
						&& intent
								.getStringExtra(
										TeamInfoActivity.this
												.getString(R.string.screenId))
								.equals(TeamInfoActivity.this.screenId
										.toString())) {
					spinnerDialog.dismiss();
				}

			}
		};
		// The same receiver is registered five times, once per action, because each filter holds a
		// single action.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver,
						new IntentFilter(getString(R.string.REST_CALL_TEAM_DONE)));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver,
						new IntentFilter(getString(R.string.REST_CALL_MATCH_DONE)));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						receiver,
						new IntentFilter(
								getString(R.string.REST_CALL_PLAYERS_DONE)));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver,
						new IntentFilter(getString(R.string.REST_CALL_MATCH_FAILED)));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver,
						new IntentFilter(getString(R.string.REST_CALL_TEAM_FAILED)));
	}

	/**
	 * Runs on every resume, so coming back from a player's details restarts the whole request
	 * chain and reopens the spinner.
	 */
	@Override
	public void onResume() {
		spinnerDialog.show();
		WSDataManager.fetchTeam(teamId, true, this, screenId.toString());
		super.onResume();
	}

	@Override
	public void onPause() {
		// Closes the spinner and returns to the first flipper page, so a resumed screen always
		// starts on the team page.
		spinnerDialog.dismiss();

		if (flipper.getDisplayedChild() != 0) {
			flipper.setDisplayedChild(0);
		}
		super.onPause();
	}

	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * On the second flipper page, back returns to the first page instead of leaving the screen.
	 */
	public void onBackPressed() {
		if (this.flipper.getDisplayedChild() == 1) {
			flipper.setDisplayedChild(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * This reiterates through all the elements in the layout and links them
	 * programatically to the layout xml
	 * 
	 */
	private void linkViewsToResources() {
		// Any exception here is shown as a toast, and the views after the failing lookup stay
		// null.
		try {

			flipper = (ViewFlipper) findViewById(R.id.teamInfoFlipper);
			teamInfoLayout = (RelativeLayout) flipper
					.findViewById(R.id.teamInfoLayout);

			titleLayout = (RelativeLayout) findViewById(R.id.teamInfoTitleLayout);
			titleText = (TextView) titleLayout.findViewById(R.id.screenTitleText);
			optionsBtn = (Button) titleLayout.findViewById(R.id.screenOptionsBtn);
			optionsBtn.setOnClickListener(this);

			teamInfoScrollView = (ScrollView) teamInfoLayout
					.findViewById(R.id.teamInfoContentScrollView);
			teamNameTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoTeamNameText);
			playersList = (MyListView) teamInfoLayout
					.findViewById(R.id.teamInfoPlayersListView);
			teamMainFlagImg = (ImageView) teamInfoLayout
					.findViewById(R.id.teamInfoTeamFlagImg);
			teamShirt1Img = (ImageView) teamInfoLayout
					.findViewById(R.id.teamInfo1stShirtStyleImg);
			teamShirt2Img = (ImageView) teamInfoLayout
					.findViewById(R.id.teamInfo2ndShirtStyleImg);
			team1FlagImg = (TeamFlagView) teamInfoLayout
					.findViewById(R.id.teamInfoMatches1stTeamImage);
			team1FlagImg.setOnClickListener(this);
			team2FlagImg = (TeamFlagView) teamInfoLayout
					.findViewById(R.id.teamInfoMatches2ndTeamImage);
			team2FlagImg.setOnClickListener(this);
			teamCurrentPosTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoTeamPositionTxt);
			teamPointsTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoTeamPointsTxt);
			teamNextMatchTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoNextMatchTxt);

			yellowCardsTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoStatisticsYellowCardsText);

			redCardsTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoStatisticsRedCardsText);
			goalsTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoStatisticsGoalsText);
			scoredByTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoStatisiticsScoredByText);
			daysToGoTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoMatchesDaysToGoText);
			nextMatchDateTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoMatchesGameDateText);
			nextMatchHourTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoMatchesGameHourText);
			team1NameTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoMatches1stTeamName);
			team2NameTxt = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoMatches2ndTeamName);

			teamInfoFields[0] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoCurrentlyField);
			teamInfoFields[1] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoPointsField);
			teamInfoFields[2] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoNextField);
			teamInfoFields[3] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoStatisticsField);
			teamInfoFields[4] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoYellowCardsField);
			teamInfoFields[5] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoRedCardsField);
			teamInfoFields[6] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoGoalsField);
			teamInfoFields[7] = (TextView) teamInfoLayout
					.findViewById(R.id.teamInfoNextMatchField);

			teamInfoFieldNames = getResources().getStringArray(
					R.array.teamInfoFieldNamesArray);
			// Copies the caption strings into the eight labels in array order.
			for (int i = 0; i < 8; i++) {
				teamInfoFields[i].setText(teamInfoFieldNames[i]);
			}

			teamInfoPositionInGroup = getResources().getStringArray(
					R.array.teamInfoPositionInGroupArray);

			// AdMob ad requests
			adView = (AdView) findViewById(R.id.teamInfosAdLayout);
			adView.loadAd(new AdRequest());
		} catch (Exception e) {
			Toast.makeText(this, "EXCEPTION " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void populateViewWithData() {
		// Entry 6 of the shared screen titles array is this screen's title.
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[6]);
		this.teamNameTxt.setText(displayedTeam.getName());

		// Image names are built from the team name: "Costa Rica" gives "flag_costa_rica";
		// getIdentifier returns 0 when no drawable has that name.
		String mDrawableName = "flag_"
				+ displayedTeam.getName().toLowerCase().replace(" ", "_");
		int resID = getResources().getIdentifier(mDrawableName, "drawable",
				this.getPackageName());
		teamMainFlagImg.setImageResource(resID);

		// The same name gives "shirt_costa_rica_1" and, below, "shirt_costa_rica_2".
		mDrawableName = "shirt_"
				+ displayedTeam.getName().toLowerCase().replace(" ", "_") + "_1";
		resID = getResources().getIdentifier(mDrawableName, "drawable",
				this.getPackageName());
		teamShirt1Img.setImageResource(resID);

		mDrawableName = "shirt_"
				+ displayedTeam.getName().toLowerCase().replace(" ", "_") + "_2";
		resID = getResources().getIdentifier(mDrawableName, "drawable",
				this.getPackageName());
		teamShirt2Img.setImageResource(resID);

		// This local shadows the field; the field is set only by the match reply.
		Match nextMatch = displayedTeam.getNextMatch();
		Match lastMatch = displayedTeam.getLastMatch();

		// Prefers the next match, then the last one; with neither, the chain stops here and the
		// spinner closes without loading players.
		if (nextMatch != null) {
			WSDataManager.fetchMatch(nextMatch.getId(), true, true, this,
					screenId.toString());
		} else if (lastMatch != null) {
			WSDataManager.fetchMatch(lastMatch.getId(), true, true, this,
					screenId.toString());
		} else {
			spinnerDialog.dismiss();
		}

		Standing standing = displayedTeam.getStandings();
		if (standing != null) {
			int rank = standing.getRank();
			String rankTxt = "";

			// Ranks 1 to 4 use prefixes 0 to 3 followed by the upper-cased group, so rank 2 in
			// group "b" gives prefix 1 plus "B"; any other rank leaves the text empty.
			switch (rank) {
			case 1:
				rankTxt = teamInfoPositionInGroup[0]
						+ displayedTeam.getGroup().toUpperCase();
				break;
			case 2:
				rankTxt = teamInfoPositionInGroup[1]
						+ displayedTeam.getGroup().toUpperCase();
				break;
			case 3:
				rankTxt = teamInfoPositionInGroup[2]
						+ displayedTeam.getGroup().toUpperCase();
				break;
			case 4:
				rankTxt = teamInfoPositionInGroup[3]
						+ displayedTeam.getGroup().toUpperCase();
				break;
			default:
				break;
			}
			teamCurrentPosTxt.setText(rankTxt);
			this.teamPointsTxt.setText(String.valueOf(standing.getPoints()));

			// Goals are written only when a standing exists, while the card counts below are
			// always written.
			goalsTxt.setText("x " + displayedTeam.getStats().getGoals());
		}

		yellowCardsTxt.setText("x " + displayedTeam.getStats().getYellowCards());
		redCardsTxt.setText("x " + displayedTeam.getStats().getRedCards());

		scoredByTxt.setVisibility(View.GONE);

	}

	/**
	 * Fills the match panel from the match field, then requests the displayed team's players, the
	 * last step of the chain.
	 */
	private void populateNextMatchData() {
		Date startDate = nextMatch.getStartsAt();
		Team awayTeam = nextMatch.getAwayTeam();
		Team homeTeam = nextMatch.getHomeTeam();

		boolean htExists = false;
		boolean atExists = false;

		// A side with no team shows the to-be-decided text, and its flag view keeps whatever it
		// showed before.
		if (homeTeam != null) {
			htExists = true;
			team1NameTxt.setText(homeTeam.getName());
			String mDrawableName = "flag_"
					+ homeTeam.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName, "drawable",
					this.getPackageName());
			team1FlagImg.setTeamFlagResourceId(resID);
			team1FlagImg.setContext(this);
		} else {
			team1NameTxt.setText(getString(R.string.toBeDecidedString));
		}
		if (awayTeam != null) {
			atExists = true;
			team2NameTxt.setText(awayTeam.getName());
			String mDrawableName = "flag_"
					+ awayTeam.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName, "drawable",
					this.getPackageName());
			team2FlagImg.setTeamFlagResourceId(resID);
			team2FlagImg.setContext(this);
		} else {
			team2NameTxt.setText(getString(R.string.toBeDecidedString));
		}

		// With both sides known, a case-insensitive name match against the displayed team picks
		// the highlighted flag and the opponent, e.g. the displayed team at home against "Italy"
		// gives the day.month date followed by " vs Italy".
		if (htExists && atExists) {
			Format formatter = new SimpleDateFormat("dd.MM");
			if (homeTeam.getName().equalsIgnoreCase(displayedTeam.getName())) {
				teamNextMatchTxt.setText(formatter.format(nextMatch
						.getStartsAt()) + " vs " + awayTeam.getName());
				team1FlagImg.setBackgroundResource(R.drawable.d_selected_flag_overlay);
				team2FlagImg.setBackgroundResource(R.drawable.d_unselected_flag_overlay);
			} else {
				teamNextMatchTxt.setText(formatter.format(nextMatch
						.getStartsAt()) + " vs " + homeTeam.getName());
				team1FlagImg.setBackgroundResource(R.drawable.d_unselected_flag_overlay);
				team2FlagImg.setBackgroundResource(R.drawable.d_selected_flag_overlay);
			}
		} else {

			// Calendar days from today to the match's day: a match on 1 January seen on
			// 30 December gives 2, one on the 10th seen on the 15th gives -5.
			int days = daysFromToday(startDate);
			// With a side missing, a match today or later reads as to be decided and an earlier
			// one as a dash.
			if (days >= 0) {
				teamNextMatchTxt.setText(" "
						+ getString(R.string.toBeDecidedString));
			} else {
				teamNextMatchTxt.setText(" - ");
			}

		}
		// Math.abs drops the sign for display: -5 gives "5" with the days-ago text, and 0 gives
		// "0" with the days-to-go text.
		if (startDate != null) {
			int days = daysFromToday(startDate);
			if (days >= 0) {
				daysToGoTxt.setText(Math.abs(days) + " "
						+ getString(R.string.daysToGoString));
			} else {
				daysToGoTxt.setText(Math.abs(days) + " "
						+ getString(R.string.daysAgoString));
			}
			Format formatter = new SimpleDateFormat("MMM dd, yyyy");
			nextMatchDateTxt.setText(formatter.format(startDate));

			// "HH" is the 24-hour hour and "a" the AM/PM marker.
			Format formatter2 = new SimpleDateFormat("HH:mm a");

			nextMatchHourTxt.setText(formatter2.format(startDate));
		}

		// The spinner is shown again for the players request, and any exception from show is
		// ignored.
		try {
			spinnerDialog.show();
		} catch (Exception e) {
		}
		// Asks for the displayed team's players; their reply closes the spinner.
		WSDataManager.fetchPlayers(Integer.valueOf(0), displayedTeam.getId(), this,
				screenId.toString());
	}

	// Days are counted in the device's time zone, from midnight to midnight.
	private static int daysFromToday(Date date) {
		// Each instant is moved by the zone offset in effect at that instant, then divided by
		// 86400000 ms to get a local day number; the result is the difference of the two numbers.
		// A match at 23:00 seen at 01:00 on the next local day gives -1.
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		return (int) ((date.getTime() + zone.getOffset(date.getTime())) / 86400000L
				- (now + zone.getOffset(now)) / 86400000L);
	}

	/**
	 * The options button toggles the flipper between its two pages, sliding in from the right
	 * going forward and from the left going back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.screenOptionsBtn:
			if (flipper.getDisplayedChild() == 0) {
				flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				flipper.showNext();
			} else {
				flipper.setInAnimation(AnimationUtils.inFromLeftAnimation());
				flipper.setOutAnimation(AnimationUtils.outToRightAnimation());
				flipper.showPrevious();
			}
			break;

		// Highlights the home flag and loads the home side's players into the same list; with no
		// match or no home team, the spinner closes at once.
		case R.id.teamInfoMatches1stTeamImage:
			team1FlagImg.setBackgroundResource(R.drawable.d_selected_flag_overlay);
			team2FlagImg.setBackgroundResource(R.drawable.d_unselected_flag_overlay);
			spinnerDialog.show();
			if (nextMatch != null && nextMatch.getHomeTeam() != null) {
				WSDataManager.fetchPlayers(Integer.valueOf(0), nextMatch
						.getHomeTeam().getId(), this, screenId.toString());
			} else {
				spinnerDialog.dismiss();
			}
			break;

		// Highlights the away flag and loads the away side's players into the same list, with the
		// same fallback as the home flag.
		case R.id.teamInfoMatches2ndTeamImage:
			team1FlagImg.setBackgroundResource(R.drawable.d_unselected_flag_overlay);
			team2FlagImg.setBackgroundResource(R.drawable.d_selected_flag_overlay);
			spinnerDialog.show();
			if (nextMatch != null && nextMatch.getAwayTeam() != null) {
				WSDataManager.fetchPlayers(Integer.valueOf(0), nextMatch
						.getAwayTeam().getId(), this, screenId.toString());
			} else {
				spinnerDialog.dismiss();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Opens the details screen for the tapped row's player, passing its id under the player_id
	 * key.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PlayerDetailsActivity.class);
		intent.putExtra(this.getString(R.string.player_id),
				((Player) parent.getItemAtPosition(position)).getId());
		startActivity(intent);
	}

}
