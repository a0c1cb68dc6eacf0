// Part of the stub data server, a small replacement for the tournament web service. Holds the
// base facts read from stubs/data and works out every answer from them at each request: results
// from the events, standings, team and player statistics, a team's last and next match, and the
// knockout sides once they are decided.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Tournament {
	static final String URL = "http://localhost:" + DataServer.HTTP_PORT;
	static final String[] STANDING_KEYS = { "played", "won", "drawn", "lost", "goals_for", "goals_against", "points" };

	private Map<Integer, JSONObject> teams, players, stadiums, matches, news, questions;
	private long startTime;
	private int lastEventId = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	Tournament(File dataDir) throws IOException, JSONException {
		// whole minutes, so that the times read plainly
		startTime = System.currentTimeMillis() / 60000 * 60000;
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		teams = load(dataDir, "teams");
		players = load(dataDir, "players");
		stadiums = load(dataDir, "stadiums");
		matches = load(dataDir, "matches");
		news = load(dataDir, "news");
		questions = load(dataDir, "questions");
		for (JSONObject m : matches.values()) {
			if (!m.has("events"))
				m.put("events", new JSONArray());
			JSONArray events = m.getJSONArray("events");
			for (int i = 0; i < events.length(); i++)
				events.getJSONObject(i).put("id", ++lastEventId);
		}
	}

	// Each file holds {"comment": ..., "<name>": [...]}; the items are kept by id, in file order.
	private static Map<Integer, JSONObject> load(File dataDir, String name) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), Charset.forName("UTF-8"));
		JSONArray items = new JSONObject(text).getJSONArray(name);
		Map<Integer, JSONObject> result = new LinkedHashMap<Integer, JSONObject>();
		for (int i = 0; i < items.length(); i++)
			result.put(items.getJSONObject(i).getInt("id"), items.getJSONObject(i));
		return result;
	}

	/**
	 * The answer to GET /{kind}[/{id}], or null when there is no such item.
	 */
	Object answer(String kind, Integer id, Map<String, String> params) throws JSONException {
		JSONArray list = new JSONArray();
		if (kind.equals("teams")) {
			if (id != null)
				return teams.containsKey(id) ? team(teams.get(id), "1".equals(params.get("include_standing"))) : null;
			for (JSONObject t : teams.values())
				if (wanted(params.get("group"), t.getString("group")))
					list.put(pick(t, "id", "name", "group"));
		} else if (kind.equals("matches")) {
			if (id != null)
				return matches.containsKey(id) ? match(matches.get(id), true, "1".equals(params.get("include_events")), "1".equals(params.get("include_lineup"))) : null;
			for (JSONObject m : byStart())
				if (wanted(params.get("state"), m.getString("state")) && wanted(params.get("stage"), m.getString("stage"))
						&& wanted(params.get("group"), m.optString("group", null)))
					list.put(match(m, false, false, false));
		} else if (kind.equals("players")) {
			if (id != null)
				return players.containsKey(id) ? player(players.get(id), true) : null;
			for (JSONObject p : players.values())
				if (wanted(params.get("team_id"), p.getString("team_id")))
					list.put(player(p, false));
		} else if (kind.equals("standings")) {
			for (JSONObject s : standings()) {
				if (id != null && s.getInt("id") == id)
					return s;
				if (wanted(params.get("group"), s.getString("group")))
					list.put(s);
			}
			if (id != null)
				return null;
		} else if (kind.equals("stadiums")) {
			if (id != null)
				return stadiums.get(id);
			for (JSONObject s : stadiums.values())
				list.put(s);
		} else if (kind.equals("questions")) {
			List<JSONObject> shuffled = new ArrayList<JSONObject>(questions.values());
			Collections.shuffle(shuffled);
			for (JSONObject q : shuffled)
				if (wanted(params.get("language"), q.getString("language")) && wanted(params.get("difficulty"), q.getString("difficulty")))
					list.put(q);
		} else if (kind.equals("news")) {
			if (id != null)
				return news.containsKey(id) ? newsItem(news.get(id), true) : null;
			// the file lists them oldest first
			List<JSONObject> newest = new ArrayList<JSONObject>(news.values());
			Collections.reverse(newest);
			for (JSONObject n : newest) {
				String teamIds = "," + n.getJSONArray("team_ids").join(",") + ",";
				if (params.get("team_id") == null || teamIds.contains("," + params.get("team_id") + ","))
					list.put(newsItem(n, false));
			}
		} else {
			return null;
		}
		// count keeps the first items only
		if (params.get("count") != null) {
			JSONArray first = new JSONArray();
			for (int i = 0; i < list.length() && i < Integer.parseInt(params.get("count")); i++)
				first.put(list.get(i));
			return first;
		}
		return list;
	}

	/**
	 * Records a goal for the team in a live match at the current minute. Returns the match with its
	 * events, or null when the match is not live or the team does not play in it.
	 */
	JSONObject goal(Integer matchId, int teamId) throws JSONException {
		JSONObject m = matches.get(matchId);
		if (m == null || !m.getString("state").equals("live") || (!side(m, "home").equals(teamId) && !side(m, "away").equals(teamId)))
			return null;
		JSONObject event = new JSONObject();
		event.put("id", ++lastEventId);
		event.put("minute", minute(m));
		event.put("kind", "goal");
		for (JSONObject p : players.values())
			if (p.getInt("team_id") == teamId && p.has("shirt_number")) {
				event.put("player_id", p.getInt("id"));
				break;
			}
		m.getJSONArray("events").put(event);
		return match(m, true, true, false);
	}

	/**
	 * Sets a match's state, e.g. finished to end a live match and live to take it up again. Returns
	 * the match, or null when there is no such match or no state.
	 */
	JSONObject state(Integer matchId, String state) throws JSONException {
		JSONObject m = matches.get(matchId);
		if (m == null || state == null)
			return null;
		m.put("state", state);
		return match(m, true, false, false);
	}

	/**
	 * Moves a match's start to the given time (yyyy-MM-ddTHH:mm:ssZ). Returns the match, or null
	 * when there is no such match or no time.
	 */
	JSONObject start(Integer matchId, String at) throws JSONException, ParseException {
		JSONObject m = matches.get(matchId);
		if (m == null || at == null)
			return null;
		m.put("starts_in_hours", (dateFormat.parse(at).getTime() - startTime) / 3600000.0);
		return match(m, true, false, false);
	}

	private static boolean wanted(String param, String value) {
		return param == null || param.equals(value);
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject result = new JSONObject();
		for (String key : keys)
			result.putOpt(key, from.opt(key));
		return result;
	}

	private String date(long time) {
		return dateFormat.format(new Date(time));
	}

	private long startsAt(JSONObject m) throws JSONException {
		return startTime + (long) (m.getDouble("starts_in_hours") * 3600000);
	}

	private List<JSONObject> byStart() {
		List<JSONObject> result = new ArrayList<JSONObject>(matches.values());
		Collections.sort(result, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				double c = a.optDouble("starts_in_hours") - b.optDouble("starts_in_hours");
				return c != 0 ? (c < 0 ? -1 : 1) : a.optInt("id") - b.optInt("id");
			}
		});
		return result;
	}

	// A live match's minute runs from its start, up to 90; a finished one stays at 90.
	private int minute(JSONObject m) throws JSONException {
		if (m.getString("state").equals("finished"))
			return 90;
		return (int) Math.max(1, Math.min(90, (System.currentTimeMillis() - startsAt(m)) / 60000));
	}

	/**
	 * Goals of a match up to the given minute: {home, away, home shoot-out, away shoot-out}. An own
	 * goal counts for the other side.
	 */
	private int[] goals(JSONObject m, int upToMinute) throws JSONException {
		int[] result = new int[4];
		Integer homeId = side(m, "home");
		JSONArray events = m.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			String kind = e.getString("kind");
			boolean home = homeId.equals(players.get(e.getInt("player_id")).getInt("team_id"));
			if (e.getInt("minute") > upToMinute)
				continue;
			if (kind.equals("goal") || kind.equals("penalty-goal"))
				result[home ? 0 : 1]++;
			else if (kind.equals("own-goal"))
				result[home ? 1 : 0]++;
			else if (kind.equals("penalty-shootout-goal"))
				result[home ? 2 : 3]++;
		}
		return result;
	}

	private String result(JSONObject m, int upToMinute) throws JSONException {
		int[] g = goals(m, upToMinute);
		return g[0] + "-" + g[1];
	}

	/**
	 * The team id of a side: given in the data, or worked out from a group place ("a1") once the
	 * group is over, or from an earlier match ("w25") once it is won. Null while undecided.
	 */
	private Integer side(JSONObject m, String key) throws JSONException {
		Object value = m.get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		String place = (String) value;
		if (place.startsWith("w")) {
			JSONObject earlier = matches.get(Integer.valueOf(place.substring(1)));
			if (!earlier.getString("state").equals("finished"))
				return null;
			int[] g = goals(earlier, Integer.MAX_VALUE);
			boolean homeWon = g[0] > g[1] || (g[0] == g[1] && g[2] > g[3]);
			return side(earlier, homeWon ? "home" : "away");
		}
		String group = place.substring(0, 1);
		for (JSONObject other : matches.values())
			if (group.equals(other.optString("group")) && !other.getString("state").equals("finished"))
				return null;
		for (JSONObject s : standings())
			if (s.getString("group").equals(group) && s.getInt("rank") == Integer.parseInt(place.substring(1)))
				return s.getInt("id");
		return null;
	}

	private JSONObject teamRef(Integer id) throws JSONException {
		return pick(teams.get(id), "id", "name");
	}

	private JSONObject match(JSONObject m, boolean detail, boolean withEvents, boolean withLineup) throws JSONException {
		JSONObject result = pick(m, "id", "stage", "state", "group");
		result.put("starts_at", date(startsAt(m)));
		// an undecided side is left out: a JSON null would void the app's whole list
		Integer home = side(m, "home"), away = side(m, "away");
		if (home != null)
			result.put("home_team", teamRef(home));
		if (away != null)
			result.put("away_team", teamRef(away));
		JSONObject stadium = stadiums.get(m.getInt("stadium_id"));
		result.put("stadium", detail ? pick(stadium, "id", "name", "city", "capacity") : pick(stadium, "id", "name", "city"));
		String state = m.getString("state");
		if (state.equals("live") || state.equals("finished")) {
			boolean finished = state.equals("finished");
			int minute = minute(m);
			result.put("current_result", result(m, finished ? Integer.MAX_VALUE : minute));
			// results not reached yet are shown as "-"
			result.put("half_time_result", minute > 45 ? result(m, 45) : "-");
			result.put("full_time_result", finished ? result(m, 90) : "-");
			result.put("final_result", finished ? result(m, Integer.MAX_VALUE) : "-");
			if (detail) {
				result.put("minute", String.valueOf(minute));
				// a live match past its 90 minutes is in added time
				long extra = (System.currentTimeMillis() - startsAt(m)) / 60000 - 90;
				if (!finished && extra > 0)
					result.put("minute_extra", String.valueOf(extra));
			}
		}
		if (detail) {
			result.putOpt("attendance", m.opt("attendance"));
			result.putOpt("referee", m.opt("referee"));
			result.putOpt("assistant_referees", m.opt("assistant_referees"));
		}
		if (withEvents) {
			JSONArray events = new JSONArray();
			JSONArray base = m.getJSONArray("events");
			for (int i = 0; i < base.length(); i++)
				events.put(event(m, base.getJSONObject(i)));
			result.put("events", events);
		}
		if (withLineup) {
			// every player of both sides starts; the squads are too small for a bench
			JSONArray starters = new JSONArray();
			for (JSONObject p : players.values())
				if (p.has("shirt_number") && (p.get("team_id").equals(home) || p.get("team_id").equals(away))) {
					JSONObject starter = pick(p, "id", "first_name", "last_name", "position", "shirt_number");
					starter.put("team", teamRef(p.getInt("team_id")));
					starters.put(starter);
				}
			result.put("starters", starters);
			result.put("substitutes", new JSONArray());
		}
		return result;
	}

	private JSONObject event(JSONObject m, JSONObject e) throws JSONException {
		JSONObject player = players.get(e.getInt("player_id"));
		int minute = e.getInt("minute");
		String kind = e.getString("kind");
		JSONObject result = pick(e, "id", "minute", "kind");
		result.put("title", Character.toUpperCase(kind.charAt(0)) + kind.substring(1).replace('-', ' '));
		// the description is the score once the event has happened
		result.put("description", result(m, minute));
		// the second half starts after a 15 minute break
		result.put("occured_at", date(startsAt(m) + (minute + (minute > 45 ? 15 : 0)) * 60000L));
		result.put("team", teamRef(player.getInt("team_id")));
		result.put("player", pick(player, "id", "first_name", "last_name"));
		return result;
	}

	/**
	 * With the standing: the last finished and the next other match by start time, the goals and
	 * cards of the finished matches, and the team's group table row.
	 */
	private JSONObject team(JSONObject t, boolean withStanding) throws JSONException {
		JSONObject result = pick(t, "id", "name", "group", "city", "address", "address_zip", "fax", "founded", "url", "email");
		if (!withStanding)
			return result;
		Integer id = t.getInt("id");
		int[] stats = new int[3];
		JSONObject last = null, next = null;
		for (JSONObject m : byStart()) {
			if (!id.equals(side(m, "home")) && !id.equals(side(m, "away")))
				continue;
			if (!m.getString("state").equals("finished")) {
				if (next == null)
					next = m;
				continue;
			}
			last = m;
			int[] g = goals(m, Integer.MAX_VALUE);
			stats[0] += id.equals(side(m, "home")) ? g[0] : g[1];
			JSONArray events = m.getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				if (players.get(e.getInt("player_id")).getInt("team_id") == id) {
					if (e.getString("kind").equals("yellow-card"))
						stats[1]++;
					if (e.getString("kind").equals("red-card"))
						stats[2]++;
				}
			}
		}
		if (last != null)
			result.put("last_match", pick(last, "id"));
		if (next != null)
			result.put("next_match", pick(next, "id"));
		JSONObject statistics = new JSONObject();
		statistics.put("goals", stats[0]);
		statistics.put("yellow_cards", stats[1]);
		statistics.put("red_cards", stats[2]);
		result.put("statistics", statistics);
		for (JSONObject s : standings())
			if (s.getInt("id") == id)
				result.put("standing", s);
		return result;
	}

	/**
	 * One row per team (its id is the team's), from the finished group matches, ranked within the
	 * group by points, then goal difference, then goals for.
	 */
	private List<JSONObject> standings() throws JSONException {
		// played, won, drawn, lost, goals for, goals against, points
		final Map<Integer, int[]> rows = new HashMap<Integer, int[]>();
		for (Integer id : teams.keySet())
			rows.put(id, new int[7]);
		for (JSONObject m : matches.values()) {
			if (!m.getString("stage").equals("group") || !m.getString("state").equals("finished"))
				continue;
			int[] g = goals(m, Integer.MAX_VALUE);
			count(rows.get(m.getInt("home")), g[0], g[1]);
			count(rows.get(m.getInt("away")), g[1], g[0]);
		}
		List<JSONObject> ranked = new ArrayList<JSONObject>(teams.values());
		Collections.sort(ranked, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int[] x = rows.get(a.optInt("id")), y = rows.get(b.optInt("id"));
				if (!a.optString("group").equals(b.optString("group")))
					return a.optString("group").compareTo(b.optString("group"));
				if (x[6] != y[6])
					return y[6] - x[6];
				if (x[4] - x[5] != y[4] - y[5])
					return (y[4] - y[5]) - (x[4] - x[5]);
				return y[4] - x[4];
			}
		});
		List<JSONObject> result = new ArrayList<JSONObject>();
		int rank = 0;
		String group = null;
		for (JSONObject t : ranked) {
			rank = t.getString("group").equals(group) ? rank + 1 : 1;
			group = t.getString("group");
			JSONObject row = new JSONObject();
			row.put("id", t.getInt("id"));
			row.put("team", teamRef(t.getInt("id")));
			row.put("group", group);
			row.put("rank", rank);
			int[] r = rows.get(t.getInt("id"));
			for (int i = 0; i < r.length; i++)
				row.put(STANDING_KEYS[i], r[i]);
			result.add(row);
		}
		return result;
	}

	private static void count(int[] row, int goalsFor, int goalsAgainst) {
		row[0]++;
		row[goalsFor > goalsAgainst ? 1 : goalsFor == goalsAgainst ? 2 : 3]++;
		row[4] += goalsFor;
		row[5] += goalsAgainst;
		row[6] += goalsFor > goalsAgainst ? 3 : goalsFor == goalsAgainst ? 1 : 0;
	}

	private JSONObject player(JSONObject p, boolean detail) throws JSONException {
		Integer teamId = p.getInt("team_id");
		JSONObject result = detail ? pick(p, "id", "first_name", "last_name", "position", "shirt_number", "date_of_birth",
				"place_of_birth", "country_of_birth", "height", "weight", "foot") : pick(p, "id", "first_name", "last_name", "position", "shirt_number");
		result.put("image_url", URL + "/images/player_" + p.getInt("id") + ".png");
		result.put("team", teamRef(teamId));
		if (!detail)
			return result;
		// goals, penalty goals, yellow and red cards, substitutions in and out, matches played
		String[] kinds = { "goal", "penalty-goal", "yellow-card", "red-card", "substitution-in", "substitution-out" };
		int[] counts = new int[kinds.length];
		int appearances = 0;
		for (JSONObject m : matches.values()) {
			boolean played = m.getString("state").equals("live") || m.getString("state").equals("finished");
			if (!played || (!teamId.equals(side(m, "home")) && !teamId.equals(side(m, "away"))))
				continue;
			appearances++;
			JSONArray events = m.getJSONArray("events");
			for (int i = 0; i < events.length(); i++)
				for (int k = 0; k < kinds.length; k++)
					if (events.getJSONObject(i).getInt("player_id") == p.getInt("id") && events.getJSONObject(i).getString("kind").equals(kinds[k]))
						counts[k]++;
		}
		result.put("goals", counts[0] + counts[1]);
		result.put("penalty_goals", counts[1]);
		result.put("yellow_cards", counts[2]);
		result.put("red_cards", counts[3]);
		result.put("substitute_in", counts[4]);
		result.put("substitute_out", counts[5]);
		result.put("appearances", appearances);
		result.put("age", age(p.getString("date_of_birth")));
		return result;
	}

	private int age(String dateOfBirth) {
		String today = date(System.currentTimeMillis());
		int age = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(dateOfBirth.substring(0, 4));
		// not yet this year's birthday
		return today.substring(5, 10).compareTo(dateOfBirth.substring(5, 10)) < 0 ? age - 1 : age;
	}

	private JSONObject newsItem(JSONObject n, boolean detail) throws JSONException {
		JSONObject result = pick(n, "id", "headline");
		result.put("published_at", date(startTime + (long) (n.getDouble("published_in_hours") * 3600000)));
		result.put("image_url", URL + "/images/news_" + n.getInt("id") + ".png");
		if (detail)
			result.put("body", n.getString("body"));
		return result;
	}
}
