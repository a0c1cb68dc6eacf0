/*
 * Shows the knockout bracket. Each time the screen resumes, it shows a spinner and asks
 * WSDataManager for all matches, tagging the request with a per-instance screenId. The broadcast
 * receiver accepts only replies carrying that id. It keeps every match whose stage differs from
 * the first matchStages entry, and populateKnockoutStage sorts those matches into the quarter,
 * semifinal and final layouts before dismissing the spinner. A ViewFlipper holds the bracket as
 * child 0 and an options view as child 1; the title button opens the options view, and Back or
 * pausing returns to the bracket.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.KnockoutMatchLayout;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Match;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class KnockoutActivity extends Activity implements OnClickListener {
	LinearLayout quartersLayout;
	LinearLayout semifinalsLayout;
	LinearLayout finalsLayout;
	String[] matchStages;
	Collection<Match> knockoutMatches = new ArrayList<Match>();
	ViewFlipper flipper;
	RelativeLayout titleLayout;
	TextView titleText;
	Button optionsBtn;
	SpinnerDialog spinnerDialog;
	UUID screenId;
	AdView adView;
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver receiver;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // A fresh random id per instance lets the receiver tell its own replies apart from those
	    // requested by other screens, which use the same broadcast action.
	    screenId = UUID.randomUUID();
	    
	    setContentView(R.layout.knockout_full_layout);
	    
	    spinnerDialog = new SpinnerDialog(this);
	    
	    linkViewsToResources();
	    
	    receiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            if(intent.getAction().equals(getString(R.string.REST_CALL_MATCHES_DONE))) {
		        	if(intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())) {
			            //Make use of the updated JSON data
		        		String data = intent.getStringExtra(getString(R.string.jsonPayloadName));
		        		
		        		Collection<Match> allMatches = JSONParsers.parseMatchesJSON(KnockoutActivity.this, data);
		        		
		        		// Clearing before refilling makes each reply replace the bracket rather
		        		// than append duplicates of matches already held.
		        		knockoutMatches.clear();
		        		for(Match m : allMatches) {
		        			// Matches whose stage equals the first matchStages entry stay out of
		        			// the bracket; every other match is kept for populateKnockoutStage to
		        			// place.
		        			if(!m.getStage().equals(matchStages[0])) {
		        				knockoutMatches.add(m);
		        			}
		        		}
		        		populateKnockoutStage();
		        		return;
	            	}
	        	}
	        }
	    };
	    // Register to receive messages.
	    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(getString(R.string.REST_CALL_MATCHES_DONE)));
	}
	
	protected void populateKnockoutStage() {
		// Views are removed first because this runs on every reply and rebuilds all three columns
		// from knockoutMatches.
		quartersLayout.removeAllViews();
		semifinalsLayout.removeAllViews();
		finalsLayout.removeAllViews();
		
		try {
			for(Match m : knockoutMatches) {
				// Stages are matched against matchStages entries 1, 2 and 3 for quarters,
				// semifinals and final, and a match with any other stage is skipped. Semifinal
				// rows get 35 px vertical margins against 10 px for quarters, and the final is
				// added without margins.
				if(m.getStage().equals(matchStages[1])) {
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
			        params.setMargins(0, 10, 0, 10);
			        quartersLayout.addView(new KnockoutMatchLayout(this, m), params);
				} else if(m.getStage().equals(matchStages[2])) {
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
			        params.setMargins(0, 35, 0, 35);
			        semifinalsLayout.addView(new KnockoutMatchLayout(this, m), params);
				} else if(m.getStage().equals(matchStages[3])) {
					finalsLayout.addView(new KnockoutMatchLayout(this, m));
				}				
			}
		} catch (Exception e) {
			// A failure while building rows is printed and ends the loop, leaving the rows already
			// added; the spinner is still dismissed below.
			System.out.println(e);
		}
	    
	    spinnerDialog.dismiss();
	}
	
	public void onResume() {
		spinnerDialog.show();
		// The reply comes back as a broadcast handled by the receiver set up in onCreate, which
		// then rebuilds the bracket.
		WSDataManager.fetchMatches(KnockoutActivity.this, screenId.toString());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		spinnerDialog.dismiss();
		// Leaving the screen resets the flipper to the bracket so the screen reopens there.
		if(flipper.getDisplayedChild() != 0) {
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
		// Back on the options view returns to the bracket instead of closing the activity.
		if(flipper.getDisplayedChild() == 1) {
			flipper.setDisplayedChild(0);
		} else {
			super.onBackPressed();
		}
	}
	
	private void linkViewsToResources() {
		quartersLayout = (LinearLayout) findViewById(R.id.quarterMatchesLayout);
		semifinalsLayout = (LinearLayout) findViewById(R.id.semifinalsMatchesLayout);
		finalsLayout = (LinearLayout) findViewById(R.id.finalMatchLayout);
		// Read in onCreate before the receiver is registered, because the receiver and
		// populateKnockoutStage both index this array.
		matchStages = this.getResources().getStringArray(R.array.matchStages);
		
		flipper = (ViewFlipper) findViewById(R.id.knockoutFlipper);
		
		titleLayout = (RelativeLayout) findViewById(R.id.knockoutTitleLayout);
		titleText = (TextView)titleLayout.findViewById(R.id.screenTitleText);
		titleText.setText(this.getResources().getStringArray(R.array.screenTitlesArray)[14]);
		optionsBtn = (Button)titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		
		adView = (AdView) findViewById(R.id.knockoutAdLayout);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.screenOptionsBtn:
			flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
		    flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
		    // Always switches to child 1, the options view; Back or onPause brings child 0 back.
		    flipper.setDisplayedChild(1);
		    break;
		}
	}
}
