/*
 * Runs one HTTP GET off the main thread, caches the parsed result in the local database and
 * reports the outcome through local broadcasts. The four string parameters are, in order, the URL,
 * the action to broadcast on success, the action to broadcast on failure and a screen id that is
 * echoed back in every broadcast. doInBackground fetches and stores the body and returns a
 * three-element list, which onPostExecute turns into the success broadcast on the main thread. On
 * a failure, doInBackground sends the failure broadcast itself and returns null, so onPostExecute
 * sends nothing.
 */
package com.soldatra.wsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.soldatra.R;
import com.soldatra.model.Match;
import com.soldatra.model.NewsItem;
import com.soldatra.model.Player;
import com.soldatra.model.Question;
import com.soldatra.model.Standing;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.sqlmanager.SQLDataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An AsyncTask can be executed only once, so WSDataManager builds a new instance for every
 * request.
 */
public class AsyncRESTCall extends AsyncTask<String, Void, Collection<String>> {
	
	private Context context = null;
	/**
	 * Holds the flags teamsFetched, matchesFetched, playersFetched and standingsFetched, read from
	 * the private file fetchStatus.prefs. Once a flag is set, the bulk parse-and-store for that
	 * list is skipped on later calls, including calls in later app runs.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefEditor = null;
	
	public AsyncRESTCall(Context theContext) {
		this.context = theContext;
		
		prefs = context.getSharedPreferences("fetchStatus.prefs", Context.MODE_PRIVATE);
		// One editor serves every flag write in doInBackground. Each write is followed by commit,
		// which saves synchronously on the background thread.
		prefEditor = prefs.edit();
	}
	
	protected Collection<String> doInBackground(String... params) {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		HttpGet getRequest = null;
		Intent intent = new Intent();
		ArrayList<String> jsonPayload = null;
		
		// Failure broadcasts carry the failed action and the screen id, with no payload.
		intent.setAction(params[2]);
		intent.putExtra(context.getString(R.string.screenId), params[3]);
		
		try {
			getRequest = new HttpGet(params[0]);
			
			response = client.execute(getRequest);
			
	        StatusLine statusLine = response.getStatusLine();
	        
	        // Only status 200 counts as success. Any other code, including other 2xx codes, takes
	        // the failure path below.
	        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            String jsonStr;
	            
	            // The whole body is buffered in memory, and toString() decodes it with the
	            // platform default charset.
	            response.getEntity().writeTo(out);
	            out.close();
	            jsonStr = out.toString();
	            
	        	/* Parse Team(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_TEAMS_DONE))) {
	        		// When the flag is already set, nothing is parsed or stored, but the raw JSON
	        		// is still returned below and broadcast. Receivers therefore get the new body
	        		// even though this list call does not rewrite the stored rows.
	        		if (!prefs.getBoolean("teamsFetched",false)) {
		        		Collection<Team> teams = JSONParsers.parseTeamsJSON(jsonStr);
		        		
		        		/* Store Team(s) in local database. */
		        		for (Team team : teams) {
		        			SQLDataManager.getInstance(context).insertUpdateTeam(team.getId(), team.getJsonData());
		        		}
		        		
