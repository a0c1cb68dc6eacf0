/*
 * Shows upcoming matches sorted into six collapsible categories: quarterfinals, semifinals with
 * finals, and four groups. onResume shows a spinner and asks WSDataManager for all matches, tagged
 * with this instance's screenId. The receiver accepts only the matching reply, keeps the matches
 * whose state equals the first matchStates entry, and calls populateView. populateView rebuilds
 * each category's MatchLayout rows and count labels, then dismisses the spinner. The six view
 * arrays share one index order, and each toggle button hides or shows its category's content.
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
import com.soldatra.customviews.MatchLayout;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Match;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class NextMatchesActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds only the upcoming matches from the latest reply; it is cleared and refilled on every
	 * reply.
	 */
	Collection<Match> nextMatches=new ArrayList<Match>();
	UUID screenId;
	
	//UI
	ViewFlipper flipper;
	
	RelativeLayout titleLayout;
	TextView titleText;
	Button optionsBtn;
	AdView adView;
	
	/**
	 * These arrays share one index order, fixed in linkViewsToResources: 0 quarterfinals, 1
	 * finals, 2 to 5 groups one to four.
	 */
	TextView[] numberOfMatchesInCategory=new TextView[6];
	LinearLayout[] categoryMatchesContent;
	Button[] expand_btns=new Button[6];
	/**
	 * The first drawable is set when a category is expanded, the second when it is collapsed.
	 */
	private int[] expand_back={R.drawable.c1_minus_btn,R.drawable.c1_plus_btn};
	TextView[] groupNamesTxt=new TextView[6];
	
	/**
	 * All four are loaded from string-array resources. The first matchStates entry marks an
	 * upcoming match, and matchStages entries 0 to 3 are compared with each match's stage.
	 */
	String[] groupNames;
	String[] groupsFullNames;
	String[] matchStates;
	String[] matchStages;
	
	SpinnerDialog spinnerDialog;
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver matchReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenId=UUID.randomUUID();
		setContentView(R.layout.matches_full_layout);
		spinnerDialog=new SpinnerDialog(this);
		linkViewsToResources();
		
		matchReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The screenId match limits handling to replies for this instance; the spinner is
				// dismissed at the end of populateView rather than here.
				if(intent.getAction().equals(getString(R.string.REST_CALL_MATCHES_DONE)) && intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
				String payload=intent.getStringExtra(getString(R.string.jsonPayloadName));
				Collection<Match> allMatches= JSONParsers.parseMatchesJSON(NextMatchesActivity.this, payload);
				nextMatches.clear();
				//filter to collect only Upcoming matches
				for(Match m : allMatches){
					// Only matches whose state equals the first matchStates entry are kept; every
					// other state is dropped.
					if(m.getState().equals(matchStates[0])){
						nextMatches.add(m);
					}
				}
				populateView();
				}
				
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(matchReceiver, new IntentFilter(getString(R.string.REST_CALL_MATCHES_DONE)));
	}//onCreate
	@Override
	public void onResume(){
		spinnerDialog.show();
		
		WSDataManager.fetchMatches(this, screenId.toString());
		
		super.onResume();
	}//onResume
	
	/**
	 * Resets the flipper to its first page so the screen reopens on the match list.
	 */
	public void onPause(){
		spinnerDialog.dismiss();
		if(flipper.getDisplayedChild()!=0){
			flipper.setDisplayedChild(0);
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(matchReceiver);
		super.onDestroy();
	}
	
	public void onBackPressed(){
		
		// Back first returns from the second flipper page, which the options button can only open.
		if(flipper.getDisplayedChild()==1){
			flipper.setDisplayedChild(0);
		}
		else{
			super.onBackPressed();
		}
	}
	
	
	/**
	 * The counts are derived only from nextMatches, so the method can run again on each reply.
	 */
	private void populateView() {
		
		int[] matchesInCategory=new int[6];
		// Clearing the old rows keeps repeated replies from stacking duplicate MatchLayouts.
		for(LinearLayout group : categoryMatchesContent){
			group.removeAllViews();
		}
		
		for(Match m: nextMatches){
			// A group-stage match is placed only if it has a group; its category is the group's
			// index plus 2. For example, a match in groupNames[1] lands in category 3, the second
			// group layout. A group-stage match with a null group, or a match whose stage matches
			// none of the first four entries, is not placed.
			if(m.getStage().equals(matchStages[0]) && m.getGroup()!=null){ //group match
				int index=getIndexOfGroup(m.getGroup());
				matchesInCategory[index+2]++;
				categoryMatchesContent[index+2].addView(new MatchLayout(this, m));
			}
			else if(m.getStage().equals(matchStages[1])){//quarterfinal match
				matchesInCategory[0]++;
				categoryMatchesContent[0].addView(new MatchLayout(this, m));
			}
			else if(m.getStage().equals(matchStages[2]) || m.getStage().equals(matchStages[3])){//semi or final
				matchesInCategory[1]++;
				categoryMatchesContent[1].addView(new MatchLayout(this, m));
			}
	
		}//for
		
		for(int i=0;i<6;i++){
			// Each label reads the count followed by " matches", for example "3 matches", and an
			// empty category shows "0 matches".
			numberOfMatchesInCategory[i].setText(String.valueOf(matchesInCategory[i])+" matches");
		}
spinnerDialog.dismiss();
	}//populateView
	
	/**
	 * Performs a linear search by exact string match. An unknown name returns 0, which puts the
	 * match in category 2. A name must be among the first four entries of groupNames for index
	 * plus 2 to stay within the six categories.
	 */
	private int getIndexOfGroup(String group){
		for(int i=0;i<groupNames.length; i++){
			if(groupNames[i].equals(group)){
				return i;
			}
		}
		return 0;
	}
	
	private void linkViewsToResources() {
		flipper=(ViewFlipper) findViewById(R.id.matchesFlipper);
		

		titleLayout=(RelativeLayout) findViewById(R.id.matchesTitleLayout);
		titleText=(TextView) titleLayout.findViewById(R.id.screenTitleText);
		String[] titles=getResources().getStringArray(R.array.screenTitlesArray);
		titleText.setText(titles[4]);
		optionsBtn=(Button) titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		
		// The order of these assignments defines the category indices that populateView and
		// onClick rely on.
		categoryMatchesContent=new LinearLayout[6];
		categoryMatchesContent[0]=(LinearLayout) findViewById(R.id.matchesQuartersContentLayout);
		categoryMatchesContent[1]=(LinearLayout) findViewById(R.id.matchesFinalsContentLayout);
		categoryMatchesContent[2]=(LinearLayout) findViewById(R.id.matchesGroup1ContentLayout);
		categoryMatchesContent[3]=(LinearLayout) findViewById(R.id.matchesGroup2ContentLayout);
		categoryMatchesContent[4]=(LinearLayout) findViewById(R.id.matchesGroup3ContentLayout);
		categoryMatchesContent[5]=(LinearLayout) findViewById(R.id.matchesGroup4ContentLayout);

		groupNames=getResources().getStringArray(R.array.groupNamesArray);
		matchStates=getResources().getStringArray(R.array.matchStates);
		matchStages=getResources().getStringArray(R.array.matchStages);
		
		RelativeLayout matchesLayout=(RelativeLayout) flipper.findViewById(R.id.matchesLayout);
		numberOfMatchesInCategory[0]=(TextView)matchesLayout.findViewById(R.id.matchesQuartersNumberTxt);
		numberOfMatchesInCategory[1]=(TextView)matchesLayout.findViewById(R.id.matchesFinalsNumberTxt);
		numberOfMatchesInCategory[2]=(TextView)matchesLayout.findViewById(R.id.matchesGroup1NumberTxt);
		numberOfMatchesInCategory[3]=(TextView)matchesLayout.findViewById(R.id.matchesGroup2NumberTxt);
		numberOfMatchesInCategory[4]=(TextView)matchesLayout.findViewById(R.id.matchesGroup3NumberTxt);
		numberOfMatchesInCategory[5]=(TextView)matchesLayout.findViewById(R.id.matchesGroup4NumberTxt);
		
		expand_btns[0]=(Button)findViewById(R.id.matchesToggleQuartersBtn);
		expand_btns[1]=(Button)findViewById(R.id.matchesToggleFinalsBtn);
		expand_btns[2]=(Button)findViewById(R.id.matchesToggleGroup1Btn);
		expand_btns[3]=(Button)findViewById(R.id.matchesToggleGroup2Btn);
		expand_btns[4]=(Button)findViewById(R.id.matchesToggleGroup3Btn);
		expand_btns[5]=(Button)findViewById(R.id.matchesToggleGroup4Btn);
	
		// All six toggle buttons share this activity's onClick, which branches on the view id.
		for(int i=0;i<6;++i){
			expand_btns[i].setOnClickListener(this);
		}
	
		groupNamesTxt[0]=(TextView) findViewById(R.id.matchesQuartersTitle);
		groupNamesTxt[1]=(TextView) findViewById(R.id.matchesFinalsTitle);
		groupNamesTxt[2]=(TextView) findViewById(R.id.matchesGroup1Title);
		groupNamesTxt[3]=(TextView) findViewById(R.id.matchesGroup2Title);
		groupNamesTxt[4]=(TextView) findViewById(R.id.matchesGroup3Title);
		groupNamesTxt[5]=(TextView) findViewById(R.id.matchesGroup4Title);
		
		groupsFullNames=getResources().getStringArray(R.array.matchGroupsFullNamesArray);
		
		// The full-names resource array must hold at least six entries, one title per category.
		for(int i=0;i<6;++i){
			groupNamesTxt[i].setText(groupsFullNames[i]);
		}
		adView=(AdView) findViewById(R.id.matchesAdLayout);
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onClick(View v) {

		// Each toggle case sets VISIBLE content to GONE and shows the collapsed icon. Any other
		// visibility becomes VISIBLE with the expanded icon.
		switch(v.getId()){
		case R.id.matchesToggleQuartersBtn:
			if(categoryMatchesContent[0].getVisibility()==View.VISIBLE){
				categoryMatchesContent[0].setVisibility(View.GONE);
				expand_btns[0].setBackgroundResource(expand_back[1]);
			}
			else
				{
				categoryMatchesContent[0].setVisibility(View.VISIBLE);
				expand_btns[0].setBackgroundResource(expand_back[0]);
				}
			break;
		case R.id.matchesToggleFinalsBtn:
			if(categoryMatchesContent[1].getVisibility()==View.VISIBLE){
				categoryMatchesContent[1].setVisibility(View.GONE);
				expand_btns[1].setBackgroundResource(expand_back[1]);
			}
			else
				{
				categoryMatchesContent[1].setVisibility(View.VISIBLE);
				expand_btns[1].setBackgroundResource(expand_back[0]);
				}
			break;
		case R.id.matchesToggleGroup1Btn:
			if(categoryMatchesContent[2].getVisibility()==View.VISIBLE){
				categoryMatchesContent[2].setVisibility(View.GONE);
				expand_btns[2].setBackgroundResource(expand_back[1]);
			}
			else
				{
				categoryMatchesContent[2].setVisibility(View.VISIBLE);
				expand_btns[2].setBackgroundResource(expand_back[0]);
				}
			break;
		case R.id.matchesToggleGroup2Btn:
			if(categoryMatchesContent[3].getVisibility()==View.VISIBLE){
				categoryMatchesContent[3].setVisibility(View.GONE);
				expand_btns[3].setBackgroundResource(expand_back[1]);
			}
			else
				{
				categoryMatchesContent[3].setVisibility(View.VISIBLE);
				expand_btns[3].setBackgroundResource(expand_back[0]);
				}
			break;
		case R.id.matchesToggleGroup3Btn:
			if(categoryMatchesContent[4].getVisibility()==View.VISIBLE){
				categoryMatchesContent[4].setVisibility(View.GONE);
				expand_btns[4].setBackgroundResource(expand_back[1]);
			}
			else
				{
				categoryMatchesContent[4].setVisibility(View.VISIBLE);
				expand_btns[4].setBackgroundResource(expand_back[0]);
				}
			break;
		case R.id.matchesToggleGroup4Btn:
			if(categoryMatchesContent[5].getVisibility()==View.VISIBLE){
				categoryMatchesContent[5].setVisibility(View.GONE);
				expand_btns[5].setBackgroundResource(expand_back[1]);
			}
			else
				{
				categoryMatchesContent[5].setVisibility(View.VISIBLE);
				expand_btns[5].setBackgroundResource(expand_back[0]);
				}
			break;
		case R.id.screenOptionsBtn:
			// This button only moves forward to the second page; the back key or onPause brings
			// the flipper back to the first page.
			if(flipper.getDisplayedChild()==0){
				flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				flipper.showNext();
			}
			break;
		}
		
		
	}

}
