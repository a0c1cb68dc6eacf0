/*
 * Turns JSON text from a remote feed into model objects for teams, matches, players, stadiums,
 * standings, quiz questions, news items and match events. Each public static method takes a JSON
 * string, builds a fresh model through its setters, and copies only the keys that are present. It
 * also stores the object's own re-serialized text on the model with setJsonData. List methods
 * expect a top-level array and single-item methods a top-level object. A null input gives null,
 * and any JSONException discards the whole result and also gives null. Methods that read
 * timestamps take a Context and build their own UTC SimpleDateFormat per call, so no parser state
 * is shared between calls.
 */
package com.soldatra.parsers;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.soldatra.model.Event;
import com.soldatra.model.Match;
import com.soldatra.model.NewsItem;
import com.soldatra.model.Player;
import com.soldatra.model.Question;
import com.soldatra.model.Stadium;
import com.soldatra.model.Standing;
import com.soldatra.model.Statistics;
import com.soldatra.model.Team;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every method works only on its arguments and locals, so calls from different
 * threads share no formatter or buffer.
 */
public class JSONParsers {
	/**
	 * Reads an array of team objects, copying id, name and group when each key exists. Input "[]"
	 * gives an empty list, but one bad element, such as {"id": null}, makes getInt throw and the
	 * whole call return null.
	 */
	public static Collection<Team> parseTeamsJSON(String jsonData) {
		Collection<Team> result = null;
		
		try {
			// A null input skips parsing and leaves result null, which lets callers tell "no data"
			// apart from an empty array.
			if(jsonData!= null) {
				result = new ArrayList<Team>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					// Throws JSONException when an element is not an object; for example "[1]"
					// ends in the catch below.
					JSONObject jo = ja.getJSONObject(i);
					Team newTeam = new Team();
					if(jo.has("id"))
						newTeam.setId(jo.getInt("id"));
					if(jo.has("name"))
						newTeam.setName(jo.getString("name"));
					if(jo.has("group"))
						newTeam.setGroup(jo.getString("group"));
					// Stores this element's own text, not the whole array, so each Team carries
					// only its own JSON.
					newTeam.setJsonData(jo.toString(0));
					result.add(newTeam);
				}
			}
		}
		catch(JSONException e) {
			// Returns null instead of the teams built so far, so callers never see a partial list.
			return null;
		}
		
