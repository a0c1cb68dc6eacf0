/*
 * Lists the matches currently in the live state and refreshes them every minute while the screen
 * is visible, and again whenever the events WebSocket delivers a message. Each refresh registers
 * matchesReceiver and requests matches filtered by the second matchStates entry. That reply sets
 * numberOfMatches, clears the list and requests each match in detail. Each detail reply passes
 * through matchReceiver, which counts it in matchIndex and appends a LiveMatchLayout, dismissing
 * the spinner once all replies have arrived. Replies are filtered by a per-instance screenId, and
 * onPause unregisters both receivers and stops the timer that onResume starts.
 */
package com.soldatra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.common.SharedData;
import com.soldatra.customviews.LiveMatchLayout;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Match;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.WSDataManager;

import de.roderick.weberknecht.WebSocket;
import de.roderick.weberknecht.WebSocketConnection;
import de.roderick.weberknecht.WebSocketEventHandler;
import de.roderick.weberknecht.WebSocketException;
import de.roderick.weberknecht.WebSocketMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.UUID;

public class LiveMatchActivity extends Activity implements OnClickListener {
	ViewFlipper flipper;
	RelativeLayout titleLayout;
	TextView titleText;
	LinearLayout liveMatchesContentLayout;
	RelativeLayout liveMatchLayoutFromFlipper;
	Button optionsBtn;
    SpinnerDialog spinnerDialog;
    /**
     * Delay between polls in milliseconds; m_handlerTask reposts itself with it, so a poll runs
     * every minute until removeCallbacks stops it.
     */
    private static final int INTERVAL = 60000; //1min = 60.000ms
	Handler m_handler;
	Runnable m_handlerTask;
	ListView eventsList;
	UUID screenId;
	BroadcastReceiver matchesReceiver;
	BroadcastReceiver matchReceiver;
	/**
	 * numberOfMatches is set from the list reply and matchIndex counts detail replies; addLayout
	 * compares the two to know when the last reply is in.
	 */
	int numberOfMatches = 0;
	int matchIndex = 0;
	Boolean firstTime = true;
	String[] matchStates;
	AdView adView;
	
	WebSocket websocket;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    screenId = UUID.randomUUID();
	    
	    setContentView(R.layout.live_match_full_layout);
	    
	    linkViewsToResources();
	    
	    spinnerDialog = new SpinnerDialog(this);
	    
