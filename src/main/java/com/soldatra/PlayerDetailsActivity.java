/*
 * Shows the details of one player, whose id arrives as an int extra in the starting intent. On
 * each resume it shows a spinner and asks WSDataManager for that player, tagged with this
 * instance's screenId. The receiver registered in onCreate accepts only the matching reply and
 * parses it into displayedPlayer. If parsing yields a player it fills the views through
 * populateView, and it dismisses the spinner either way. linkViewsToResources must run before any
 * of this, because populateView and onClick use the views it finds.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Player;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.ImageDownloaderTask;
import com.soldatra.wsmanager.WSDataManager;

import java.util.UUID;

public class PlayerDetailsActivity extends Activity implements View.OnClickListener{
	
	RelativeLayout titleLayout;
	ViewFlipper flipper;
	TextView titleText;
	Button optionsBtn;
	
	/**
	 * Read once in onCreate and reused by every fetch in onResume.
	 */
	private Integer playerId;
	
	LinearLayout playerDetailsImagesLayout;
	ImageView playerImage;
	TextView playerName;
	TextView playerTeam;
	TextView playerPosition;
	TextView playerAge;
	TextView playerAppearances;
	TextView playerPlayedInEuro2012;
	TextView playerHeight;
	TextView playerWeight;
	TextView playerFoot;
	TextView playerGoals;
	TextView playerYellowCards;
	TextView playerRedCards;
	TextView playerShirt;
	
	/**
	 * Eight label views, going by the ids bound in linkViewsToResources: 0 age, 1 position, 2
	 * appearances, 3 played, 4 height, 5 weight, 6 foot, 7 goals. Their texts come from
	 * playerDetailsFieldNamesArray in the same order.
	 */
	TextView[] playerDetailFields;
	
	String[] playerDetailsFieldNames;
	
	AdView adView;
	
	//UUID to identify this particular activity identity. This will go in the intent and be used to check if the intent is intended for the class instance currently in foreground.
	UUID screenId;
	
	Player displayedPlayer;
	
	SpinnerDialog spinnerDialog;

	/**
	 * The label array is created here so linkViewsToResources can fill its eight slots by index.
	 */
	public PlayerDetailsActivity(){
		playerDetailFields = new TextView[8];
	}
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver playerReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A fresh id for each instance, so the receiver ignores player replies requested by any
		// other instance of this screen.
		screenId = UUID.randomUUID();
		
		setContentView(R.layout.player_details_full_layout);
				
		//Instantiate this Dialog after the super call and setContentView()
		spinnerDialog = new SpinnerDialog(this);
		
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent, so a missing id becomes a request for
		// player 0.
		playerId = extras.getInt(getString(R.string.player_id));
		
		linkViewsToResources();
		
		//Create a broadcast receiver for successful players loading.
		playerReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(getString(R.string.REST_CALL_PLAYER_DONE))){
					//Only care if the players finished loading successfully is intended for this Activity. I.e., this is the Activity on screen (or the one to go foreground). Each activity has a unique ID.
					if(intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
						String jsonPayload = intent.getStringExtra(getString(R.string.jsonPayloadName));
						displayedPlayer = JSONParsers.parsePlayerJSON(PlayerDetailsActivity.this, jsonPayload);
						// When the parser returns null, the views keep whatever they showed
						// before. The spinner is still dismissed on the next line so it does not
						// stay up.
						if(displayedPlayer != null)
							populateView();
						spinnerDialog.dismiss();
					}
				}
			}
		};
		
		// Stays registered until onDestroy, so a reply that arrives while the screen is paused
		// still fills the views.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(playerReceiver, new IntentFilter(getString(R.string.REST_CALL_PLAYER_DONE)));
	}
	
	@Override
	public void onResume(){
		spinnerDialog.show();
        // The fetch runs on every resume, so the details are reloaded each time the screen comes
        // back.
        WSDataManager.fetchPlayer(playerId, this, screenId.toString());		
		super.onResume();
	}
	
	@Override
	public void onPause(){
		spinnerDialog.dismiss();
		// Coming back to the screen always starts on the details page.
		if(flipper.getDisplayedChild() != 0)
			flipper.setDisplayedChild(0);
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(playerReceiver);
		super.onDestroy();
	}
	
	public void onBackPressed(){
		// Back first leaves the second page and closes the screen only from the first.
		if(flipper.getDisplayedChild() == 1)
			flipper.setDisplayedChild(0);
		else
			super.onBackPressed();
	}
	
	protected void populateView(){
		// The photo loads in the background into playerImage while the text fields below are
		// filled at once.
		new ImageDownloaderTask(playerImage).execute(displayedPlayer.getImageUrl());
				
		playerAge.setText(String.valueOf(displayedPlayer.getAge()));
		playerName.setText(displayedPlayer.getFirstName() + " " + displayedPlayer.getLastName());
		Team playedIn = displayedPlayer.getTeam();
		
		if(playedIn != null){
			playerTeam.setText(playedIn.getName());
			// The drawable name is built from the team name, lowercased with spaces turned into
			// underscores. For example, a team named "North Side" looks up big_shirt_north_side.
			String mDrawableName = "big_shirt_" + playedIn.getName().toLowerCase().replace(" ", "_");
			// getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0)
			// then leaves the shirt view with no background.
			int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());
			playerShirt.setBackgroundResource(resID);
		}
		
		playerPosition.setText(displayedPlayer.getPosition());
		playerAppearances.setText(String.valueOf(displayedPlayer.getAppearances()));
		playerPlayedInEuro2012.setText(String.valueOf(displayedPlayer.getAppearances()));
		
		// For a coach, matched case-insensitively against coachType, the image row, labels 2 to 7
		// and the six matching values are hidden. INVISIBLE rather than GONE keeps their space, so
		// the remaining fields do not shift.
		if(displayedPlayer.getPosition().equalsIgnoreCase(getString(R.string.coachType))){
			playerDetailsImagesLayout.setVisibility(View.INVISIBLE);
			for(int i = 2; i < 8; i++) playerDetailFields[i].setVisibility(View.INVISIBLE);
			playerAppearances.setVisibility(View.INVISIBLE);
			playerPlayedInEuro2012.setVisibility(View.INVISIBLE);
			playerHeight.setVisibility(View.INVISIBLE);
			playerWeight.setVisibility(View.INVISIBLE);
			playerFoot.setVisibility(View.INVISIBLE);
			playerGoals.setVisibility(View.INVISIBLE);
		}
		
		// These values are written even for a coach; they are simply not visible.
		playerHeight.setText(displayedPlayer.getHeight());
		playerWeight.setText(displayedPlayer.getWeight());
		playerFoot.setText(displayedPlayer.getFoot());		
		
		playerGoals.setText(String.valueOf(displayedPlayer.getGoals()));
		
		// The number is drawn as text on top of the team shirt background set above.
		playerShirt.setText(String.valueOf(displayedPlayer.getShirtNumber()));
		
		playerYellowCards.setText(String.valueOf(displayedPlayer.getYellowCards()));
		playerRedCards.setText(String.valueOf(displayedPlayer.getRedCards()));		
	}
	
	private void linkViewsToResources(){
		flipper = (ViewFlipper)findViewById(R.id.playerDetailsFlipper);
		titleLayout = (RelativeLayout)findViewById(R.id.playerDetailsTitleLayout);
		titleText = (TextView)titleLayout.findViewById(R.id.screenTitleText);
		// The title comes from entry 7 of screenTitlesArray.
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[7]);
		optionsBtn = (Button)titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		
		RelativeLayout playerDetailsLayout = (RelativeLayout)flipper.findViewById(R.id.playerDetailsLayout);
		
		playerDetailsImagesLayout = (LinearLayout)playerDetailsLayout.findViewById(R.id.playerDetailsImagesLayout);
		
		playerImage = (ImageView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerImage);
		playerAge = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerAge);
		
		playerDetailFields[0] = (TextView)playerDetailsLayout.findViewById(R.id.playersDetailAgeField);
		
		playerName = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerName);
		playerTeam = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerTeam);
		playerPosition = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerPosition);
		
		playerDetailFields[1] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailPositionField);
		
		playerAppearances = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerAppearances);
		
		playerDetailFields[2] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailAppearancesField);
		
		playerPlayedInEuro2012 = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerPlayedInEuro2012);
		
		playerDetailFields[3] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailPlayedField);
		
		playerHeight = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerHeight);
		
		playerDetailFields[4] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailHeightField);
		
		playerWeight = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerWeight);
		
		playerDetailFields[5] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailWeightField);
		
		playerFoot = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerFoot);
		
		playerDetailFields[6] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailFootField);
		
		playerShirt = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsShirtNumberTxt);
		
		playerGoals = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerGoals);
		
		playerDetailFields[7] = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailGoalsField);		
		
		playerYellowCards = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerYellowCards);
		playerRedCards = (TextView)playerDetailsLayout.findViewById(R.id.playerDetailsPlayerRedCards);
		
		playerDetailsFieldNames = getResources().getStringArray(R.array.playerDetailsFieldNamesArray);
		
		// Label texts are set once here, so playerDetailsFieldNamesArray needs at least eight
		// entries.
		for(int i = 0; i < 8; i++) playerDetailFields[i].setText(playerDetailsFieldNames[i]);
		
		adView = (AdView)findViewById(R.id.playerDetailsAdLayout);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onClick(View v) {
		// The options button toggles between pages. From page 0 it slides forward; from any other
		// page it slides back with the mirrored animations.
		switch(v.getId()){
			case R.id.screenOptionsBtn:
				if (flipper.getDisplayedChild() == 0) {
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
		}
		
	}

}