		        		// The flag is set only after every team has been inserted. If parsing or
		        		// an insert throws first, the flag stays false and the next list call
		        		// tries again.
		        		prefEditor.putBoolean("teamsFetched", true);
		        		prefEditor.commit();
	        		}
	        	}
	        	
	        	/* Parse Team(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_TEAM_DONE))) {
	        		// Single-item results have no flag check, so they are written on every
	        		// successful call.
	        		Team team = JSONParsers.parseTeamJSON(jsonStr);
	        		
	        		SQLDataManager.getInstance(context).insertUpdateTeam(team.getId(), team.getJsonData());
	        	}
	        	
	        	/* Parse Match(es) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_MATCHES_DONE))) {
	        		if (!prefs.getBoolean("matchesFetched",false)) {
		        		Collection<Match> matches = JSONParsers.parseMatchesJSON(context, jsonStr);
		        		
		        		for (Match match : matches) {
		        			SQLDataManager.getInstance(context).insertUpdateMatch(match.getId(), match.getJsonData());
		        		}
		        		
		        		prefEditor.putBoolean("matchesFetched", true);
		        		prefEditor.commit();
	        		}
	        	}
	        	
	        	/* Parse Match(es) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_MATCH_DONE))) {
	        		Match match = JSONParsers.parseMatchJSON(context, jsonStr);
	        		
	        		SQLDataManager.getInstance(context).insertUpdateMatch(match.getId(), match.getJsonData());
	        	}
	        	
	        	/* Parse Player(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_PLAYERS_DONE))) {
	        		if (!prefs.getBoolean("playersFetched",false)) {
		        		Collection<Player> players = JSONParsers.parsePlayersJSON(context, jsonStr);
		        		
		        		for (Player player : players) {
		        			// Players and standings are stored with their team's id, so the parser
		        			// must give each of them a non-null team.
		        			SQLDataManager.getInstance(context).insertUpdatePlayer(player.getId(), player.getTeam().getId(), player.getJsonData());
		        		}
		        		
		        		prefEditor.putBoolean("playersFetched", true);
		        		prefEditor.commit();
	        		}
	        	}
	        	
	        	/* Parse Player(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_PLAYER_DONE))) {
	        		Player player = JSONParsers.parsePlayerJSON(context, jsonStr);
	        		
	        		SQLDataManager.getInstance(context).insertUpdatePlayer(player.getId(), player.getTeam().getId(), player.getJsonData());
	        	}
	        	
	        	/* Parse Standing(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_STANDINGS_DONE))) {
	        		if (!prefs.getBoolean("standingsFetched",false)) {
		        		Collection<Standing> standings = JSONParsers.parseStandingsJSON(jsonStr);
		        		
		        		for (Standing standing : standings) {
		        			SQLDataManager.getInstance(context).insertUpdateStanding(standing.getId(), standing.getTeam().getId(), standing.getJsonData());
		        		}
		        		
		        		prefEditor.putBoolean("standingsFetched", true);
		        		prefEditor.commit();
	        		}
	        	}
	        	
	        	/* Parse Standing(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_STANDING_DONE))) {
	        		Standing standing = JSONParsers.parseStandingJSON(jsonStr);
	        		
	        		SQLDataManager.getInstance(context).insertUpdateStanding(standing.getId(), standing.getTeam().getId(), standing.getJsonData());
	        	}
	        	
	        	/* Parse Question(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_QUESTIONS_DONE))) {
	        		// Questions and news have no fetched flag, so every successful list call
	        		// parses and writes all returned items.
	        		Collection<Question> questions = JSONParsers.parseQuestionsJSON(jsonStr);
	        		
	        		for (Question question : questions) {
	        			SQLDataManager.getInstance(context).insertUpdateQuestion(question.getId(), question.getLanguage(), question.getDifficulty(), question.getJsonData());
	        		}
	        	}
	        	
	        	/* Parse News(s) if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_NEWS_DONE))) {
	        		Collection<NewsItem> newsItems = JSONParsers.parseNewsJSON(context, jsonStr);
	        		
	        		for (NewsItem newsItem : newsItems) {
	        			SQLDataManager.getInstance(context).insertUpdateNewsItem(newsItem.getId(), newsItem.getJsonData());
	        		}
	        	}
	        	
	        	/* Parse News item if applicable. */
	        	if (params[1].equals(context.getString(R.string.REST_CALL_NEWS_ITEM_DONE))) {
	        		NewsItem newsItem = JSONParsers.parseNewsItemJSON(context, jsonStr);
	        		
	        		SQLDataManager.getInstance(context).insertUpdateNewsItem(newsItem.getId(), newsItem.getJsonData());
	        	}
	        	
	        	// Positions in the payload are fixed: 0 is the body, 1 is the success action and 2
	        	// is the screen id. onPostExecute reads them back by these indexes.
	        	jsonPayload = new ArrayList<String>();
	        	
	        	jsonPayload.add(0, jsonStr);
	        	jsonPayload.add(1, params[1]);
	        	jsonPayload.add(2, params[3]);
	        } else {
	        	try {
	            	// Releases the connection, if a body came, before signalling the non-OK status.
	            	// The thrown IOException lands in the outer catch, which broadcasts the failure.
	            	if (response.getEntity() != null)
	            		response.getEntity().getContent().close();
	            	throw new IOException(statusLine.getReasonPhrase());
	        	} catch (IllegalStateException ise) {
	        		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	        		jsonPayload = null;
	        	}
	        }
		} catch (ClientProtocolException e) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			jsonPayload = null;
		} catch (IOException e) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			jsonPayload = null;
		}
		
		// A null result here always means a failure broadcast has already been sent.
		return jsonPayload;
	}
	
	/**
	 * Runs on the main thread, so receivers get the success broadcast there. The casts rely on
	 * doInBackground returning either an ArrayList or null.
	 */
	protected void onPostExecute(Collection<String> result) {
		Intent intent = null;
		
		if (result != null) {
			intent = new Intent();
			// Receivers filter on the success action taken from params[1], and the screen id extra
			// tells them which screen asked for the data.
			intent.setAction(((ArrayList<String>) result).get(1));
			
			intent.putExtra(context.getString(R.string.jsonPayloadName), ((ArrayList<String>) result).get(0));
			intent.putExtra(context.getString(R.string.screenId), ((ArrayList<String>) result).get(2));
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		
	}

}