	    matchesReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            if(intent.getAction().equals(getString(R.string.REST_CALL_MATCHES_DONE))) {
		        	if(intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())) {
		        		// Unregistering on the first matching reply means each poll or socket
		        		// message handles one list reply; the next refresh registers the receiver
		        		// again before fetching.
		        		LocalBroadcastManager.getInstance(LiveMatchActivity.this).unregisterReceiver(matchesReceiver);
			            //Make use of the updated JSON data
		        		String data = intent.getStringExtra(getString(R.string.jsonPayloadName));
		        		
		        		Collection<Match> liveMatches = JSONParsers.parseMatchesJSON(LiveMatchActivity.this, data);
		        		
		        		try {
		        			LiveMatchLayout.layoutIndex = -1;
		        			matchIndex = 0;
		        			numberOfMatches = liveMatches.size();
		        			//If shouldExpandLiveEventsList is not set or its length is not the same as the new size, reset the list
		        			if(SharedData.getInstance().shouldExpandLiveEventsList == null || SharedData.getInstance().shouldExpandLiveEventsList.length != numberOfMatches) {
		        				SharedData.getInstance().shouldExpandLiveEventsList = new boolean[numberOfMatches];		    			
		        			}
		        		}
		        		catch(Exception e) {}
		        		// refreshContent runs before the detail requests, so the old layouts are
		        		// gone before new ones are appended; with zero matches it also shows the
		        		// empty message and stops polling.
		        		refreshContent();
		        		
		        		for(Match m : liveMatches) {		    			
			    			// One detail request per match; addLayout appends the layouts in the
			    			// order their replies arrive.
			    			WSDataManager.fetchMatch(m.getId(), true, true, LiveMatchActivity.this, screenId.toString());
		    			}
	            	}
	        	}
	        }
	    };
	    
	    matchReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            if(intent.getAction().equals(LiveMatchActivity.this.getString(R.string.REST_CALL_MATCH_DONE))) {
		        	if(intent.getStringExtra(LiveMatchActivity.this.getString(R.string.screenId)).equals(screenId.toString())) {
			            //Make use of the updated JSON data
		        		String data = intent.getStringExtra(LiveMatchActivity.this.getString(R.string.jsonPayloadName));
		        		// Counted before addLayout, so with 3 matches the third reply brings
		        		// matchIndex to 3 and addLayout dismisses the spinner.
		        		matchIndex++;
		        		
		        		addLayout(JSONParsers.parseMatchJSON(LiveMatchActivity.this, data));
	            	}
	        	}
	        }
	    };
	    
	    try {  
            URI url = new URI(this.getString(R.string.websocket_events));  
            websocket = new WebSocketConnection(url);  
            websocket.setEventHandler(new WebSocketEventHandler()
            {  
                public void onOpen()
                {  
                }  
  
                public void onMessage(WebSocketMessage message) 
                {  
                	// The dialog is touched only through runOnUiThread, since Android views must
                	// be changed on the UI thread; the registration and fetch below repeat what
                	// the timer task does.
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	try {
                        		spinnerDialog.show();
                        	}
                        	catch(Exception e) {}
                        }
                    });
                	
                	LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(matchesReceiver, new IntentFilter(LiveMatchActivity.this.getString(R.string.REST_CALL_MATCHES_DONE)));
        			WSDataManager.fetchMatches(0, matchStates[1], null, null, LiveMatchActivity.this, screenId.toString());
                }  
  
                public void onClose() 
                {  
                }  
            });  
            
            // connect blocks on the network, so it runs on its own thread rather than on the UI
            // thread where onCreate executes.
            new Thread(new Runnable() {
        	    public void run() {
        	        try {
			        	websocket.connect();  
	        		} catch (WebSocketException e) {e.printStackTrace();}
        	    }
        	}).start();
        } catch (WebSocketException wse) {  
            wse.printStackTrace();  
        } catch (URISyntaxException use) {  
            use.printStackTrace();  
        }
	    
	    // Define the code block to be executed
	    m_handler = new Handler();
		// The Handler is created in onCreate on the main thread, so this task runs there; it
		// registers matchesReceiver, requests the live list and reposts itself after INTERVAL.
		m_handlerTask = new Runnable()
		{
		   @Override 
		   public void run() { 
			   	runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	spinnerDialog.show();
	                }
	            });
			   	LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(matchesReceiver, new IntentFilter(LiveMatchActivity.this.getString(R.string.REST_CALL_MATCHES_DONE)));
				WSDataManager.fetchMatches(0, matchStates[1], null, null, LiveMatchActivity.this, screenId.toString()); 
				m_handler.postDelayed(m_handlerTask, INTERVAL);
		   }
		};
	}
	
	protected void refreshContent() {
		liveMatchesContentLayout.removeAllViews();
		
		// With no live matches no detail replies will come, so the spinner is dismissed here and a
		// centered message fills the list. Polling also stops until onResume starts it again,
		// though socket messages still trigger single refreshes.
		if(numberOfMatches == 0) {
		    spinnerDialog.dismiss();
		    TextView noLiveMatches = new TextView(this);
		    noLiveMatches.setText(this.getString(R.string.noLiveMatchesText));
		    noLiveMatches.setGravity(Gravity.CENTER);
		    noLiveMatches.setPadding(50, 50, 50, 50);
		    LayoutParams params = new LayoutParams(
				    LayoutParams.MATCH_PARENT,
				    LayoutParams.MATCH_PARENT);
		    liveMatchesContentLayout.addView(noLiveMatches, params);
		    m_handler.removeCallbacks(m_handlerTask);
		}		
	}
	
	private void addLayout(Match match) {
		liveMatchesContentLayout.addView(new LiveMatchLayout(LiveMatchActivity.this, match), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    
	    // Reaching the count from the list reply means the last detail layout is in, so the wait
	    // ends.
	    if(matchIndex >= numberOfMatches) {
		    spinnerDialog.dismiss();
	    }
	}
	
	public void onResume() {
		// matchReceiver stays registered for the whole resumed period, unlike matchesReceiver,
		// which each refresh registers anew.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(matchReceiver, new IntentFilter(this.getString(R.string.REST_CALL_MATCH_DONE)));
		spinnerDialog.show();
	    numberOfMatches = 0;
	    matchIndex = 0;
	    LiveMatchLayout.layoutIndex = 0;
	    // Running the task directly makes the first refresh immediate; after that it reposts
	    // itself every INTERVAL.
	    m_handlerTask.run();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Unregistering both receivers and removing the task stops the refresh work started by
		// onResume while the screen is hidden.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(matchesReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(matchReceiver);
		spinnerDialog.dismiss();
		if(flipper.getDisplayedChild() != 0) {
			flipper.setDisplayedChild(0);
		}
		m_handler.removeCallbacks(m_handlerTask);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The socket opened in onCreate closes with the screen, on its own thread like connect.
		new Thread(new Runnable() {
			public void run() {
				try {
					if(websocket != null)
						websocket.close();
				} catch (WebSocketException e) {e.printStackTrace();}
			}
		}).start();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back from the options view returns to the list rather than leaving the screen.
		if(flipper.getDisplayedChild() == 1)
			flipper.setDisplayedChild(0);
		else
			super.onBackPressed();
	}
	
	private void linkViewsToResources() {
		flipper = (ViewFlipper)findViewById(R.id.liveMatchFlipper);
		titleLayout = (RelativeLayout) findViewById(R.id.liveMatchTitleLayout);
		titleText = (TextView)findViewById(R.id.screenTitleText);
		titleText.setText(this.getResources().getStringArray(R.array.screenTitlesArray)[1]);
		optionsBtn = (Button)titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		
		// The content list lives inside the flipper's live match layout, so it is looked up
		// through that view.
		liveMatchLayoutFromFlipper = (RelativeLayout) flipper.findViewById(R.id.liveMatchLayout);
		liveMatchesContentLayout = (LinearLayout) liveMatchLayoutFromFlipper.findViewById(R.id.liveMatchesContentLayout);
		
		matchStates = this.getResources().getStringArray(R.array.matchStates);
		
		adView = (AdView) findViewById(R.id.liveMatchesAdLayout);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.screenOptionsBtn:
			// Toggles between the list at child 0 and the options view, with the slide direction
			// matching the move.
			if(flipper.getDisplayedChild() == 0) {
		        flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
		        flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				flipper.showNext();
			} else {
				flipper.setInAnimation(AnimationUtils.inFromLeftAnimation());
		        flipper.setOutAnimation(AnimationUtils.outToRightAnimation());
				flipper.showPrevious();
			} break;
		}
	}
}
