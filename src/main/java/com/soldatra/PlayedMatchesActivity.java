/*
 * Shows the played matches sorted into six collapsible sections on the first page of a
 * ViewFlipper. On each resume it shows a spinner and asks WSDataManager for matches in state
 * matchStates[3], tagging the request with this instance's screenId. The local broadcast receiver
 * registered in onCreate accepts only a reply that carries the same id. It parses the JSON into
 * playedMatches and calls populateView, which rebuilds every section and dismisses the spinner.
 * linkViewsToResources must run before the first fetch, because onResume, populateView and onClick
 * all read the arrays and views it fills.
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
import com.soldatra.customviews.PlayedMatchLayout;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Match;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class PlayedMatchesActivity extends Activity implements View.OnClickListener{
	
	Button optionsBtn;
	RelativeLayout titleLayout;
	ViewFlipper flipper;
	/**
	 * One counter label per section, indexed like categoryMatchesContent and expand_btns, so index
	 * i always refers to the same section in all three arrays.
	 */
	TextView[] numberOfMatchesInCategory;
	SpinnerDialog spinnerDialog;
	
	String[] matchStates;
	String[] matchStages;
	/**
	 * Going by the layout ids bound in linkViewsToResources, index 0 is the quarters section, 1
	 * the finals and 2 to 5 the four group sections. populateView empties and refills all six, and
	 * onClick toggles each one's visibility.
	 */
	LinearLayout[] categoryMatchesContent;
	
	String[] groupNames;	
	
	AdView adView;
	
	String[] groupsFullNames;
	TextView[] groupNamesTxt;
	
	TextView titleText;
	
	//UUID to identify this particular activity identity. This will go in the intent and be used to check if the intent is intended for the class instance currently in foreground.
	UUID screenId;
	
	/**
	 * Cleared and refilled on each accepted broadcast, so it holds only the result of the latest
	 * fetch.
	 */
	Collection<Match> playedMatches = new ArrayList<Match>();
	
	Button[] expand_btns = new Button[6];
	
	/**
	 * Index 0 is the background for an expanded section and index 1 for a collapsed one. onClick
	 * picks between them after flipping visibility.
	 */
	private int[] expand_back = {R.drawable.c1_minus_btn,R.drawable.c1_plus_btn};

	/**
	 * The two six-slot arrays are created here so linkViewsToResources can fill them by index. Six
	 * is the section count used throughout the class.
	 */
	public PlayedMatchesActivity(){
		groupNamesTxt = new TextView[6];
		numberOfMatchesInCategory = new TextView[6];
	}
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver matchesReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A fresh id for each instance, so the receiver ignores replies requested by any other
		// instance of this screen.
		screenId = UUID.randomUUID();
		
		setContentView(R.layout.matches_full_layout);
		
		//Instantiate this Dialog after the super call and setContentView()
		spinnerDialog = new SpinnerDialog(this);
		
		linkViewsToResources();
		
		//Create a broadcast receiver for successful matches loading.
		matchesReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(getString(R.string.REST_CALL_MATCHES_DONE))){
					//Only care if the matches finished loading successfully is intended for this Activity. I.e., this is the Activity on screen (or the one to go foreground). Each activity has a unique ID.
					if(intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
						String jsonPayload = intent.getStringExtra(getString(R.string.jsonPayloadName));
						Collection<Match> allMatches = JSONParsers.parseMatchesJSON(PlayedMatchesActivity.this, jsonPayload);

						//Clear the list first so that repeated broadcasts don't duplicate the data
						playedMatches.clear();
						playedMatches.addAll(allMatches);
						populateView();
					}
				}
			}
		};
		
		// Because it is registered in onCreate and removed only in onDestroy, a reply that arrives
		// while the screen is paused still rebuilds the sections.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(matchesReceiver, new IntentFilter(getString(R.string.REST_CALL_MATCHES_DONE)));
	}
	
	@Override
	public void onResume(){
		// The spinner stays up until populateView dismisses it or the screen pauses. Every resume
		// starts a new fetch, so coming back to the screen reloads the list.
		spinnerDialog.show();
		
		//Fetch all played matches
        WSDataManager.fetchMatches(0, matchStates[3], null, null, this, screenId.toString());		
		
		super.onResume();
	}
	
	@Override
	public void onPause(){
		spinnerDialog.dismiss();
		// Coming back to the screen always starts on the section page rather than the options
		// page.
		if(flipper.getDisplayedChild() != 0)
			flipper.setDisplayedChild(0);
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(matchesReceiver);
		super.onDestroy();
	}
	
	public void onBackPressed(){
		// Back first leaves the options page and closes the screen only from the section page.
		if(flipper.getDisplayedChild() == 1)
			flipper.setDisplayedChild(0);
		else
			super.onBackPressed();
	}
	
	private void populateView(){
		
		// Counts are gathered locally and written to the labels only at the end, so a section with
		// no matches shows "0 matches".
		int [] matchesInCategory = new int[6];
		
		// Emptying every container first keeps repeated broadcasts from stacking duplicate rows.
		for(LinearLayout lay : categoryMatchesContent){
			lay.removeAllViews();
		}
		
		for(Match m : playedMatches){
			// A group-stage match goes to section group index + 2. For example, a match whose
			// group equals groupNames[1] lands in section 3. Group-stage matches with a null group
			// are skipped, as are matches whose stage equals none of the four checked values.
			if(m.getStage().equals(matchStages[0]) && m.getGroup() != null){
				int group_nr = getIndexOfGroup(m.getGroup());
				matchesInCategory[group_nr + 2]++;
				categoryMatchesContent[group_nr + 2].addView(new PlayedMatchLayout(this, m));
			} 
			else if(m.getStage().equals(matchStages[1])){
				matchesInCategory[0]++;
				categoryMatchesContent[0].addView(new PlayedMatchLayout(this, m));
			}
			else if(m.getStage().equals(matchStages[2]) || m.getStage().equals(matchStages[3])){
				matchesInCategory[1]++;
				categoryMatchesContent[1].addView(new PlayedMatchLayout(this, m));
			}
		}
		
		// The label text is the count plus a fixed word: a count of 3 becomes "3 matches", and 1
		// becomes "1 matches".
		for(int i = 0; i < 6; i++) numberOfMatchesInCategory[i].setText(matchesInCategory[i] + " matches");
		
		// Ends the spinner shown in onResume once the sections are rebuilt.
		spinnerDialog.dismiss();
	}
	
	/**
	 * Linear search for a group name's position in groupNames. A name that is not found yields 0,
	 * so that match is counted in the first group section (index 2).
	 */
	private int getIndexOfGroup(String group){
		for(int i = 0; i < groupNames.length; i++){
			if(groupNames[i].equals(group)) return i;
		}
		return 0;
	}
	
	private void linkViewsToResources(){
		
		flipper = (ViewFlipper)findViewById(R.id.matchesFlipper);
		titleLayout = (RelativeLayout)findViewById(R.id.matchesTitleLayout);
		
		titleText = (TextView)titleLayout.findViewById(R.id.screenTitleText);
		// The title comes from entry 2 of screenTitlesArray.
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[2]);
		
		optionsBtn = (Button)titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		
		categoryMatchesContent = new LinearLayout[6];
		
		categoryMatchesContent[0] = (LinearLayout)findViewById(R.id.matchesQuartersContentLayout);
		categoryMatchesContent[1] = (LinearLayout)findViewById(R.id.matchesFinalsContentLayout);
		categoryMatchesContent[2] = (LinearLayout)findViewById(R.id.matchesGroup1ContentLayout);
		categoryMatchesContent[3] = (LinearLayout)findViewById(R.id.matchesGroup2ContentLayout);
		categoryMatchesContent[4] = (LinearLayout)findViewById(R.id.matchesGroup3ContentLayout);
		categoryMatchesContent[5] = (LinearLayout)findViewById(R.id.matchesGroup4ContentLayout);
		
		groupNames = getResources().getStringArray(R.array.groupNamesArray);
		
		matchStates = getResources().getStringArray(R.array.matchStates);
		matchStages = getResources().getStringArray(R.array.matchStages);
		
		
		// The counter labels are looked up inside matchesLayout, found within the flipper, rather
		// than from the whole window.
		RelativeLayout matchesLayout = (RelativeLayout)flipper.findViewById(R.id.matchesLayout);
						
		numberOfMatchesInCategory[0] = (TextView)matchesLayout.findViewById(R.id.matchesQuartersNumberTxt);
		numberOfMatchesInCategory[1] = (TextView)matchesLayout.findViewById(R.id.matchesFinalsNumberTxt);
		numberOfMatchesInCategory[2] = (TextView)matchesLayout.findViewById(R.id.matchesGroup1NumberTxt);
		numberOfMatchesInCategory[3] = (TextView)matchesLayout.findViewById(R.id.matchesGroup2NumberTxt);
		numberOfMatchesInCategory[4] = (TextView)matchesLayout.findViewById(R.id.matchesGroup3NumberTxt);
		numberOfMatchesInCategory[5] = (TextView)matchesLayout.findViewById(R.id.matchesGroup4NumberTxt);		
		
		expand_btns[0] = (Button) findViewById(R.id.matchesToggleQuartersBtn);
		expand_btns[1] = (Button) findViewById(R.id.matchesToggleFinalsBtn);
		expand_btns[2] = (Button) findViewById(R.id.matchesToggleGroup1Btn);
		expand_btns[3] = (Button) findViewById(R.id.matchesToggleGroup2Btn);
		expand_btns[4] = (Button) findViewById(R.id.matchesToggleGroup3Btn);
		expand_btns[5] = (Button) findViewById(R.id.matchesToggleGroup4Btn);
		
		// All six toggles share this activity's onClick with the options button, and it tells them
		// apart by view id.
		for(int i = 0; i < 6; i++) expand_btns[i].setOnClickListener(this);
		
		groupNamesTxt[0] = (TextView)findViewById(R.id.matchesQuartersTitle);
		groupNamesTxt[1] = (TextView)findViewById(R.id.matchesFinalsTitle);
		
		groupNamesTxt[2] = (TextView)findViewById(R.id.matchesGroup1Title);
		groupNamesTxt[3] = (TextView)findViewById(R.id.matchesGroup2Title);
		groupNamesTxt[4] = (TextView)findViewById(R.id.matchesGroup3Title);
		groupNamesTxt[5] = (TextView)findViewById(R.id.matchesGroup4Title);
		
		groupsFullNames = getResources().getStringArray(R.array.matchGroupsFullNamesArray);
		
		// Section titles are read from matchGroupsFullNamesArray in section order, so that array
		// needs at least six entries.
		for(int i = 0; i < 6; i++) groupNamesTxt[i].setText(groupsFullNames[i]);
		
		adView = (AdView)findViewById(R.id.matchesAdLayout);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onClick(View v) {
		// Each toggle case flips its section between VISIBLE and GONE. A section in any other
		// state counts as not visible and is therefore made VISIBLE.
		switch(v.getId()){
			case R.id.matchesToggleQuartersBtn:
				if (categoryMatchesContent[0].getVisibility() == View.VISIBLE) {
					categoryMatchesContent[0].setVisibility(View.GONE);
					expand_btns[0].setBackgroundResource(expand_back[1]);
				} else {
					categoryMatchesContent[0].setVisibility(View.VISIBLE);
					expand_btns[0].setBackgroundResource(expand_back[0]);	
				}
				break;
			case R.id.matchesToggleFinalsBtn:
				if (categoryMatchesContent[1].getVisibility() == View.VISIBLE) {
					categoryMatchesContent[1].setVisibility(View.GONE);
					expand_btns[1].setBackgroundResource(expand_back[1]);
				} else {
					categoryMatchesContent[1].setVisibility(View.VISIBLE);
					expand_btns[1].setBackgroundResource(expand_back[0]);	
				}
				break;
			case R.id.matchesToggleGroup1Btn:
				if (categoryMatchesContent[2].getVisibility() == View.VISIBLE) {
					categoryMatchesContent[2].setVisibility(View.GONE);
					expand_btns[2].setBackgroundResource(expand_back[1]);
				} else {
					categoryMatchesContent[2].setVisibility(View.VISIBLE);
					expand_btns[2].setBackgroundResource(expand_back[0]);	
				}
				break;
			case R.id.matchesToggleGroup2Btn:
				if (categoryMatchesContent[3].getVisibility() == View.VISIBLE) {
					categoryMatchesContent[3].setVisibility(View.GONE);
					expand_btns[3].setBackgroundResource(expand_back[1]);
				} else {
					categoryMatchesContent[3].setVisibility(View.VISIBLE);
					expand_btns[3].setBackgroundResource(expand_back[0]);	
				}
				break;
			case R.id.matchesToggleGroup3Btn:
				if (categoryMatchesContent[4].getVisibility() == View.VISIBLE) {
					categoryMatchesContent[4].setVisibility(View.GONE);
					expand_btns[4].setBackgroundResource(expand_back[1]);
				} else {
					categoryMatchesContent[4].setVisibility(View.VISIBLE);
					expand_btns[4].setBackgroundResource(expand_back[0]);	
				}
				break;
			case R.id.matchesToggleGroup4Btn:
				if (categoryMatchesContent[5].getVisibility() == View.VISIBLE) {
					categoryMatchesContent[5].setVisibility(View.GONE);
					expand_btns[5].setBackgroundResource(expand_back[1]);
				} else {
					categoryMatchesContent[5].setVisibility(View.VISIBLE);
					expand_btns[5].setBackgroundResource(expand_back[0]);	
				}
				break;
			case R.id.screenOptionsBtn:
				// Only moves forward from the first page; the way back is onBackPressed or
				// onPause.
				if (flipper.getDisplayedChild() == 0) {
					flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
					flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
					flipper.showNext();
				}
				break;
		}
		
	}

}
