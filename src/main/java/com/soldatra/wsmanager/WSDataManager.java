/*
 * Builds request URLs for teams, matches, players, standings, stadiums, questions and news from
 * string-resource templates, and starts one AsyncRESTCall per request. The public methods turn
 * their optional filters into a query string and pass it to a private *REST helper. That helper
 * fills the $url$, $id$ and $params$ placeholders of the resource's template, then starts the task
 * with the URL, the resource's done and failed actions, and the caller's screen id. None of the
 * methods return data: results arrive only as local broadcasts, so a caller needs a receiver
 * registered for those actions to see them.
 */
package com.soldatra.wsmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.soldatra.R;

/**
 * Holds no state, and every method is static. Each call creates a fresh task, so repeated calls
 * send repeated requests.
 */
public class WSDataManager {
	
	/**
	 * ==========================================
	 * Team specific data fetching methods
	 * ==========================================
	 */
	
	private static void fetchTeamsREST(String uriParameters, Context context, String screenId) {
    	// The template comes from resources. $url$ is replaced by the base address in ws_req_url
    	// and $params$ by the query string, and only the first occurrence of each placeholder is
    	// filled.
    	String getTeamsUrl = context.getString(R.string.ws_req_teams);
    	// replaceFirst reads its second argument as a replacement pattern, so the base URL and the
    	// query string must not contain '$' or '\', which it treats as group references or
    	// escapes.
    	getTeamsUrl = getTeamsUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	// executeOnExecutor exists only from Honeycomb on. It is used there so that several
    	// fetches run in parallel on the shared pool, because plain execute() on those releases
    	// queues every task on one serial thread. Older releases only offer execute().
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		// The array order is fixed by AsyncRESTCall: URL, success action, failure action,
    		// screen id.
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getTeamsUrl, context.getString(R.string.REST_CALL_TEAMS_DONE), context.getString(R.string.REST_CALL_TEAMS_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getTeamsUrl, context.getString(R.string.REST_CALL_TEAMS_DONE), context.getString(R.string.REST_CALL_TEAMS_FAILED), screenId });
    	}
	}
	
    public static void fetchTeams(Context context, String screenId) {
    	// An empty query string leaves the $params$ slot empty, so no filters are sent.
    	fetchTeamsREST("", context, screenId);
    }
    
    /**
     * count must be non-null because the comparison unboxes it, and a count of 0 or less is left
     * out. For example, count 5 with group "A" gives count=5&group=A; count 5 with no group gives
     * count=5& with a trailing '&'; count 0 with group "B" gives group=B.
     */
    public static void fetchTeams(Integer count, String group, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (count > 0) {
    		uriParameters = uriParameters + "count=" + count + "&";
    	}
    	
    	if (group != null && !group.equals("")) {
    		uriParameters = uriParameters + "group=" + group;
    	}
    	
    	fetchTeamsREST(uriParameters, context, screenId);
    }
    
	private static void fetchTeamREST(Integer teamId, String uriParameters, Context context, String screenId) {
    	String getTeamUrl = context.getString(R.string.ws_req_team);
    	getTeamUrl = getTeamUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url));
    	// teamId must be non-null because toString is called on it. For example, teamId 12 with
    	// standings requested puts 12 in $id$ and include_standing=1 in $params$.
    	getTeamUrl = getTeamUrl.replaceFirst("\\$id\\$", teamId.toString()).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getTeamUrl, context.getString(R.string.REST_CALL_TEAM_DONE), context.getString(R.string.REST_CALL_TEAM_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getTeamUrl, context.getString(R.string.REST_CALL_TEAM_DONE), context.getString(R.string.REST_CALL_TEAM_FAILED), screenId });
    	}
	}
    
    public static void fetchTeam(Integer teamId, boolean include_standings, Context context, String screenId) {
    	String uriParameters = "";
    	
    	// Without this flag, $params$ is replaced by an empty string.
    	if (include_standings) {
    		uriParameters = "include_standing=1";
    	}
    	
    	fetchTeamREST(teamId, uriParameters, context, screenId);
    }
    
    /**
     * ==========================================
     * Match specific data fetching methods.
     * ==========================================
     */
    
    private static void fetchMatchesREST(String uriParameters, Context context, String screenId) {
    	String getMatchesUrl = context.getString(R.string.ws_req_matches);
    	// Same placeholder filling as the team list; only the matches template and the MATCHES
    	// done and failed actions differ.
    	getMatchesUrl = getMatchesUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getMatchesUrl, context.getString(R.string.REST_CALL_MATCHES_DONE), context.getString(R.string.REST_CALL_MATCHES_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getMatchesUrl, context.getString(R.string.REST_CALL_MATCHES_DONE), context.getString(R.string.REST_CALL_MATCHES_FAILED), screenId });
    	}
	}
	
    public static void fetchMatches(Context context, String screenId) {
    	fetchMatchesREST("", context, screenId);
    }
    
    /**
     * Filters are appended in the order count, state, stage, group, and every one except group is
     * followed by '&'. For example, count 10, state "A", no stage and group "C" give
     * count=10&state=A&group=C. Leaving out group leaves a trailing '&'.
     */
    public static void fetchMatches(Integer count, String state, String stage, String group, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (count > 0) {
    		uriParameters = uriParameters + "count=" + count + "&";
    	}
    	
    	if (state != null && !state.equals("")) {
			uriParameters = uriParameters + "state=" + state + "&";
		}
    	
    	if (stage != null && !stage.equals("")) {
			uriParameters = uriParameters + "stage=" + stage + "&";
		}
    	
    	if (group != null && !group.equals("")) {
			uriParameters = uriParameters + "group=" + group;
		}
    	
	    fetchMatchesREST(uriParameters, context, screenId);
	}
    
    /**
     * Unlike the list helper, this one also fills $id$ with the match id, before $params$ is
     * filled.
     */
    private static void fetchMatchREST(Integer matchId, String uriParameters, Context context, String screenId) {
    	String getMatchUrl = context.getString(R.string.ws_req_match);
    	getMatchUrl = getMatchUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url));
    	getMatchUrl = getMatchUrl.replaceFirst("\\$id\\$", matchId.toString()).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getMatchUrl, context.getString(R.string.REST_CALL_MATCH_DONE), context.getString(R.string.REST_CALL_MATCH_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getMatchUrl, context.getString(R.string.REST_CALL_MATCH_DONE), context.getString(R.string.REST_CALL_MATCH_FAILED), screenId });
    	}
	}
    
    /**
     * Each true flag adds its own key=1& pair. With both flags true the query is
     * include_events=1&include_lineup=1&, and with neither it is empty.
     */
    public static void fetchMatch(Integer matchId, boolean includeEvents, boolean includeLineup, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (includeEvents) {
    		uriParameters = "include_events=1&";
    	}
    	
    	if (includeLineup) {
    		uriParameters = uriParameters + "include_lineup=1" + "&";
    	}
    	
    	fetchMatchREST(matchId, uriParameters, context, screenId);
    }
    
    
    /**
     * Same pattern as the team list, using the players template and the PLAYERS actions. Because
     * of its playersFetched flag, AsyncRESTCall stores a players list only until the first
     * successful store.
     */
    private static void fetchPlayersREST(String uriParameters, Context context, String screenId) {
    	String getPlayersUrl = context.getString(R.string.ws_req_players);
    	getPlayersUrl = getPlayersUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getPlayersUrl, context.getString(R.string.REST_CALL_PLAYERS_DONE), context.getString(R.string.REST_CALL_PLAYERS_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getPlayersUrl, context.getString(R.string.REST_CALL_PLAYERS_DONE), context.getString(R.string.REST_CALL_PLAYERS_FAILED), screenId });
    	}
    }
    
    public static void fetchPlayers(Context context, String screenId) {
    	fetchPlayersREST("", context, screenId);
    }
    
    /**
     * count and teamId must both be non-null, since both are unboxed for the comparisons, and a
     * value of 0 or less drops that filter. count 20 with teamId 3 gives count=20&team_id=3, while
     * count 0 with teamId 3 gives team_id=3.
     */
    public static void fetchPlayers(Integer count, Integer teamId, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (count > 0) {
    		uriParameters = uriParameters + "count=" + count + "&";
    	}
    	
    	if (teamId > 0) {
			uriParameters = uriParameters + "team_id=" + teamId;
		}
    	
    	fetchPlayersREST(uriParameters, context, screenId);
    }
    
    /**
     * Only $url$ and $id$ are substituted here. No query string is built for a single player, and
     * no $params$ replacement is made.
     */
    private static void fetchPlayerREST(Integer id, Context context, String screenId) {
    	String getPlayerUrl = context.getString(R.string.ws_req_player);
    	getPlayerUrl = getPlayerUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url));
    	getPlayerUrl = getPlayerUrl.replaceFirst("\\$id\\$", id.toString());
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getPlayerUrl, context.getString(R.string.REST_CALL_PLAYER_DONE), context.getString(R.string.REST_CALL_PLAYER_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getPlayerUrl, context.getString(R.string.REST_CALL_PLAYER_DONE), context.getString(R.string.REST_CALL_PLAYER_FAILED), screenId });
    	}
	}
    
    /**
     * id must be non-null, as fetchPlayerREST calls toString on it.
     */
    public static void fetchPlayer(Integer id, Context context, String screenId) {
    	fetchPlayerREST(id, context, screenId);
    }
    
    /**
     * ==========================================
     * Standing specific data fetching methods
     * ==========================================
     */
     
    
    private static void fetchStandingsREST(String uriParameters, Context context, String screenId) {
    	// Standings list request; AsyncRESTCall stores the result only while its standingsFetched
    	// flag is unset.
    	String getStandingsUrl = context.getString(R.string.ws_req_standings);
    	getStandingsUrl = getStandingsUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getStandingsUrl, context.getString(R.string.REST_CALL_STANDINGS_DONE), context.getString(R.string.REST_CALL_STANDINGS_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getStandingsUrl, context.getString(R.string.REST_CALL_STANDINGS_DONE), context.getString(R.string.REST_CALL_STANDINGS_FAILED), screenId });
    	}
    }
    
    /**
     * Unlike the other list builders, group is also followed by '&', so every non-empty query here
     * ends with '&'. For example, count 8 with group "D" gives count=8&group=D&.
     */
    public static void fetchStandings(Integer count, String group, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (count > 0) {
    		uriParameters = uriParameters + "count=" + count + "&";
    	}
    	
    	if (group != null && !group.equals("")) {
			uriParameters = uriParameters + "group=" + group + "&";
		}
    	
    	fetchStandingsREST(uriParameters, context, screenId);
    }
    
    private static void fetchStandingREST(Integer id, Context context, String screenId) {
    	// Single standing fetched by id with no query string. AsyncRESTCall stores it through
    	// insertUpdateStanding on every successful call.
    	String getStandingUrl = context.getString(R.string.ws_req_standing);
    	getStandingUrl = getStandingUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url));
    	getStandingUrl = getStandingUrl.replaceFirst("\\$id\\$", id.toString());
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getStandingUrl, context.getString(R.string.REST_CALL_STANDING_DONE), context.getString(R.string.REST_CALL_STANDING_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getStandingUrl, context.getString(R.string.REST_CALL_STANDING_DONE), context.getString(R.string.REST_CALL_STANDING_FAILED), screenId });
    	}
	}
    
    public static void fetchStanding(Integer id, Context context, String screenId) {
    	fetchStandingREST(id, context, screenId);
    }

    /**
     * ==========================================
     * Stadium specific data fetching methods
     * ==========================================
     */
    
    
    private static void fetchStadiumsREST(String uriParameters, Context context, String screenId) {
    	// Stadium requests use the STADIUMS actions, for which AsyncRESTCall has no parse branch.
    	// The body is therefore broadcast to receivers without being written to the database.
    	String getStadiumsUrl = context.getString(R.string.ws_req_stadiums);
    	getStadiumsUrl = getStadiumsUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getStadiumsUrl, context.getString(R.string.REST_CALL_STADIUMS_DONE), context.getString(R.string.REST_CALL_STADIUMS_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getStadiumsUrl, context.getString(R.string.REST_CALL_STADIUMS_DONE), context.getString(R.string.REST_CALL_STADIUMS_FAILED), screenId });
    	}
    }
    
    /**
     * Only count is supported. Count 4 gives count=4 with no trailing '&', and a count of 0 or
     * less sends an empty query.
     */
    public static void fetchStadiums(Integer count, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (count > 0) {
    		uriParameters = "count=" + count;
    	}
    	
    	fetchStadiumsREST(uriParameters, context, screenId);
    }
    
    private static void fetchStadiumREST(Integer id, Context context, String screenId) {
    	// Single stadium by id. As with the list, AsyncRESTCall only relays the body, since none
    	// of its branches checks for the STADIUM done action.
    	String getStadiumUrl = context.getString(R.string.ws_req_stadium);
    	getStadiumUrl = getStadiumUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url));
    	getStadiumUrl = getStadiumUrl.replaceFirst("\\$id\\$", id.toString());
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getStadiumUrl, context.getString(R.string.REST_CALL_STADIUM_DONE), context.getString(R.string.REST_CALL_STADIUM_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getStadiumUrl, context.getString(R.string.REST_CALL_STADIUM_DONE), context.getString(R.string.REST_CALL_STADIUM_FAILED), screenId });
    	}
	}
    
    public static void fetchStadium(Integer id, Context context, String screenId) {
    	fetchStadiumREST(id, context, screenId);
    }
    
    /**
     * ==========================================
     * Question specific data fetching methods
     * ==========================================
     */
    
    private static void fetchQuestionsREST(String uriParameters, Context context, String screenId) {
    	// Questions have no fetched flag in AsyncRESTCall, so every successful call rewrites all
    	// returned questions, keyed with their language and difficulty.
    	String getQuestionsUrl = context.getString(R.string.ws_req_questions);
    	getQuestionsUrl = getQuestionsUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getQuestionsUrl, context.getString(R.string.REST_CALL_QUESTIONS_DONE), context.getString(R.string.REST_CALL_QUESTIONS_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getQuestionsUrl, context.getString(R.string.REST_CALL_QUESTIONS_DONE), context.getString(R.string.REST_CALL_QUESTIONS_FAILED), screenId });
    	}
    }
    
    public static void fetchQuestions(Context context, String screenId) {
    	fetchQuestionsREST("", context, screenId);
    }
    
    /**
     * Filters are appended in the order count, language, difficulty. For example, count 10,
     * language "en" and difficulty "2" give count=10&language=en&difficulty=2, and leaving out
     * difficulty leaves a trailing '&'.
     */
    public static void fetchQuestions(Integer count, String language, String difficulty, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (count > 0) {
    		uriParameters = uriParameters + "count=" + count + "&";
    	}
    	
    	if (language != null && !language.equals("")) {
			uriParameters = uriParameters + "language=" + language + "&";
		}
    	
    	if (difficulty != null && !difficulty.equals("")) {
			uriParameters = uriParameters + "difficulty=" + difficulty;
		}
    	
    	fetchQuestionsREST(uriParameters, context, screenId);
    }
    
    /**
     * ==========================================
     * News specific data fetching methods
     * ==========================================
     */
    
    private static void fetchNewsREST(String uriParameters, Context context, String screenId) {
    	// News list request. Like questions, news items are written on every successful call,
    	// because AsyncRESTCall keeps no flag for them.
    	String getNewsUrl = context.getString(R.string.ws_req_news);
    	getNewsUrl = getNewsUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url)).replaceFirst("\\$params\\$", uriParameters);
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getNewsUrl, context.getString(R.string.REST_CALL_NEWS_DONE), context.getString(R.string.REST_CALL_NEWS_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getNewsUrl, context.getString(R.string.REST_CALL_NEWS_DONE), context.getString(R.string.REST_CALL_NEWS_FAILED), screenId });
    	}
    }
    
    /**
     * teamId must be non-null. A positive id adds a filter, for example team_id=7, and 0 or less
     * sends an empty query.
     */
    public static void fetchNews(Integer teamId, Context context, String screenId) {
    	String uriParameters = "";
    	
    	if (teamId > 0) {
    		uriParameters = "team_id=" + teamId;
    	}
    	
    	fetchNewsREST(uriParameters, context, screenId);
    }
    
	/**
	 * Single news item: $id$ is filled with newsItemId and no query string is added. The result
	 * travels under the NEWS_ITEM actions and is stored through insertUpdateNewsItem.
	 */
	private static void fetchNewsItemREST(Integer newsItemId, Context context, String screenId) {
    	String getNewsItemUrl = context.getString(R.string.ws_req_newsItem);
    	getNewsItemUrl = getNewsItemUrl.replaceFirst("\\$url\\$", context.getString(R.string.ws_req_url));
    	getNewsItemUrl = getNewsItemUrl.replaceFirst("\\$id\\$", newsItemId.toString());
    	
    	AsyncRESTCall aRESTCall = new AsyncRESTCall(context);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		aRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { getNewsItemUrl, context.getString(R.string.REST_CALL_NEWS_ITEM_DONE), context.getString(R.string.REST_CALL_NEWS_ITEM_FAILED), screenId });
    	} else {
    		aRESTCall.execute(new String[] { getNewsItemUrl, context.getString(R.string.REST_CALL_NEWS_ITEM_DONE), context.getString(R.string.REST_CALL_NEWS_ITEM_FAILED), screenId });
    	}
    }
	
	/**
	 * newsItemId must be non-null, since its toString value is placed in the URL.
	 */
	public static void fetchNewsItem(Integer newsItemId, Context context, String screenId) {
		fetchNewsItemREST(newsItemId, context, screenId);
	}
}