		return result;
	}
	
	/**
	 * Reads one team object, together with stub references to its last and next match, a
	 * statistics block, a standing block and contact fields. Nested blocks are checked with both
	 * has and isNull, so a JSON null there leaves the field unset, while top-level scalars are
	 * checked only with has.
	 */
	public static Team parseTeamJSON(String jsonData) {
		Team result = null;
		
		try {
			if(jsonData!= null) {
				result = new Team();
				JSONObject jo = new JSONObject(jsonData);
				if(jo.has("id"))
					result.setId(jo.getInt("id"));
				if(jo.has("name"))
					result.setName(jo.getString("name"));
				if(jo.has("group"))
					result.setGroup(jo.getString("group"));
				// The match stubs carry only an id. Any other match data must come from a separate
				// match parse.
				if(jo.has("last_match")) {
					if(!jo.isNull("last_match")) {
						JSONObject lastMatch = jo.getJSONObject("last_match");
						if(lastMatch != null) {
							Match match = new Match();
							if(lastMatch.has("id"))
								match.setId(lastMatch.getInt("id"));
							result.setLastMatch(match);
						}
					}
				}
				// Only goals, yellow_cards and red_cards are copied. Each is read with getInt, so
				// a non-numeric value throws and the whole team becomes null.
				if(jo.has("statistics")) {
					if(!jo.isNull("statistics")) {
						JSONObject statsJSON = jo.getJSONObject("statistics");
						if(statsJSON != null) {
							Statistics stats = new Statistics();
							if(statsJSON.has("goals"))
								stats.setGoals(statsJSON.getInt("goals"));
							if(statsJSON.has("yellow_cards"))
								stats.setYellowCards(statsJSON.getInt("yellow_cards"));
							if(statsJSON.has("red_cards"))
								stats.setRedCards(statsJSON.getInt("red_cards"));
							result.setStats(stats);
						}
					}
				}
				if(jo.has("next_match")) {
					if(!jo.isNull("next_match")) {
						JSONObject nextMatch = jo.getJSONObject("next_match");
						if(nextMatch != null) {
							Match match = new Match();
							if(nextMatch.has("id"))
								match.setId(nextMatch.getInt("id"));
							result.setNextMatch(match);
						}
					}
				}
				if(jo.has("standing")) {
					if(!jo.isNull("standing")) {
						JSONObject standings = jo.getJSONObject("standing");
						if(standings != null) {
							Standing standing = new Standing();
							// This runs after the top-level "group" was set above, so the
							// standing's group wins. For example, "group":"A" with standing.group
							// "B" leaves the team in group "B". Moving this block earlier would
							// reverse that.
							if(standings.has("group")) {
								standing.setGroup(standings.getString("group"));
								result.setGroup(standings.getString("group"));
							}
							if(standings.has("points"))
								standing.setPoints(standings.getInt("points"));
							if(standings.has("rank"))
								standing.setRank(standings.getInt("rank"));
							if(standings.has("played"))
								standing.setPlayed(standings.getInt("played"));
							if(standings.has("won"))
								standing.setWon(standings.getInt("won"));
							if(standings.has("drawn"))
								standing.setDrawn(standings.getInt("drawn"));
							if(standings.has("lost"))
								standing.setLost(standings.getInt("lost"));
							if(standings.has("goals_for"))
								standing.setGoalsFor(standings.getInt("goals_for"));
							if(standings.has("goals_against"))
								standing.setGoalsAgainst(standings.getInt("goals_against"));
							
							result.setStandings(standing);
						}
					}
				}
				// These contact fields are guarded only by has, unlike the nested blocks above.
				if(jo.has("city"))
					result.setCity(jo.getString("city"));
				if(jo.has("address"))
					result.setAddress(jo.getString("address"));
				if(jo.has("address_zip"))
					result.setAddressZip(jo.getString("address_zip"));
				if(jo.has("fax"))
					result.setFax(jo.getString("fax"));
				if(jo.has("founded"))
					result.setFounded(jo.getString("founded"));
				if(jo.has("url"))
					result.setUrl(jo.getString("url"));
				if(jo.has("email"))
					result.setEmail(jo.getString("email"));
				
				// Keeps the full object text, including the nested blocks, on the Team.
				result.setJsonData(jo.toString(0));
			}
		}
		catch(JSONException e) {
			// Drops the partly filled Team, so callers get either a complete parse or null.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Reads an array of match summaries: start time, stage, state, group, both sides, result
	 * strings and a short stadium record. A start time that fails to parse only clears that
	 * match's start. A JSONException anywhere, such as a null "id", discards the whole list.
	 */
	public static Collection<Match> parseMatchesJSON(Context context, String jsonData) {
		Collection<Match> result = null;
		
		// The context must be non-null, because getContentResolver is called on it before jsonData
		// is checked.
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(context.getContentResolver(), userConfig);

	    // The trailing 'Z' marks UTC, so the timestamp is read in UTC: "2014-06-12T20:00:00Z" is
	    // 22:00 on a device at UTC+2. SimpleDateFormat is lenient by default, so out-of-range
	    // fields roll over instead of failing.
	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    
		try {
			if(jsonData!= null) {
				result = new ArrayList<Match>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Match newMatch = new Match();
					if(jo.has("id"))
						newMatch.setId(jo.getInt("id"));
					if(jo.has("starts_at")) {
						try {
							// On a ParseException the match keeps a null start time and still goes
							// into the list, so one odd timestamp does not drop the others.
							newMatch.setStartsAt(inputFormat.parse(jo.getString("starts_at")));
						}
						catch(ParseException e) {
							newMatch.setStartsAt(null);
						}
					}
					if(jo.has("stage"))
						newMatch.setStage(jo.getString("stage"));
					if(jo.has("state"))
						newMatch.setState(jo.getString("state"));
					if(jo.has("group"))
						newMatch.setGroup(jo.getString("group"));
					// A side or stadium sent as JSON null is left unset, as in parseMatchJSON.
					if(jo.has("home_team") && !jo.isNull("home_team")) {
						// Only the side's id and name are copied. The full team record comes from
						// parseTeamJSON.
						JSONObject homeTeamJSON = jo.getJSONObject("home_team");
						Team homeTeam = null;
						if(homeTeamJSON != null) {
							homeTeam = new Team();
							if(homeTeamJSON.has("id"))
								homeTeam.setId(homeTeamJSON.getInt("id"));
							if(homeTeamJSON.has("name"))
								homeTeam.setName(homeTeamJSON.getString("name"));
						}
						newMatch.setHomeTeam(homeTeam);
					}
					if(jo.has("away_team") && !jo.isNull("away_team")) {
						JSONObject awayTeamJSON = jo.getJSONObject("away_team");
						Team awayTeam = null;
						if(awayTeamJSON != null) {
							awayTeam = new Team();
							if(awayTeamJSON.has("id"))
								awayTeam.setId(awayTeamJSON.getInt("id"));
							if(awayTeamJSON.has("name"))
								awayTeam.setName(awayTeamJSON.getString("name"));
						}
						newMatch.setAwayTeam(awayTeam);
					}
					// The four result fields are stored as the raw strings from the feed and are
					// not split into scores.
					if(jo.has("current_result"))
						newMatch.setCurrentResult(jo.getString("current_result"));
					if(jo.has("final_result"))
						newMatch.setFinalResult(jo.getString("final_result"));
					if(jo.has("full_time_result"))
						newMatch.setFullTimeResult(jo.getString("full_time_result"));
					if(jo.has("half_time_result"))
						newMatch.setHalfTimeResult(jo.getString("half_time_result"));
					// The summary stadium carries id, name and city only. Capacity is read only by
					// parseMatchJSON.
					if(jo.has("stadium") && !jo.isNull("stadium")) {
						JSONObject stadiumJSON = jo.getJSONObject("stadium");
						Stadium stadium = null;
						if(stadiumJSON != null) {
							stadium = new Stadium();
							if(stadiumJSON.has("id"))
								stadium.setId(stadiumJSON.getInt("id"));
							if(stadiumJSON.has("name"))
								stadium.setName(stadiumJSON.getString("name"));
							if(stadiumJSON.has("city"))
								stadium.setCity(stadiumJSON.getString("city"));
						}
						newMatch.setStadium(stadium);
					}					
					// Each Match stores its own object text, not the whole array.
					newMatch.setJsonData(jo.toString(0));
					result.add(newMatch);
				}
			}				
		}
		catch(JSONException e) {
			// A failure in any element clears the result, so partially built matches are never
			// returned.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Parses one match with events, line-ups, substitutes, stadium and officials. Unlike the list
	 * parser, which checks only the sides and the stadium, every key is also checked with isNull,
	 * so JSON null leaves a field unset instead of failing the parse.
	 */
	public static Match parseMatchJSON(Context context, String jsonData) {
		Match result = null;
		// As in the list parser, the context is dereferenced here before jsonData is checked for
		// null.
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(context.getContentResolver(), userConfig);

	    // Same pattern as the list parser, read in UTC as its trailing 'Z' says.
	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			if(jsonData!= null) {
				// The Match is created before the text is parsed, so malformed text still reaches
				// the catch, which resets result to null.
				result = new Match();
				JSONObject jo = new JSONObject(jsonData);
				if(jo.has("id") && !jo.isNull("id"))
					result.setId(jo.getInt("id"));
				if(jo.has("starts_at") && !jo.isNull("starts_at")) {
					try {
						result.setStartsAt(inputFormat.parse(jo.getString("starts_at")));
					}
					catch(ParseException e) {
						result.setStartsAt(null);
					}
				}
				if(jo.has("stage") && !jo.isNull("stage"))
					result.setStage(jo.getString("stage"));
				if(jo.has("state") && !jo.isNull("state"))
					result.setState(jo.getString("state"));
				if(jo.has("group") && !jo.isNull("group"))
					result.setGroup(jo.getString("group"));
				// Both the minute and the extra minute are kept as strings here, while
				// parseEventJSON reads the minute as an int.
				if(jo.has("minute") && !jo.isNull("minute"))
					result.setMinute(jo.getString("minute"));
				if(jo.has("minute_extra") && !jo.isNull("minute_extra"))
					result.setMinuteExtra(jo.getString("minute_extra"));
				
				if(jo.has("home_team") && !jo.isNull("home_team")) {
					JSONObject homeTeamJSON = jo.getJSONObject("home_team");
					Team homeTeam = null;
					if(homeTeamJSON != null) {
						homeTeam = new Team();
						if(homeTeamJSON.has("id") && !homeTeamJSON.isNull("id"))
							homeTeam.setId(homeTeamJSON.getInt("id"));
						if(homeTeamJSON.has("name") && !homeTeamJSON.isNull("name"))
							homeTeam.setName(homeTeamJSON.getString("name"));
					}
					result.setHomeTeam(homeTeam);
				}
				
				if(jo.has("away_team") && !jo.isNull("away_team")) {
					JSONObject awayTeamJSON = jo.getJSONObject("away_team");
					Team awayTeam = null;
					if(awayTeamJSON != null) {
						awayTeam = new Team();
						if(awayTeamJSON.has("id") && !awayTeamJSON.isNull("id"))
							awayTeam.setId(awayTeamJSON.getInt("id"));
						if(awayTeamJSON.has("name") && !awayTeamJSON.isNull("name"))
							awayTeam.setName(awayTeamJSON.getString("name"));
					}
					result.setAwayTeam(awayTeam);
				}
				
				// An empty array gives a null list, not an empty one. "events": [] calls
				// setEvents(null), while a missing key leaves the events untouched.
				if(jo.has("events") && !jo.isNull("events")) {
					JSONArray eventsJSON = jo.getJSONArray("events");
					ArrayList<Event> events = null;
					
					if(eventsJSON != null && eventsJSON.length() > 0) {
						events = new ArrayList<Event>();
						
						for(int i=0; i < eventsJSON.length(); i++) {
							Event event = new Event();
							// A non-object element throws JSONException, which discards the whole
							// match rather than just this event.
							JSONObject evt = eventsJSON.getJSONObject(i);
							
							if(evt.has("id") && !evt.isNull("id"))
								event.setId(evt.getInt("id"));
							if(evt.has("minute") && !evt.isNull("minute"))
								 event.setMinute(evt.getInt("minute"));
							if(evt.has("kind") && !evt.isNull("kind"))
								 event.setKind(evt.getString("kind"));
							if(evt.has("title") && !evt.isNull("title"))
								 event.setTitle(evt.getString("title"));
							if(evt.has("description") && !evt.isNull("description"))
								 event.setDescription(evt.getString("description"));
							// This reuses the match's UTC formatter. A bad value clears only this
							// event's time.
							if(evt.has("occured_at") && !evt.isNull("occured_at")) {
								try {
									event.setOccuredAt(inputFormat.parse(evt.getString("occured_at")));
								}
								catch(ParseException e) {
									event.setOccuredAt(null);
								}
							}
							// The event's team carries only id and name.
							if(evt.has("team") && !evt.isNull("team")) {
								Team team = null;
								JSONObject teamJSON = evt.getJSONObject("team");
								if(teamJSON != null) {
									team = new Team();
									if(teamJSON.has("id") && !teamJSON.isNull("id"))
										team.setId(teamJSON.getInt("id"));
									if(teamJSON.has("name") && !teamJSON.isNull("name"))
										team.setName(teamJSON.getString("name"));
								}
								event.setTeam(team);
							}
							
							// The event's player carries only id and names, with no team or shirt
							// number.
							if(evt.has("player") && !evt.isNull("player")) {
								Player player = null;
								JSONObject playerJSON = evt.getJSONObject("player");
								if(playerJSON != null) {
									player = new Player();
									if(playerJSON.has("id") && !playerJSON.isNull("id"))
										player.setId(playerJSON.getInt("id"));
									if(playerJSON.has("first_name") && !playerJSON.isNull("first_name"))
										player.setFirstName(playerJSON.getString("first_name"));
									if(playerJSON.has("last_name") && !playerJSON.isNull("last_name"))
										player.setLastName(playerJSON.getString("last_name"));
								}
								event.setPlayer(player);
							}
							events.add(event);
						}
					}
					result.setEvents(events);
				}
				
				// The "starters" array fills the lineup. Like the events, "starters": [] results
				// in setLineup(null).
				if(jo.has("starters") && !jo.isNull("starters")) {
					JSONArray playersJSON = jo.getJSONArray("starters");
					ArrayList<Player> players = null;
					
					if(playersJSON != null && playersJSON.length() > 0) {
						players = new ArrayList<Player>();
						
						for(int i=0; i < playersJSON.length(); i++) {
							Player player = new Player();
							JSONObject ply = playersJSON.getJSONObject(i);
							
							if(ply.has("id") && !ply.isNull("id"))
								player.setId(ply.getInt("id"));
							if(ply.has("first_name") && !ply.isNull("first_name"))
								player.setFirstName(ply.getString("first_name"));
							if(ply.has("last_name") && !ply.isNull("last_name"))
								player.setLastName(ply.getString("last_name"));
							// Each starter may carry its own team reference. This lets one
							// combined array hold players from both sides.
							if(ply.has("team") && !ply.isNull("team")) {
								JSONObject teamJSON = ply.getJSONObject("team");
								Team team = null;
								if(teamJSON != null) {
									team = new Team();
									if(teamJSON.has("id") && !teamJSON.isNull("id"))
										team.setId(teamJSON.getInt("id"));
									if(teamJSON.has("name") && !teamJSON.isNull("name"))
										team.setName(teamJSON.getString("name"));
								}
								player.setTeam(team);
							}
							if(ply.has("position") && !ply.isNull("position")) {
								player.setPosition(ply.getString("position"));
							}
							// The shirt number is read as an int, so a value like "10a" throws and
							// the whole match becomes null.
							if(ply.has("shirt_number") && !ply.isNull("shirt_number"))
								player.setShirtNumber(ply.getInt("shirt_number"));
							
							players.add(player);
						}
					}
					result.setLineup(players);
				}
				
				// Substitutes use the same per-player layout as the starters, and an empty array
				// again gives null.
				if(jo.has("substitutes") && !jo.isNull("substitutes")) {
					JSONArray subsJSON = jo.getJSONArray("substitutes");
					ArrayList<Player> subs = null;
					
					if(subsJSON != null && subsJSON.length() > 0) {
						subs = new ArrayList<Player>();
						
						for(int i=0; i < subsJSON.length(); i++) {
							Player player = new Player();
							JSONObject ply = subsJSON.getJSONObject(i);
							
							if(ply.has("id") && !ply.isNull("id"))
								player.setId(ply.getInt("id"));
							if(ply.has("first_name") && !ply.isNull("first_name"))
								player.setFirstName(ply.getString("first_name"));
							if(ply.has("last_name") && !ply.isNull("last_name"))
								player.setLastName(ply.getString("last_name"));
							if(ply.has("team") && !ply.isNull("team")) {
								JSONObject teamJSON = ply.getJSONObject("team");
								Team team = null;
								if(teamJSON != null) {
									team = new Team();
									if(teamJSON.has("id") && !teamJSON.isNull("id"))
										team.setId(teamJSON.getInt("id"));
									if(teamJSON.has("name") && !teamJSON.isNull("name"))
										team.setName(teamJSON.getString("name"));
								}
								player.setTeam(team);
							}
							if(ply.has("position") && !ply.isNull("position"))
								player.setPosition(ply.getString("position"));
							if(ply.has("shirt_number") && !ply.isNull("shirt_number"))
								player.setShirtNumber(ply.getInt("shirt_number"));
							
							subs.add(player);
						}
					}
					result.setSubstitutes(subs);
				}
				// The result strings are stored unparsed, as in the list parser.
				if(jo.has("current_result") && !jo.isNull("current_result"))
					result.setCurrentResult(jo.getString("current_result"));
				if(jo.has("final_result") && !jo.isNull("final_result"))
					result.setFinalResult(jo.getString("final_result"));
				if(jo.has("full_time_result") && !jo.isNull("full_time_result"))
					result.setFullTimeResult(jo.getString("full_time_result"));
				if(jo.has("half_time_result") && !jo.isNull("half_time_result"))
					result.setHalfTimeResult(jo.getString("half_time_result"));
				
				// This is the only place a match's stadium gets its capacity.
				if(jo.has("stadium") && !jo.isNull("stadium")) {
					JSONObject stadiumJSON = jo.getJSONObject("stadium");
					Stadium stadium = null;
					if(stadiumJSON != null) {
						stadium = new Stadium();
						if(stadiumJSON.has("id") && !stadiumJSON.isNull("id"))
							stadium.setId(stadiumJSON.getInt("id"));
						if(stadiumJSON.has("name") && !stadiumJSON.isNull("name"))
							stadium.setName(stadiumJSON.getString("name"));
						if(stadiumJSON.has("city") && !stadiumJSON.isNull("city"))
							stadium.setCity(stadiumJSON.getString("city"));
						if(stadiumJSON.has("capacity") && !stadiumJSON.isNull("capacity"))
							stadium.setCapacity(stadiumJSON.getInt("capacity"));
					}
					result.setStadium(stadium);
				}
				
				// Attendance is stored as a string, unlike the stadium's numeric capacity.
				if(jo.has("attendance") && !jo.isNull("attendance"))
					result.setAttendance(jo.getString("attendance"));
				if(jo.has("referee") && !jo.isNull("referee"))
					result.setReferee(jo.getString("referee"));
				// Only the first two entries are used. ["X"] sets only assistant A, ["X","Y","Z"]
				// ignores "Z", and [] sets neither.
				if(jo.has("assistant_referees") && !jo.isNull("assistant_referees")) {
					JSONArray refsJSON = jo.getJSONArray("assistant_referees");
					if(refsJSON != null && refsJSON.length() > 0) {
						result.setAssistantRefereeA(refsJSON.getString(0));
						if(refsJSON.length() > 1)
							result.setAssistantRefereeB(refsJSON.getString(1));
					}
				}
				
				// Saves the full match text, including the events and lineups, on the Match.
				result.setJsonData(jo.toString(0));
			}
		}
		catch(JSONException e) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Reads an array of player summaries with name, position, shirt number, image URL and team
	 * reference. No timestamps are parsed here. A JSONException in any element returns null
	 * instead of a partial list.
	 */
	public static Collection<Player> parsePlayersJSON(Context context, String jsonData) {
		Collection<Player> result = null;
		
		try {
			if(jsonData!= null) {
				result = new ArrayList<Player>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Player newPlayer = new Player();
					if(jo.has("id"))
						newPlayer.setId(jo.getInt("id"));
					if(jo.has("first_name"))
						newPlayer.setFirstName(jo.getString("first_name"));
					if(jo.has("last_name"))
						newPlayer.setLastName(jo.getString("last_name"));
					if(jo.has("position"))
						newPlayer.setPosition(jo.getString("position"));
					// Only shirt_number is guarded against JSON null here. The other keys are
					// checked just with has.
					if(jo.has("shirt_number") && !jo.isNull("shirt_number"))
						newPlayer.setShirtNumber(jo.getInt("shirt_number"));
					if(jo.has("image_url"))
						newPlayer.setImageUrl(jo.getString("image_url"));
					// The team key is checked only with has, so "team": null makes getJSONObject
					// throw and empties the whole result to null.
					if(jo.has("team")) {
						JSONObject teamJSON = jo.getJSONObject("team");
						Team team = null;
						if(teamJSON != null) {
							team = new Team();
							if(teamJSON.has("id"))
								team.setId(teamJSON.getInt("id"));
							if(teamJSON.has("name"))
								team.setName(teamJSON.getString("name"));
						}
						newPlayer.setTeam(team);
					}
					
					// Each Player keeps its own object text.
					newPlayer.setJsonData(jo.toString(0));
					result.add(newPlayer);
				}
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return result;
	}
	
	/**
	 * Reads one player's full profile: identity, team, season counters, birth details and physical
	 * data. Every key is checked with both has and isNull, so JSON nulls leave fields unset.
	 */
	public static Player parsePlayerJSON(Context context, String jsonData) {
		Player result = null;
		
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(context.getContentResolver(), userConfig);

	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			if(jsonData!= null) {
				// The text is parsed before the Player is created, so malformed input leaves
				// result null without building anything.
				JSONObject jo = new JSONObject(jsonData);
				result = new Player();
				if(jo.has("id") && !jo.isNull("id"))
					result.setId(jo.getInt("id"));
				if(jo.has("first_name") && !jo.isNull("first_name"))
					result.setFirstName(jo.getString("first_name"));
				if(jo.has("last_name") && !jo.isNull("last_name"))
					result.setLastName(jo.getString("last_name"));
				if(jo.has("position") && !jo.isNull("position"))
					result.setPosition(jo.getString("position"));
				if(jo.has("shirt_number") && !jo.isNull("shirt_number"))
					result.setShirtNumber(jo.getInt("shirt_number"));
				if(jo.has("image_url") && !jo.isNull("image_url"))
					result.setImageUrl(jo.getString("image_url"));
				if(jo.has("team") && !jo.isNull("team")) {
					JSONObject teamJSON = jo.getJSONObject("team");
					Team team = null;
					if(teamJSON != null) {
						team = new Team();
						if(teamJSON.has("id") && !teamJSON.isNull("id"))
							team.setId(teamJSON.getInt("id"));
						if(teamJSON.has("name") && !teamJSON.isNull("name"))
							team.setName(teamJSON.getString("name"));
					}
					
					result.setTeam(team);
				}
				// The counters from goals through age are read with getInt. A non-numeric value
				// throws and makes the whole profile null.
				if(jo.has("goals") && !jo.isNull("goals"))
					result.setGoals(jo.getInt("goals"));
				if(jo.has("penalty_goals") && !jo.isNull("penalty_goals"))
					result.setPenaltyGoals(jo.getInt("penalty_goals"));
				if(jo.has("appearances") && !jo.isNull("appearances"))
					result.setAppearances(jo.getInt("appearances"));
				if(jo.has("yellow_cards") && !jo.isNull("yellow_cards"))
					result.setYellowCards(jo.getInt("yellow_cards"));
				if(jo.has("second_yellow_cards") && !jo.isNull("second_yellow_cards"))
					result.setSecondYellowCards(jo.getInt("second_yellow_cards"));
				if(jo.has("red_cards") && !jo.isNull("red_cards"))
					result.setRedCards(jo.getInt("red_cards"));
				if(jo.has("substitute_in") && !jo.isNull("substitute_in"))
					result.setSubstituteIn(jo.getInt("substitute_in"));
				if(jo.has("substitute_out") && !jo.isNull("substitute_out"))
					result.setSubstituteOut(jo.getInt("substitute_out"));
				if(jo.has("subs_on_bench") && !jo.isNull("subs_on_bench"))
					result.setSubsOnBench(jo.getInt("subs_on_bench"));
				if(jo.has("minutes_played") && !jo.isNull("minutes_played"))
					result.setMinutesPlayed(jo.getInt("minutes_played"));
				if(jo.has("age") && !jo.isNull("age"))
					result.setAge(jo.getInt("age"));
				// The birth place and country, height, weight and foot are kept as strings with no
				// unit handling.
				if(jo.has("place_of_birth") && !jo.isNull("place_of_birth"))
					result.setPlaceOfBirth(jo.getString("place_of_birth"));
				if(jo.has("country_of_birth") && !jo.isNull("country_of_birth"))
					result.setCountryOfBirth(jo.getString("country_of_birth"));
				if(jo.has("height") && !jo.isNull("height"))
					result.setHeight(jo.getString("height"));
				if(jo.has("weight") && !jo.isNull("weight"))
					result.setWeight(jo.getString("weight"));
				if(jo.has("foot") && !jo.isNull("foot"))
					result.setFoot(jo.getString("foot"));
				// The full timestamp pattern is required. A bare "yyyy-MM-dd" value fails to parse
				// and leaves the date of birth null. A valid value is read in UTC like the other
				// dates.
				if(jo.has("date_of_birth") && !jo.isNull("date_of_birth")) {
					try {
						result.setDateOfBirth(inputFormat.parse(jo.getString("date_of_birth")));
					}
					catch(ParseException e) {
						result.setDateOfBirth(null);
					}
				}
				
				// Saves the whole profile text, which is used as the player's stored JSON.
				result.setJsonData(jo.toString(0));
			}
		}
		catch(JSONException e) {
			// Discards the partly filled Player, so a failed parse never returns a mix of set and
			// unset counters.
			result = null;
		}
		
		return result;
	}

	/**
	 * Reads an array of stadium objects with location, contact, coordinate and facts fields. Keys
	 * are checked only with has, so a JSON null capacity throws and empties the result to null.
	 */
	public static Collection<Stadium> parseStadiumsJSON(String jsonData) {
		Collection<Stadium> result = null;
		
		try {
			if(jsonData!= null) {
				result = new ArrayList<Stadium>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Stadium stadium = new Stadium();
					if(jo.has("id"))
						stadium.setId(jo.getInt("id"));
					if(jo.has("name"))
						stadium.setName(jo.getString("name"));
					if(jo.has("city"))
						stadium.setCity(jo.getString("city"));
					// Capacity is the only integer field. The latitude and longitude are kept as
					// strings, exactly as sent.
					if(jo.has("capacity"))
						stadium.setCapacity(jo.getInt("capacity"));
					if(jo.has("country"))
						stadium.setCountry(jo.getString("country"));
					if(jo.has("address"))
						stadium.setAddress(jo.getString("address"));
					if(jo.has("phone"))
						stadium.setPhone(jo.getString("phone"));
					if(jo.has("fax"))
						stadium.setFax(jo.getString("fax"));
					if(jo.has("url"))
						stadium.setUrl(jo.getString("url"));
					if(jo.has("email"))
						stadium.setEmail(jo.getString("email"));
					if(jo.has("geo_latitude"))
						stadium.setGeoLatitude(jo.getString("geo_latitude"));
					if(jo.has("geo_longitude"))
						stadium.setGeoLongitude(jo.getString("geo_longitude"));
					if(jo.has("facts"))
						stadium.setFacts(jo.getString("facts"));
					
					// Each Stadium keeps its own element text.
					stadium.setJsonData(jo.toString(0));
					result.add(stadium);
				}
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return result;
	}

	/**
	 * Reads one stadium object with the same keys and the same has-only checks as the list parser,
	 * returning null on null input or any JSONException.
	 */
	public static Stadium parseStadiumJSON(String jsonData) {
		Stadium stadium = null;
		
		try {
			if(jsonData!= null) {
				JSONObject jo = new JSONObject(jsonData);
				stadium = new Stadium();
				if(jo.has("id"))
					stadium.setId(jo.getInt("id"));
				if(jo.has("name"))
					stadium.setName(jo.getString("name"));
				if(jo.has("city"))
					stadium.setCity(jo.getString("city"));
				if(jo.has("capacity"))
					stadium.setCapacity(jo.getInt("capacity"));
				if(jo.has("country"))
					stadium.setCountry(jo.getString("country"));
				if(jo.has("address"))
					stadium.setAddress(jo.getString("address"));
				if(jo.has("phone"))
					stadium.setPhone(jo.getString("phone"));
				if(jo.has("fax"))
					stadium.setFax(jo.getString("fax"));
				if(jo.has("url"))
					stadium.setUrl(jo.getString("url"));
				if(jo.has("email"))
					stadium.setEmail(jo.getString("email"));
				if(jo.has("geo_latitude"))
					stadium.setGeoLatitude(jo.getString("geo_latitude"));
				if(jo.has("geo_longitude"))
					stadium.setGeoLongitude(jo.getString("geo_longitude"));
				if(jo.has("facts"))
					stadium.setFacts(jo.getString("facts"));
				
				// Stores the stadium's whole object text, as the list parser does for each
				// element.
				stadium.setJsonData(jo.toString(0));
			}
		}
		catch(JSONException e) {
			stadium = null;
		}
		
		return stadium;
	}

	/**
	 * Reads an array of table rows, each holding a team reference, group, rank and the match and
	 * goal counters. All numbers go through getInt, so one bad counter discards the whole table.
	 */
	public static Collection<Standing> parseStandingsJSON(String jsonData) {
		Collection<Standing> result = null;
		
		try {
			if(jsonData!= null) {
				result = new ArrayList<Standing>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Standing standing = new Standing();
					if(jo.has("id"))
						standing.setId(jo.getInt("id"));
					// The row's team carries only id and name. "team": null throws, because only
					// has is checked.
					if(jo.has("team")) {
						JSONObject teamJSON = jo.getJSONObject("team");
						Team team = null;
						if(teamJSON != null) {
							team = new Team();
							if(teamJSON.has("id"))
								team.setId(teamJSON.getInt("id"));
							if(teamJSON.has("name"))
								team.setName(teamJSON.getString("name"));
						}
						standing.setTeam(team);
					}
					if(jo.has("group"))
						standing.setGroup(jo.getString("group"));
					if(jo.has("rank"))
						standing.setRank(jo.getInt("rank"));
					if(jo.has("played"))
						standing.setPlayed(jo.getInt("played"));
					if(jo.has("won"))
						standing.setWon(jo.getInt("won"));
					if(jo.has("drawn"))
						standing.setDrawn(jo.getInt("drawn"));
					if(jo.has("lost"))
						standing.setLost(jo.getInt("lost"));
					if(jo.has("goals_for"))
						standing.setGoalsFor(jo.getInt("goals_for"));
					if(jo.has("goals_against"))
						standing.setGoalsAgainst(jo.getInt("goals_against"));
					if(jo.has("points"))
						standing.setPoints(jo.getInt("points"));
					
					// Each Standing keeps its own row text.
					standing.setJsonData(jo.toString(0));
					result.add(standing);
				}
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return result;
	}

	/**
	 * Reads a single standing row with the same keys and checks as parseStandingsJSON.
	 */
	public static Standing parseStandingJSON(String jsonData) {
		Standing result = null;
		
		try {
			if(jsonData!= null) {
				JSONObject jo = new JSONObject(jsonData);
				result = new Standing();
				if(jo.has("id"))
					result.setId(jo.getInt("id"));
				if(jo.has("team")) {
					JSONObject teamJSON = jo.getJSONObject("team");
					Team team = null;
					if(teamJSON != null) {
						team = new Team();
						if(teamJSON.has("id"))
							team.setId(teamJSON.getInt("id"));
						if(teamJSON.has("name"))
							team.setName(teamJSON.getString("name"));
					}
					result.setTeam(team);
				}
				if(jo.has("group"))
					result.setGroup(jo.getString("group"));
				if(jo.has("rank"))
					result.setRank(jo.getInt("rank"));				
				if(jo.has("played"))
					result.setPlayed(jo.getInt("played"));
				if(jo.has("won"))
					result.setWon(jo.getInt("won"));
				if(jo.has("drawn"))
					result.setDrawn(jo.getInt("drawn"));
				if(jo.has("lost"))
					result.setLost(jo.getInt("lost"));
				if(jo.has("goals_for"))
					result.setGoalsFor(jo.getInt("goals_for"));
				if(jo.has("goals_against"))
					result.setGoalsAgainst(jo.getInt("goals_against"));
				if(jo.has("points"))
					result.setPoints(jo.getInt("points"));
				
				// Saves the row's object text on the Standing.
				result.setJsonData(jo.toString(0));
			}
		}
		catch(JSONException e) {
			result = null;
		}
		
		return result;
	}

	/**
	 * Reads an array of quiz questions with language, difficulty, statement, answer options and
	 * correct_answer. Any JSONException, such as a non-array "answers", returns null for the whole
	 * list.
	 */
	public static Collection<Question> parseQuestionsJSON(String jsonData) {
		Collection<Question> result = null;
		
		try {
			if(jsonData!= null) {
				result = new ArrayList<Question>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Question question = new Question();
					if(jo.has("id"))
						question.setId(jo.getInt("id"));
					if(jo.has("language"))
						question.setLanguage(jo.getString("language"));
					if(jo.has("difficulty"))
						question.setDifficulty(jo.getString("difficulty"));
					if(jo.has("statement"))
						question.setStatement(jo.getString("statement"));
					// Copies the answers in array order into a String array of the same length.
					// "answers": [] yields a zero-length array, not null.
					if(jo.has("answers")) {
						JSONArray answersJSON = jo.getJSONArray("answers");
						
						String[] answers = new String[answersJSON.length()]; 
						for(int j=0; j<answersJSON.length();j++) {
							answers[j] = answersJSON.getString(j);
						}
						question.setAnswers(answers);
					}
					// correct_answer is stored as an int, exactly as sent, and is not checked
					// against the number of answers.
					if(jo.has("correct_answer"))
						question.setCorrectAnswer(jo.getInt("correct_answer"));
					// Stored with toString(), while the team, match, player, stadium and standing
					// parsers use toString(0).
					question.setJsonData(jo.toString());
					result.add(question);
				}
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return result;
	}
	
	/**
	 * Reads one question object with the same keys and rules as parseQuestionsJSON, returning null
	 * on null input or any JSONException.
	 */
	public static Question parseQuestionJSON(String jsonData) {
		Question question = null;
		
		try {
			if(jsonData!= null) {
				JSONObject jo = new JSONObject(jsonData);
				question = new Question();
				if(jo.has("id"))
					question.setId(jo.getInt("id"));
				if(jo.has("language"))
					question.setLanguage(jo.getString("language"));
				if(jo.has("difficulty"))
					question.setDifficulty(jo.getString("difficulty"));
				if(jo.has("statement"))
					question.setStatement(jo.getString("statement"));
				if(jo.has("answers")) {
					JSONArray answersJSON = jo.getJSONArray("answers");
					
					String[] answers = new String[answersJSON.length()]; 
					for(int j=0; j<answersJSON.length();j++) {
						answers[j] = answersJSON.getString(j);
					}
					question.setAnswers(answers);
				}
				if(jo.has("correct_answer"))
					question.setCorrectAnswer(jo.getInt("correct_answer"));
				// Keeps the question's object text on the Question.
				question.setJsonData(jo.toString());
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return question;
	}
	
	/**
	 * Reads an array of news summaries with id, headline, publish time and image URL. A bad
	 * publish time only nulls that item's date, while a JSONException drops the whole list.
	 */
	public static Collection<NewsItem> parseNewsJSON(Context context, String jsonData) {
		Collection<NewsItem> result = null;
		
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(context.getContentResolver(), userConfig);

	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    
	    try {
			if(jsonData!= null) {
				result = new ArrayList<NewsItem>();
				JSONArray ja = new JSONArray(jsonData);
				for(int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					NewsItem newsItem = new NewsItem();
					if(jo.has("id"))
						newsItem.setId(jo.getInt("id"));
					if(jo.has("headline"))
						newsItem.setHeadline(jo.getString("headline"));
					// Timestamps are read in UTC. A ParseException leaves publishedAt null, and
					// the item still goes into the list.
					if(jo.has("published_at")) {
						try {
							newsItem.setPublishedAt(inputFormat.parse(jo.getString("published_at")));
						}
						catch(ParseException e) {
							newsItem.setPublishedAt(null);
						}
					}
					if(jo.has("image_url"))
						newsItem.setImageUrl(jo.getString("image_url"));
					
					// Each NewsItem keeps its own element text.
					newsItem.setJsonData(jo.toString());
					result.add(newsItem);
				}
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return result;
	}
	
	/**
	 * Reads one news item, adding the "body" text to the fields read by parseNewsJSON.
	 */
	public static NewsItem parseNewsItemJSON(Context context, String jsonData) {
		NewsItem newsItem = null;
		
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(context.getContentResolver(), userConfig);

	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    
	    try {
			if(jsonData!= null) {
				JSONObject jo = new JSONObject(jsonData);
				newsItem = new NewsItem();
				if(jo.has("id"))
					newsItem.setId(jo.getInt("id"));
				if(jo.has("headline"))
					newsItem.setHeadline(jo.getString("headline"));
				// The publish time follows the same UTC rule as in the list parser.
				if(jo.has("published_at")) {
					try {
						newsItem.setPublishedAt(inputFormat.parse(jo.getString("published_at")));
					}
					catch(ParseException e) {
						newsItem.setPublishedAt(null);
					}
				}
				// The body is stored as sent into the HTML body field. It is not parsed or cleaned
				// here.
				if(jo.has("body")) {
					newsItem.setHtmlBody(jo.getString("body"));
				}
				if(jo.has("image_url"))
					newsItem.setImageUrl(jo.getString("image_url"));
				
				// Keeps the item's full text, including the body.
				newsItem.setJsonData(jo.toString());
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return newsItem;
	}
	
	/**
	 * Reads one match event with minute, extra minute, time, kind, text, team and player. Only
	 * minute_extra and the player's team are guarded against JSON null. Other nulls on integer or
	 * object keys throw and make the result null.
	 */
	public static Event parseEventJSON(Context context, String jsonData) {
		Event event = null;
		
		Configuration userConfig = new Configuration();
		Settings.System.getConfiguration(context.getContentResolver(), userConfig);

	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    
	    try {
			if(jsonData!= null) {
				JSONObject jo = new JSONObject(jsonData);
				event = new Event();
				if(jo.has("id"))
					event.setId(jo.getInt("id"));
				// Here the minute is an int, while parseMatchJSON keeps a match's minute as a
				// string.
				if(jo.has("minute"))
					event.setMinute(jo.getInt("minute"));
				if(jo.has("minute_extra") && !jo.isNull("minute_extra"))
					event.setMinute_extra(jo.getInt("minute_extra"));
				if(jo.has("occured_at")) {
					try {
						event.setOccuredAt(inputFormat.parse(jo.getString("occured_at")));
					}
					catch(ParseException e) {
						event.setOccuredAt(null);
					}
				}
				if(jo.has("kind"))
					event.setKind(jo.getString("kind"));
				if(jo.has("title"))
					event.setTitle(jo.getString("title"));
				if(jo.has("description"))
					event.setDescription(jo.getString("description"));
				// The team key is checked only with has, so "team": null makes getJSONObject throw
				// and the whole event becomes null.
				if(jo.has("team")) {
					JSONObject teamJSON = jo.getJSONObject("team");
					Team team = new Team();
					if(teamJSON.has("id"))
						team.setId(teamJSON.getInt("id"));
					if(teamJSON.has("name"))
						team.setName(teamJSON.getString("name"));
					event.setTeam(team);
				}
				if(jo.has("player")) {
					JSONObject playerJSON = jo.getJSONObject("player");
					Player player = new Player();
					if(playerJSON.has("id"))
						player.setId(playerJSON.getInt("id"));
					if(playerJSON.has("first_name"))
						player.setFirstName(playerJSON.getString("first_name"));
					if(playerJSON.has("last_name"))
						player.setLastName(playerJSON.getString("last_name"));
					// Only the name of the player's team is copied, not its id. A team object
					// without a name still sets an empty Team.
					if(playerJSON.has("team") && !playerJSON.isNull("team")) {
						Team team = new Team();
						if(playerJSON.getJSONObject("team").has("name") && !playerJSON.getJSONObject("team").isNull("name"))
							team.setName(playerJSON.getJSONObject("team").getString("name"));
						player.setTeam(team);
					}
					event.setPlayer(player);
				}
				
				// Stores the event's object text, including the nested team and player.
				event.setJsonData(jo.toString());
			}
		}
		catch(JSONException e) {
			return null;
		}
		
		return event;
	}
}
