package com.soldatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.soldatra.sqlmanager.SQLDataManager;
import com.soldatra.wsmanager.WSDataManager;

import java.util.UUID;

/**
 * Splash screen. It starts the data fetches, then opens KnockoutActivity after at most
 * _splashTime.
 */
public class MainActivity extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 3000; // time to display the splash screen in ms
	UUID screenId;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        
        screenId = UUID.randomUUID();
        
        Boolean teamsFetched, matchesFetched, playersFetched;
        //Get shared preferences to check to see if teams, matches and players are already in the local SQL db.
        SharedPreferences prefs = getSharedPreferences("fetchStatus.prefs", Context.MODE_PRIVATE);
        SQLDataManager.getInstance(this);
        
        
        // Each flag defaults to false, so a first run fetches teams, matches and players.
        teamsFetched = prefs.getBoolean("teamsFetched", false);
        matchesFetched = prefs.getBoolean("matchesFetched", false);
        playersFetched = prefs.getBoolean("playersFetched", false);
        
        if(!teamsFetched) {
        	WSDataManager.fetchTeams(this, screenId.toString());
        }
        
        if(!matchesFetched) {
        	WSDataManager.fetchMatches(this, screenId.toString());
        }
        
        if(!playersFetched) {
            WSDataManager.fetchPlayers(this, screenId.toString());
        }
        
        //Always fetch standings
        WSDataManager.fetchStandings(0, null, this, screenId.toString());
        
        //Fetch the questions from the server, in all languages
        WSDataManager.fetchQuestions(1024, "nl", "easy", this, screenId.toString());
        WSDataManager.fetchQuestions(1024, "nl", "pro", this, screenId.toString());
        WSDataManager.fetchQuestions(1024, "en", "easy", this, screenId.toString());
        WSDataManager.fetchQuestions(1024, "en", "pro", this, screenId.toString());
        
        //Fetch news
        WSDataManager.fetchNews(0, this, screenId.toString());
        
        // thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Sleeps in 100 ms steps. waited only grows while _active, so 3000 ms takes 30
                    // steps.
                    while(_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                    // do nothing
                } finally {
                    // In finally, so KnockoutActivity is opened even if the sleep is interrupted.
                    finish();
                    startActivity(new Intent(MainActivity.this,
                            KnockoutActivity.class));
                }
            }
        };
        splashThread.start();
    }
}
