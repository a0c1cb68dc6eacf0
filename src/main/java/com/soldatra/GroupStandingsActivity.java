/*
 * Shows the standings of one of four groups, one row per team, on the first page of a flipper
 * whose second page the options button opens. On each resume or group-tab click, updateContent
 * fills the rows from teams stored in the local database, then asks the web service for that
 * group's teams. The receiver takes the list reply, requests each team by id, and fills the row
 * matching each team's rank as those replies arrive. Every request carries a screen id picked at
 * creation, and replies with another id are ignored. The spinner shown by updateContent closes on
 * the list reply, on the fourth team reply or in onPause.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.customviews.TeamFlagView;
import com.soldatra.model.Standing;
import com.soldatra.model.Statistics;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.sqlmanager.SQLDataManager;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class GroupStandingsActivity extends Activity implements View.OnClickListener{

	/**
	 * Group tabs, indexed like groupLayoutsIds and groupNamesArray; the index of the clicked tab
	 * becomes currentlySelectedTab.
	 */
	LinearLayout[] groupLayouts = new LinearLayout[4];
	int[] groupLayoutsIds;
	/**
	 * Two entries, indexed by STATE_NOT_PRESSED (0) and STATE_PRESSED (1).
	 */
	int[] groupLayoutsBackgrounds;
	
	LinearLayout[] teamLayouts = new LinearLayout[4];
	/**
	 * Row ids in rank order: index r-1 holds the row for rank r.
	 */
	int[] teamsLayoutsIds;
	int[] teamLayoutBackgrounds;
	
	TextView[] groupNamesTextView = new TextView[4];
	String[] groupNamesArray;
	
	/**
	 * Column labels, filled in order from the first seven entries of matchStatisticsArray.
	 */
	TextView[] matchFactsTextView = new TextView[7];
	String[] matchStatisticsArray;
	
	Collection<Team> teamsFromDb = new ArrayList<Team>();
	Collection<Team> currentlyDisplayedTeams = new ArrayList<Team>();

	RelativeLayout titleLayout;
	TextView titleText;
	Button optionsBtn;
	
	private static final int STATE_NOT_PRESSED = 0;
	private static final int STATE_PRESSED = 1;

	ViewFlipper flipper;
	
	/**
	 * Index 0 to 3 into groupNamesArray; kept across pauses, so onResume reloads the group last
	 * chosen.
	 */
	private int currentlySelectedTab = 0;
	/**
	 * Reset to 0 by updateContent and raised after each team reply, whether or not its row was
	 * filled.
	 */
	int currentlyLoadedTeams = 0;
	
	/**
	 * A fresh random id per activity instance, so replies to another screen's requests fail the
	 * equality check in the receiver.
	 */
	UUID screenId;
	
	//web services manager
	WSDataManager manager;
	SpinnerDialog spinnerDialog;
	
	AdView adView;
	
	//team details
	TeamFlagView teamFlag;
	/**
	 * These fields are reassigned on every fill, so after a load they point at the views of the
	 * last row filled.
	 */
	TextView teamName;
	TextView teamPoints;
	TextView yellowCards;
	TextView redCards;
	TextView playedGames;
	TextView wonGames;
	TextView drawnGames;
	TextView lostGames;
	TextView goalsAgainst;
	TextView goalsFor;
	TextView goalsDiff;
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenId = UUID.randomUUID();
		
		setContentView(R.layout.group_standings_full_layout);
		
		spinnerDialog = new SpinnerDialog(this);
		
		// Must run before onResume, because updateContent reads groupNamesArray and the spinner,
		// flipper and row views set up here.
		linkViewsToResources();

		//new data has been received
		receiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent) {
				// Group list reply: parse the teams and request each one separately, passing this
				// screen's id so the replies come back here.
				if(intent.getAction().equals(getString(R.string.REST_CALL_TEAMS_DONE)) 
						&& intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
					spinnerDialog.dismiss();
					String data = intent.getStringExtra(getString(R.string.jsonPayloadName));
					Collection<Team> teams = JSONParsers.parseTeamsJSON(data);
					for(Team team : teams){
						WSDataManager.fetchTeam(team.getId(), true, GroupStandingsActivity.this, screenId.toString());
					}
				}
				// Single-team reply: fill the row for its rank, then count it.
				if(intent.getAction().equals(getString(R.string.REST_CALL_TEAM_DONE)) 
						&& intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
					String data = intent.getStringExtra(getString(R.string.jsonPayloadName));
					Team team = JSONParsers.parseTeamJSON(data);
					try{
					// Ranks are 1-based and map onto the four rows, so rank 1 fills
					// teamsLayoutsIds[0] and rank 4 fills teamsLayoutsIds[3]. A rank of 0 or 5
					// throws, and that team is not shown; nor is one with no standing or rank.
					if(team.getStandings()!= null && team.getStandings().getRank()!=null)
						fillResourcesFromLayout(teamsLayoutsIds[team.getStandings().getRank()-1], team);
					}
					catch(ArrayIndexOutOfBoundsException e){
						//rank outside the displayed rows
					}
					// Counting after the fill means fillResourcesFromLayout sees 0, 1, 2 for the
					// first three replies and 3 for the fourth, which is when it closes the
					// spinner.
					currentlyLoadedTeams++;
				}
			}
		};

		// One receiver serves both actions; the action checks inside onReceive tell the replies
		// apart.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(getString(R.string.REST_CALL_TEAMS_DONE)));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(getString(R.string.REST_CALL_TEAM_DONE)));
	}
	
	@Override
    public void onResume()
    {
        // Runs on every resume, including the first after onCreate, so each return to the screen
        // shows the spinner and calls the server again.
        updateContent(currentlySelectedTab);
        super.onResume();
    }
	
	@Override
    public void onPause()
    {
		// Closing the spinner and going back to the first page means the screen reopens on the
		// standings.
		spinnerDialog.dismiss();
		if(flipper.getDisplayedChild()!=0){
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
	
	@Override
	public void onBackPressed() {
		// Back from the second page returns to the standings instead of leaving the screen.
		if(flipper.getDisplayedChild()==1){
			flipper.setDisplayedChild(0);
		}
	    else{
	    	super.onBackPressed();
	    }
	}
	
	/**
	 * The database lookup uses currentlySelectedTab and the server call uses tabIndex; every
	 * caller here passes currentlySelectedTab, so both name the same group.
	 */
	private void updateContent(int tabIndex){
		spinnerDialog.show();
		// The count starts again for this load; database fills below see 0 and never close the
		// spinner themselves.
		currentlyLoadedTeams = 0;
		teamsFromDb = SQLDataManager.getInstance(this).fetchTeams(groupNamesArray[currentlySelectedTab]);
		//show the data already fetched
		if(teamsFromDb != null && teamsFromDb.size()>0){
			for(Team team : teamsFromDb){
				try{
					if(team.getStandings()!= null && team.getStandings().getRank()!=null)
						fillResourcesFromLayout(teamsLayoutsIds[team.getStandings().getRank()-1], team);
				}
				catch(ArrayIndexOutOfBoundsException e){
					//rank outside the displayed rows
				}
			}
		}
		//call server to check for updates (if there are new updates, the screen should refresh on receive)
		WSDataManager.fetchTeams(0, groupNamesArray[tabIndex], this, screenId.toString());
	}
	
	private void linkViewsToResources(){
		//group names in banners
		groupNamesTextView[0] = (TextView)findViewById(R.id.group1Name);
		groupNamesTextView[1] = (TextView)findViewById(R.id.group2Name);
		groupNamesTextView[2] = (TextView)findViewById(R.id.group3Name);
		groupNamesTextView[3] = (TextView)findViewById(R.id.group4Name);
		// Needs at least four names; the loop and updateContent index 0 to 3.
		groupNamesArray = getResources().getStringArray(R.array.groupNamesArray);
		for(int i=0; i<4; i++){
			groupNamesTextView[i].setText(groupNamesArray[i].toUpperCase());
		}
		
		//statistics labels
		matchFactsTextView[0] = (TextView)findViewById(R.id.pldTxtView);
		matchFactsTextView[1] = (TextView)findViewById(R.id.wTxtView);
		matchFactsTextView[2] = (TextView)findViewById(R.id.dTxtView);
		matchFactsTextView[3] = (TextView)findViewById(R.id.lTxtView);
		matchFactsTextView[4] = (TextView)findViewById(R.id.gfTxtView);
		matchFactsTextView[5] = (TextView)findViewById(R.id.gaTxtView);
		matchFactsTextView[6] = (TextView)findViewById(R.id.gdTxtView);
		matchStatisticsArray = getResources().getStringArray(R.array.matchStatisticsArray);
		for(int i=0; i<7; i++){
			matchFactsTextView[i].setText(matchStatisticsArray[i]);
		}
		
		flipper = (ViewFlipper)findViewById(R.id.groupStandingsFlipper);
		
		groupLayoutsIds = new int[]{R.id.group1Layout, R.id.group2Layout, R.id.group3Layout, R.id.group4Layout};
		// A tab's selection state picks one of these two backgrounds in onClick.
		groupLayoutsBackgrounds = new int[]{R.drawable.s_tab_item_bkg, R.drawable.s_tab_item_bkg_active};
		for(int i=0; i<4; i++){
			groupLayouts[i] = (LinearLayout)findViewById(groupLayoutsIds[i]);
			groupLayouts[i].setOnClickListener(this);
		}
		
		teamsLayoutsIds = new int[]{R.id.groupStandingsTeam1Layout, R.id.groupStandingsTeam2Layout, R.id.groupStandingsTeam3Layout, R.id.groupStandingsTeam4Layout};
		teamLayoutBackgrounds = new int[]{R.color.standings_even_background, R.color.standings_odd_background};
		for(int i=0; i<4; i++){
			teamLayouts[i] = (LinearLayout)findViewById(teamsLayoutsIds[i]);
			teamLayouts[i].setOnClickListener(this);
			// Alternates by row: rows 0 and 2 get the even colour, rows 1 and 3 the odd one.
			teamLayouts[i].setBackgroundResource(teamLayoutBackgrounds[i%2]);
		}
		
		titleLayout = (RelativeLayout)findViewById(R.id.groupStandingsTitleLayout);
		titleText = (TextView)titleLayout.findViewById(R.id.screenTitleText);
 		// Index 3 of the screen title list is this screen's title.
 		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[3]);
 		optionsBtn = (Button)titleLayout.findViewById(R.id.screenOptionsBtn);
 		optionsBtn.setOnClickListener(this);
 		
 		//google AdMob ads
 		adView = (AdView)findViewById(R.id.groupStandingsAdLayout);
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * Callers only pass teams whose standing and rank are non-null, and a row id taken from the
	 * rank.
	 */
	private void fillResourcesFromLayout(int layoutId, Team team){
		Standing standing = team.getStandings();
		Statistics stats = team.getStats();

		LinearLayout teamLayout = (LinearLayout)findViewById(layoutId);
		// onClick reads this tag to pass the team id on to TeamInfoActivity.
		teamLayout.setTag(R.string.flag_team_id, team.getId());

		teamName = (TextView)teamLayout.findViewById(R.id.teamStandingsTeamNameTxt);
		if(teamName!=null)
			teamName.setText(team.getName());
		teamPoints = (TextView)teamLayout.findViewById(R.id.teamStandingsTeamPointsTxt);
		teamPoints.setText(String.valueOf(standing.getPoints()) + (" ")+ getString(R.string.pointsTxt));
		yellowCards = (TextView)teamLayout.findViewById(R.id.teamStandingsYellowCardsTxt);
		yellowCards.setText(String.valueOf(stats.getYellowCards()));
		redCards = (TextView)teamLayout.findViewById(R.id.teamStandingsRedCardsTxt);
		redCards.setText(String.valueOf(stats.getRedCards()));
		
		playedGames = (TextView)teamLayout.findViewById(R.id.teamStandingsPlayedGamesTxt);
		playedGames.setText(String.valueOf(standing.getPlayed()));
		wonGames = (TextView)teamLayout.findViewById(R.id.teamStandingsWonGamesTxt);
		wonGames.setText(String.valueOf(standing.getWon()));
		drawnGames = (TextView)teamLayout.findViewById(R.id.teamStandingsDrawnGamesTxt);
		drawnGames.setText(String.valueOf(standing.getDrawn()));
		lostGames = (TextView)teamLayout.findViewById(R.id.teamStandingsLostGamesTxt);
		lostGames.setText(String.valueOf(standing.getLost()));

		goalsFor = (TextView)teamLayout.findViewById(R.id.teamStandingsGFText);
		goalsFor.setText(String.valueOf(standing.getGoalsFor()));
		goalsAgainst = (TextView)teamLayout.findViewById(R.id.teamStandingsGATxt);
		goalsAgainst.setText(String.valueOf(standing.getGoalsAgainst()));
		goalsDiff = (TextView)teamLayout.findViewById(R.id.teamStandingsGDTxt);
		// For example 5 scored and 2 conceded shows 3; 1 scored and 4 conceded shows -3.
		int difference = standing.getGoalsFor() - standing.getGoalsAgainst();
		goalsDiff.setText(String.valueOf(difference));

		//flag
        teamFlag = (TeamFlagView)teamLayout.findViewById(R.id.teamStandingsTeamFlagImg);
        // The drawable name comes from the team name, lower-cased with spaces as underscores:
        // "South Korea" gives "flag_south_korea". getIdentifier returns 0 when no drawable has
        // that name.
        String mDrawableName = "flag_"+team.getName().toLowerCase().replace(" ", "_");
        int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());
        teamFlag.setTeamFlagResourceId(resID);
        teamFlag.setTeamId(team.getId());
        teamFlag.setContext(this);
        
		// Only team replies reach 3 here; see the count in the receiver.
		if(currentlyLoadedTeams>=3){
			spinnerDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.groupStandingsTeam1Layout:
		case R.id.groupStandingsTeam2Layout:
		case R.id.groupStandingsTeam3Layout:
		case R.id.groupStandingsTeam4Layout: 
				Intent intent = new Intent(GroupStandingsActivity.this, TeamInfoActivity.class);
				// The extra is the team id stored on the row by fillResourcesFromLayout.
				intent.putExtra(this.getString(R.string.flag_team_id), (Integer)v.getTag(R.string.flag_team_id));
				startActivity(intent);
				break;
		case R.id.screenOptionsBtn:
			// Toggles between the two flipper pages, sliding left to the second page and right
			// back to the first.
			if(flipper.getDisplayedChild()==0){
				flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				flipper.showNext();
			}
			else{
				flipper.setInAnimation(AnimationUtils.inFromLeftAnimation());
				flipper.setOutAnimation(AnimationUtils.outToRightAnimation());
				flipper.showPrevious();
			}
			break;
		// Any other click is matched against the four tabs: the matching tab is marked pressed and
		// its group loaded, and every other tab is marked not pressed.
		default:for(int i=0; i<4; i++){
					if(v.getId() == groupLayoutsIds[i]){
						currentlySelectedTab = i;
						// The state tag mirrors the background chosen on the next line.
						groupLayouts[i].setTag(R.string.layout_state, STATE_PRESSED);
						groupLayouts[i].setBackgroundResource(groupLayoutsBackgrounds[STATE_PRESSED]);
						
						updateContent(currentlySelectedTab);
					}
					else{
						groupLayouts[i].setTag(R.string.layout_state, STATE_NOT_PRESSED);
						groupLayouts[i].setBackgroundResource(groupLayoutsBackgrounds[STATE_NOT_PRESSED]);
					}
				}
				break;
		}
	}
}
