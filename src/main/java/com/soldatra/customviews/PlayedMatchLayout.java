/*
 * Shows one match: team flags and names, half-time and full-time results, the current score, and
 * an events list toggled by a button. The Match constructor first runs this(ctxt), whose initView
 * inflates the views and registers the broadcast receiver. It then calls linkResources, which
 * needs those views. Opening the list either uses events already on the match or asks
 * WSDataManager for the match, tagged with this layout's random id. Only the receiver holding that
 * id parses the reply, fills the list and dismisses the spinner. The receiver is unregistered when
 * the view is detached.
 */
package com.soldatra.customviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.R;
import com.soldatra.adapters.EventsListAdapter;
import com.soldatra.model.Event;
import com.soldatra.model.Match;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A layout offering a richer way of presenting match information
 *
 */
public class PlayedMatchLayout extends LinearLayout {

	private LayoutInflater inflater;
	
	/*
	 * UI elements of this layout
	 */
	LinearLayout listLayout;
	Button refreshEventsBtn;
	ListView matchEventsList;
	TextView team1Name;
	TeamFlagView team1Flag;
	TextView partialResultsTxt;
	TextView team2Name;
	TeamFlagView team2Flag;
	TextView currentMinuteTxt;
	TextView currentScoreTxt;
	
	/*
	 * Used to handle the match data broadcasts
	 */
	BroadcastReceiver matchReceiver; 

	/**
	 * Starts at -1, so the first layout built through the context-only constructor (the Match
	 * constructor goes through it too) makes it 0; it is shared by all instances.
	 */
	public static int layoutIndex = -1;
	/**
	 * All layouts receive every match-done broadcast; this per-instance id, sent with the request,
	 * lets only the requester act on the reply.
	 */
	UUID playedLayoutId;
	
	/*
	 * Used to show the user that a process is running in the background
	 */
	SpinnerDialog spinnerDialog;
	
	/*
	 * Match displayed in this layout
	 */
	Match displayedMatch;

	ArrayList<Event> matchEvents = new ArrayList<Event>();
	EventsListAdapter adapter;
	
	
	private Context context;
	/**
	 * Index 0 is the button background while the list is hidden, 1 while it is shown.
	 */
	int [] event_back = {R.drawable.c2_event_btn,R.drawable.c2_event_btn_active};
	
	/**
	 * Creates a new instance of the PlayedMatchLayout
	 * 
	 * @param ctxt current application context
	 */
	public PlayedMatchLayout(Context ctxt) {
		super(ctxt);
		context = ctxt;
		layoutIndex++;
		initView();
	}
	
	public PlayedMatchLayout(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		context = ctxt;
		initView();
	}
	
	public PlayedMatchLayout(Context ctxt, Match match){
		this(ctxt);
		context = ctxt;
		displayedMatch = match;
		linkResources();
	}
	
	private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View layout = inflater.inflate(R.layout.live_match, this);
		
		playedLayoutId = UUID.randomUUID();
		spinnerDialog = new SpinnerDialog(context);
		
		matchEventsList = (ListView) layout.findViewById(R.id.liveMatchFactsList);
		adapter = new EventsListAdapter(context, matchEvents);
		matchEventsList.setAdapter(adapter);
		
		refreshEventsBtn = (Button) layout.findViewById(R.id.liveMatchEventsBtn);		
		// inflate with this as root returns this, so searching this or layout finds the same
		// views.
		listLayout = (LinearLayout) findViewById(R.id.liveMatchListLayout);		
		
		refreshEventsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {			
					// The first tap loads and shows the list; the next tap hides it without
					// clearing the events.
					if (! listLayout.isShown()){
						populateList();
						listLayout.setVisibility(View.VISIBLE);
						v.setBackgroundResource(event_back[1]);
					} else {
						listLayout.setVisibility(View.GONE);
						v.setBackgroundResource(event_back[0]);
					}					
				} catch (Exception e) {
				}
			}
		});
				
		team1Flag = (TeamFlagView) layout.findViewById(R.id.liveMatch1stTeamImage);
		team2Flag = (TeamFlagView) layout.findViewById(R.id.liveMatch2ndTeamImage);
		team1Name = (TextView) layout.findViewById(R.id.liveMatch1stTeamName);
		team2Name = (TextView) layout.findViewById(R.id.liveMatch2ndTeamName);
		partialResultsTxt = (TextView)layout.findViewById(R.id.liveMatchPartialResultsTxt);
		currentMinuteTxt = (TextView)layout.findViewById(R.id.liveMatchMinText);
		currentScoreTxt = (TextView)layout.findViewById(R.id.liveMatchCurrentScoreText);
	
		matchReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ( ! intent.getAction().equals(context.getString(R.string.REST_CALL_MATCH_DONE))){
					return;
				}
				
				String senderId = intent.getStringExtra(context.getString(R.string.screenId));
				
				if ( senderId.equals(playedLayoutId.toString())){
					String data = intent.getStringExtra(context.getString(R.string.jsonPayloadName));
					// The parsed match replaces displayedMatch, so reopening the list finds its
					// events and skips the network call.
					displayedMatch = JSONParsers.parseMatchJSON(context, data);
					
					if (displayedMatch.getEvents() != null){
						// Appends to the list that populateList already cleared.
						matchEvents.addAll(displayedMatch.getEvents());
						adapter.notifyDataSetChanged();
					}
					
					// Dismissed even when the reply carried no events, so the spinner does not
					// stay up.
					spinnerDialog.dismiss();
				}
			}
		};
		
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this process
		// arrive.
		LocalBroadcastManager.getInstance(context).registerReceiver(matchReceiver,
		        new IntentFilter(context.getString(R.string.REST_CALL_MATCH_DONE)));
		
	}
	
	private void populateList(){
		spinnerDialog.show();
		
		// drop the events of a previous opening so they are not shown twice
		matchEvents.clear();
		if (displayedMatch.getEvents() != null){			
			matchEvents.addAll(displayedMatch.getEvents());
			adapter.notifyDataSetChanged();
			spinnerDialog.dismiss();
		} else {
			// The reply comes back asynchronously through matchReceiver, which closes the spinner
			// shown above.
			WSDataManager.fetchMatch(displayedMatch.getId(), true, false, context, playedLayoutId.toString());
		}
	}	

	/**
	 * Link the UI elements with the information of the displayed match
	 */
	private void linkResources(){
		Team homeTeam = displayedMatch.getHomeTeam();
		Team awayTeam = displayedMatch.getAwayTeam();

		if (homeTeam != null){
			team1Flag.setTeamId(homeTeam.getId());
			team1Flag.setContext(context);
			
			// Example: team "South Korea" gives "flag_south_korea"; getIdentifier returns 0 when
			// no drawable has that name.
			String mDrawableName = "flag_" + homeTeam.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());					
			team1Flag.setTeamFlagResourceId(resID);
		    team1Name.setText(homeTeam.getName());
		}
		if (awayTeam != null){
			team2Flag.setTeamId(awayTeam.getId());
			team2Flag.setContext(context);			
			
			String mDrawableName = "flag_" + awayTeam.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());					
			team2Flag.setTeamFlagResourceId(resID);

			team2Name.setText(awayTeam.getName());		    
		}
		
		// Example: half-time "1-0" and full-time "2-1" read "(1-0) : (2-1)".
		partialResultsTxt.setText("(" + displayedMatch.getHalfTimeResult() + ") : (" + displayedMatch.getFullTimeResult() + ")");
		currentScoreTxt.setText(displayedMatch.getCurrentResult());
		String minuteLabel = "min: " + displayedMatch.getMinute();
		
		if (displayedMatch.getMinuteExtra() != null && ! displayedMatch.getMinuteExtra().equals("")){
			minuteLabel += " + " + displayedMatch.getMinuteExtra();
		}
		// The minute row stays hidden in this layout, whatever the minute values are.
		currentMinuteTxt.setVisibility(View.GONE);
		
	}
	
	/**
	 * The receiver registered in initView goes when the layout leaves the screen: its list is
	 * rebuilt with new layouts on every reply, and the screen's end takes the rest.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Unregistering before super runs means no later broadcast can reach views that are off
		// screen.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(matchReceiver);
		super.onDetachedFromWindow();
	}
	
	public Button getOptionsBtn(){
		return refreshEventsBtn;
	}
	
	public LinearLayout getListLayout(){
		return listLayout;
	}

	
}
