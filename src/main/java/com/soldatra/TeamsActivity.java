/*
 * Shows the teams of four groups, each with its name and flag, and a title-bar button that flips a
 * ViewFlipper to a second page. On every resume the screen shows a spinner, reloads the teams from
 * the local database one group name at a time, and fills the group layouts if at least 16 came
 * back. Otherwise it asks WSDataManager for the teams, tagging the request with this screen's
 * random id. The broadcast receiver registered in onCreate takes a reply only when its screen id
 * matches, replaces the team list and fills the layouts the same way. allTeamsList is the state
 * both paths share, and fillInFields is where a successful load dismisses the spinner.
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.customviews.TeamFlagView;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.sqlmanager.SQLDataManager;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class TeamsActivity extends Activity implements View.OnClickListener {
	
	ViewFlipper flipper;
	/**
	 * One layout per group, indexed by the position of the group's name in groupNames.
	 */
	LinearLayout [] groupLayout = new LinearLayout[4];
	/**
	 * Reused across groups: each entry holds the last view written for that team slot, so only the
	 * slot index (0 to 3) matters, not the group.
	 */
	TextView  [] teamNames = new TextView [4];
	TeamFlagView  [] teamFlags = new TeamFlagView [4];
	RelativeLayout titleLayout;
	TextView titleText;
	Button optionsBtn;
	AdView adView;
	/**
	 * Filled by both the database path and the broadcast path; each clears it before refilling, so
	 * teams are not counted twice.
	 */
	Collection<Team> allTeamsList = new ArrayList<Team>();
	SpinnerDialog spinnerDialog;
	String[] groupFullNames;
	String[] groupNames;
	/**
	 * Created per activity instance and sent with each web request, so replies carrying another
	 * instance's id are ignored and two live copies of this screen don't fill each other's views.
	 */
	UUID screenId;
	TextView groupNameTxt;

	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver teamsReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.teams_full_layout);
		
		screenId = UUID.randomUUID();
		
		spinnerDialog = new SpinnerDialog(this);
		
		groupFullNames = getResources().getStringArray(R.array.matchGroupsFullNamesArray);
		groupNames = getResources().getStringArray(R.array.groupNamesArray);
		linkViewsToResources();

		// Create and register the local broadcast receiver
		teamsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {		
				if (intent.getAction().equals(getString(R.string.REST_CALL_TEAMS_DONE))){
					// Replies addressed to another instance of this screen are dropped here.
					if (intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())) {
						// We parse its payload
						String data = intent.getStringExtra(getString(R.string.jsonPayloadName));
						Collection<Team> allTeams = JSONParsers.parseTeamsJSON(data);
		    			if (allTeams != null) {
		    				allTeamsList.clear();
		    				allTeamsList.addAll(allTeams);
		    				
		    				// And we set up the UI fields with the content
		    				fillInFields();
		    			} else {
		    				// When parsing gives null, the list keeps its previous content and
		    				// only the spinner is removed.
		    				spinnerDialog.dismiss();
		    			}
					}
				}
			}
		};
		// LocalBroadcastManager to register our Interest in intent messages sent by the WSDataManager
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(teamsReceiver, new IntentFilter(getString(R.string.REST_CALL_TEAMS_DONE)));
		
    }

	@Override
	public void onResume(){
		
		// Runs on every resume, so each return to the screen shows the spinner and reloads the
		// teams.
		initLayouts();		
		
		 super.onResume();
	}

	@Override
	public void onPause(){
		
		// Dismissed so a pending load doesn't leave the spinner over the next screen; the next
		// onResume shows it again.
		spinnerDialog.dismiss();
		// We also reset the flipper to the initial state
		if (flipper.getDisplayedChild() != 0)
			flipper.setDisplayedChild(0);
		
		super.onPause();
	}

	
	private void linkViewsToResources(){
		
		flipper = (ViewFlipper) findViewById(R.id.teamsFlipper);
		
		titleLayout = (RelativeLayout)findViewById(R.id.teamsTitleLayout);
		titleText = (TextView)titleLayout.findViewById(R.id.screenTitleText);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[5]);
		optionsBtn= (Button)titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);		
		
		groupLayout[0] = (LinearLayout)findViewById(R.id.group1Layout);
		groupLayout[1] = (LinearLayout)findViewById(R.id.group2Layout);
		groupLayout[2] = (LinearLayout)findViewById(R.id.group3Layout);
		groupLayout[3] = (LinearLayout)findViewById(R.id.group4Layout);
		
		adView = (AdView) this.findViewById(R.id.teamsAdLayout);
	    adView.loadAd(new AdRequest());
	    
	}
	
	private void initLayouts(){
		
		spinnerDialog.show();
		// Cleared so the four per-group fetches below build the list from scratch.
		allTeamsList.clear();

		// We fetch Groups info from the DB
		for (int i=0; i < 4; i++) {
			// A fetch that throws for one group is skipped and the other groups still add their
			// teams; the resulting shortfall sends the request to the web service.
			try {
				allTeamsList.addAll(SQLDataManager.getInstance(this).fetchTeams(groupNames[i]));

			} catch (Exception e) {
				// Ignored; incomplete data is requested from the REST service below
			}
		}
		
		// Fewer than 16 teams from the database, for example 12 when one group's fetch fails,
		// triggers the web request instead; its reply arrives later through the receiver.
		if (allTeamsList != null && allTeamsList.size() >= 16)
			// Set up the UI fields with the content
			fillInFields();
		else
			// We request the info from the REST service
	    	WSDataManager.fetchTeams(0, "", this, screenId.toString());
		
	}

	private void fillInFields(){
		
		try {
			// Next free team slot per group: a team fills slot teamIndex[g] of its group and
			// advances it, so a group's first team goes to slot 0 and its second to slot 1.
			int [] teamIndex = new int[4];
			
    		if (allTeamsList != null) {
    			for (Team team : allTeamsList) {
    				// We get the proper layout where to load group info
    				int groupIndex = getIndexOfGroup(team.getGroup());
    				// We fill in the group name
    				groupNameTxt = (TextView)groupLayout[groupIndex].findViewById(R.id.groupTeamsGroupNameText);
    				// Group labels sit two entries further on in the full-names array, so group
    				// index 0 shows entry 2.
    				groupNameTxt.setText(groupFullNames[groupIndex + 2]);
    				// We fill in the teams names and their flags
    				int teamNameId = this.getResources().getIdentifier("groupTeamsTeam" + (teamIndex[groupIndex]+ 1) + "Name", "id", getPackageName());
    				teamNames[teamIndex[groupIndex]] = (TextView)groupLayout[groupIndex].findViewById(teamNameId);
    				teamNames[teamIndex[groupIndex]].setText(team.getName());  
    				int teamFlagId = this.getResources().getIdentifier("groupTeamsTeam" + (teamIndex[groupIndex] + 1) + "Img", "id", getPackageName());
	    			teamFlags[teamIndex[groupIndex]] = (TeamFlagView)groupLayout[groupIndex].findViewById(teamFlagId);
	    			teamFlags[teamIndex[groupIndex]].setTeamId(team.getId());
	    			teamFlags[teamIndex[groupIndex]].setContext(this);
	    			// We map the flag name to a drawable res id that's already stored in the apk
	    			String flagName = "flag_" + team.getName().toLowerCase().replace(" ", "_");
	    			int flagResId = this.getResources().getIdentifier(flagName, "drawable", getPackageName()); 
	    			teamFlags[teamIndex[groupIndex]].setTeamFlagResourceId(flagResId);
	    			teamIndex[groupIndex]++;
    			}
    			
    			// Reached after all teams are placed; an exception anywhere in the loop skips it
    			// and shows the toast instead.
    			spinnerDialog.dismiss();

    		}

		} catch (Exception e) {                                             
			Toast.makeText(this, "Teams loading issues!", Toast.LENGTH_LONG).show();
		}		
		

	}

	private int getIndexOfGroup(String group) {
		// Linear search through groupNames; a group name not in the array maps to index 0, so its
		// teams land in the first group's layout.
		for (int i=0; i<groupNames.length; i++)
			if (groupNames[i].equals(group))
				return i; 
		
		return 0; 
	}
		
	@Override
	public void onClick(View v) {

		switch (v.getId()){
			
		case R.id.screenOptionsBtn:
			// The options button toggles between the flipper's first page and the next, with slide
			// directions that match the way it moves.
			if (flipper.getDisplayedChild() == 0) {
				flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				flipper.showNext();
			}
			else { 
				flipper.setInAnimation(AnimationUtils.inFromLeftAnimation());
				flipper.setOutAnimation(AnimationUtils.outToRightAnimation());
				flipper.showPrevious();
			}
			break;
			
		}
		
	}


	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(teamsReceiver);
		super.onDestroy();
	}
	
    @Override
    public void onBackPressed() {

        // Back on the second page returns to the first instead of leaving the screen.
        if (flipper.getDisplayedChild() == 1)
            flipper.setDisplayedChild(0);
        else
            super.onBackPressed();
    }

	
}
