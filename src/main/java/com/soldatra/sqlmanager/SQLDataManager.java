/*
 * Stores sports data (matches, teams, players, standings, quiz questions and news) and quiz scores
 * in a local SQLite database reached through helper.myDataBase, and reads it back. Each entity
 * table keeps raw JSON in a jsonDATA column keyed by _id, plus an eight-digit last_refresh stamp,
 * and fetch methods turn that JSON into model objects through JSONParsers, filtering in Java where
 * the table has no matching column. Writes normally go through an insertUpdate method, which asks
 * the matching exists method and then calls update or insert. A single shared instance is built
 * lazily by getInstance, and its constructor prepares and opens the database before any query
 * runs.
 */
package com.soldatra.sqlmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.Settings;

import com.soldatra.model.Match;
import com.soldatra.model.NewsItem;
import com.soldatra.model.Player;
import com.soldatra.model.Question;
import com.soldatra.model.Score;
import com.soldatra.model.Standing;
import com.soldatra.model.Team;
import com.soldatra.parsers.JSONParsers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class SQLDataManager {

    /**
     * Passed to the parsers that take a Context and used for the content resolver in every write.
     */
    private Context context;
    /**
     * Its myDataBase handle serves every query below, so it must be opened in the constructor
     * before any other method is called.
     */
    private DataBaseHelper helper;
    /**
     * Stays null until the first getInstance call and then holds the one object handed to every
     * later caller.
     */
    public static SQLDataManager instance = null;
    /**
     * The pattern gives last_refresh a fixed eight digits (four for the year, two for the month,
     * two for the day), so stamps compared as text still sort in time order.
     */
    private DateFormat outputFormat;

    /**
     * Outside the package and subclasses, callers reach this through getInstance, which keeps a
     * single database helper in use.
     */
    protected SQLDataManager(Context c) {
        super();
        this.helper = null;
        this.context = c;
        helper = new DataBaseHelper(context);
        // createDataBase runs before openDataBase. An IOException is printed, and opening is still
        // attempted.
        try {
            helper.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // open the database
        try {
            // A failure here is only printed. The object is still built, and later queries use
            // whatever myDataBase then holds.
            helper.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        outputFormat = new SimpleDateFormat("yyyyMMdd");
    }

    /**
     * Only the Context given on the first call is kept. Contexts passed on later calls are ignored
     * because the stored instance is returned as it is.
     */
    public static SQLDataManager getInstance(Context context) {

        if (instance == null) {
            instance = new SQLDataManager(context);
        }

        return instance;
    }

    /**
     * Reads every MATCHES row, parses each row's JSON and filters by group in memory. A null or
     * empty group keeps all matches. It returns null when the table has no rows, but an empty list
     * when rows exist and none is in the group.
     */
    public Collection<Match> fetchMatches(String group) {
        String jsonData;
        Match match;
        Collection<Match> result = null;

        // With no selection the whole table is read and every row is parsed, even when only one
        // group is wanted.
        Cursor cur = helper.myDataBase.query("MATCHES", new String[]{"jsonDATA"}, null, null, null, null, null);
        cur.moveToFirst();

        // The list is created only when rows exist. With zero rows, moveToFirst leaves the cursor
        // after the last row, the loop is skipped, and null is returned.
        if (cur.getCount() > 0) {
            result = new ArrayList<Match>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            match = JSONParsers.parseMatchJSON(context, jsonData);

            // Only add group matches, if group is null, add all matches.
            if (group != null && !group.equals("")) {
                // Group names are compared with equals, so the match is exact and case-sensitive.
                if (match.getGroup().equals(group)) {
                    result.add(match);
                }
            } else {
                result.add(match);
            }
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * Keeps every match in which the team is either the home side or the away side. As with the
     * group overload, an empty table yields null instead of an empty list.
     */
    public Collection<Match> fetchMatches(Integer teamId) {
        String jsonData;
        Match match;
        Collection<Match> result = null;

        Cursor cur = helper.myDataBase.query("MATCHES", new String[]{"jsonDATA"}, null, null, null, null, null);
        cur.moveToFirst();

        if (cur.getCount() > 0) {
            result = new ArrayList<Match>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            match = JSONParsers.parseMatchJSON(context, jsonData);
            // Each row is fully parsed before this test, because the team ids live only inside the
            // JSON and not in a column.
            if (match.getHomeTeam().getId() == teamId || match.getAwayTeam().getId() == teamId) {
                result.add(match);
            }
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * Adds a row with the id, the JSON and today's stamp. Any exception from insertOrThrow, such
     * as a constraint failure, is caught and dropped, so the caller gets no sign that nothing was
     * written.
     */
    public void insertMatch(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("_id", _id.toString());
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        // The stamp comes from the current time on the device, formatted by outputFormat.
        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.insertOrThrow("MATCHES", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites only jsonDATA and last_refresh, leaving _id untouched. If no row has that id,
     * update affects zero rows and nothing is reported.
     */
    public void updateMatch(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            // The id is bound as a parameter to the _id test, so the where clause matches at most
            // the rows with that key.
            helper.myDataBase.update("MATCHES", values, "_id=?", new String[]{_id.toString()});
        } catch (Exception e) {
        }
    }

    /**
     * Because _id is an Integer, the concatenated statement always holds a plain decimal number. A
     * null id throws on toString before the query runs.
     */
    public boolean matchExists(Integer _id) {
        boolean result = false;
        String sqlStatement = "select 1 from MATCHES where _id=" + _id.toString();
        Cursor cur = helper.myDataBase.rawQuery(sqlStatement, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            result = true;
        }
        cur.close();
        return result;
    }

    /**
     * Checks for the row first, so repeated calls with the same id replace the stored JSON instead
     * of failing on insert.
     */
    public void insertUpdateMatch(Integer _id, String jsonData) {
        if (matchExists(_id)) {
            updateMatch(_id, jsonData);
        } else {
            insertMatch(_id, jsonData);
        }
    }

    /**
     * Returns null when no row has the id, when more than one does, or when the stored JSON is
     * null.
     */
    public Match fetchMatch(Integer _id) {
        String jsonData;
        Match result = null;

        Cursor cur = helper.myDataBase.query("MATCHES", new String[]{"jsonDATA"}, "_id=?", new String[]{_id.toString()}, null, null, null);
        cur.moveToFirst();

        // Requiring exactly one row means a result from two rows sharing an id is treated the same
        // as a missing row.
        if (cur.getCount() == 1) {
            jsonData = cur.getString(0);
            if (jsonData != null) {
                result = JSONParsers.parseMatchJSON(context, jsonData);
            }
        }

        cur.close();
        return result;
    }

    // Team methods
    public Collection<Team> fetchTeams(String group) {
        String jsonData;
        Team team;
        Collection<Team> result = null;

        // Every TEAMS row is read. The group test happens after parsing, as it does for matches.
        Cursor cur = helper.myDataBase.query("TEAMS", new String[]{"jsonDATA"}, null, null, null, null, null);
        cur.moveToFirst();

        // Zero rows leave the result null. Rows that exist but fall outside the group give an
        // empty list.
        if (cur.getCount() > 0) {
            result = new ArrayList<Team>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            // Unlike matches and players, teams are parsed without the Context.
            team = JSONParsers.parseTeamJSON(jsonData);

            // Only add group teams, if group is null, add all teams.
            if (group != null && !group.equals("")) {
                if (team.getGroup().equals(group)) {
                    result.add(team);
                }
            } else {
                result.add(team);
            }
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * The same pattern as insertMatch, but for TEAMS. Errors such as an existing id are swallowed.
     */
    public void insertTeam(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("_id", _id.toString());
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.insertOrThrow("TEAMS", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the JSON and the stamp of the team row with this id. A missing row is silently
     * left missing.
     */
    public void updateTeam(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.update("TEAMS", values, "_id=?", new String[]{_id.toString()});
        } catch (Exception e) {
        }
    }

    /**
     * Builds the check by concatenation, so a null id throws before any query runs.
     */
    public boolean teamExists(Integer _id) {
        boolean result = false;
        String sqlStatement = "select 1 from TEAMS where _id=" + _id.toString();
        Cursor cur = helper.myDataBase.rawQuery(sqlStatement, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            result = true;
        }
        cur.close();
        return result;
    }

    /**
     * Picks update or insert so that a team refreshed again keeps a single row.
     */
    public void insertUpdateTeam(Integer _id, String jsonData) {
        if (teamExists(_id)) {
            updateTeam(_id, jsonData);
        } else {
            insertTeam(_id, jsonData);
        }
    }

    /**
     * Gives null for zero rows, several rows or a null jsonDATA, following fetchMatch.
     */
    public Team fetchTeam(Integer _id) {
        String jsonData;
        Team result = null;

        Cursor cur = helper.myDataBase.query("TEAMS", new String[]{"jsonDATA"}, "_id=?", new String[]{_id.toString()}, null, null, null);
        cur.moveToFirst();

        if (cur.getCount() == 1) {
            jsonData = cur.getString(0);
            if (jsonData != null) {
                result = JSONParsers.parseTeamJSON(jsonData);
            }
        }

        cur.close();
        return result;
    }

    // Player methods
    public Collection<Player> fetchPlayers(Integer teamId) {
        String jsonData;
        Player player;
        Collection<Player> result = null;

        // Unlike matches, players are filtered in SQL on the team_id column, so only that team's
        // rows are parsed.
        Cursor cur = helper.myDataBase.query("PLAYERS", new String[]{"jsonDATA"}, "team_id=?", new String[]{teamId.toString()}, null, null, null);
        cur.moveToFirst();

        // A team with no stored players gives null, not an empty list.
        if (cur.getCount() > 0) {
            result = new ArrayList<Player>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            player = JSONParsers.parsePlayerJSON(context, jsonData);
            result.add(player);
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * Stores team_id as its own column next to the JSON so fetchPlayers can select by team without
     * parsing.
     */
    public void insertPlayer(Integer _id, Integer teamId, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("_id", _id.toString());
        values.put("jsonDATA", jsonData);
        values.put("team_id", teamId.toString());

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.insertOrThrow("PLAYERS", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * The row is matched on _id alone, as playerExists finds it, and its team_id is rewritten.
     */
    public void updatePlayer(Integer _id, Integer teamId, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("jsonDATA", jsonData);
        // The team column takes whatever teamId the latest write gives, so a player's row follows
        // its newest team.
        values.put("team_id", teamId.toString());

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.update("PLAYERS", values, "_id=?", new String[]{_id.toString()});
        } catch (Exception e) {
        }
    }

    public boolean playerExists(Integer _id) {
        boolean result = false;
        String sqlStatement = "select 1 from PLAYERS where _id=" + _id.toString();
        Cursor cur = helper.myDataBase.rawQuery(sqlStatement, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            result = true;
        }
        cur.close();
        return result;
    }

    /**
     * Passes teamId on both paths, so the team column is written whether the row is new or old.
     */
    public void insertUpdatePlayer(Integer _id, Integer teamId, String jsonData) {
        if (playerExists(_id)) {
            updatePlayer(_id, teamId, jsonData);
        } else {
            insertPlayer(_id, teamId, jsonData);
        }
    }

    /**
     * Looks up by player id, not by team. It is null for zero rows, several rows or null JSON.
     */
    public Player fetchPlayer(Integer _id) {
        String jsonData;
        Player result = null;

        Cursor cur = helper.myDataBase.query("PLAYERS", new String[]{"jsonDATA"}, "_id=?", new String[]{_id.toString()}, null, null, null);
        cur.moveToFirst();

        if (cur.getCount() == 1) {
            jsonData = cur.getString(0);
            if (jsonData != null) {
                result = JSONParsers.parsePlayerJSON(context, jsonData);
            }
        }

        cur.close();
        return result;
    }

    /**
     * Reads every STANDINGS row and filters by group after parsing, even though the rows also
     * carry a team_id column.
     */
    public Collection<Standing> fetchStandings(String group) {
        String jsonData;
        Standing standing;
        Collection<Standing> result = null;

        Cursor cur = helper.myDataBase.query("STANDINGS", new String[]{"jsonDATA"}, null, null, null, null, null);
        cur.moveToFirst();

        // The empty-table result is null. If rows exist but none matches the group, the result is
        // an empty list.
        if (cur.getCount() > 0) {
            result = new ArrayList<Standing>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            standing = JSONParsers.parseStandingJSON(jsonData);

            // Only add group standings, if group is null, add all standings.
            if (group != null && !group.equals("")) {
                if (standing.getGroup().equals(group)) {
                    result.add(standing);
                }
            } else {
                result.add(standing);
            }
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * Writes team_id as well as _id, so a standing can later be found either by its own id or by
     * its team.
     */
    public void insertStanding(Integer _id, Integer teamId, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("_id", _id.toString());
        values.put("jsonDATA", jsonData);
        values.put("team_id", teamId.toString());

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.insertOrThrow("STANDINGS", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Matched on _id alone, as standingExists finds it; team_id is rewritten too.
     */
    public void updateStanding(Integer _id, Integer teamId, String jsonData) {
        // Matches on _id and also rewrites team_id, keeping the team lookup in fetchStanding in
        // step with the latest data.
        ContentValues values = new ContentValues();
        values.put("jsonDATA", jsonData);
        values.put("team_id", teamId.toString());

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.update("STANDINGS", values, "_id=?", new String[]{_id.toString()});
        } catch (Exception e) {
        }
    }

    /**
     * Checks by the standing's own _id, not by team_id, which is the key fetchStanding uses.
     */
    public boolean standingExists(Integer _id) {
        boolean result = false;
        String sqlStatement = "select 1 from STANDINGS where _id=" + _id.toString();
        Cursor cur = helper.myDataBase.rawQuery(sqlStatement, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            result = true;
        }
        cur.close();
        return result;
    }

    /**
     * Since existence is tested on _id, two different ids given the same teamId become two rows,
     * and fetchStanding would then return null for that team.
     */
    public void insertUpdateStanding(Integer _id, Integer teamId, String jsonData) {
        if (standingExists(_id)) {
            updateStanding(_id, teamId, jsonData);
        } else {
            insertStanding(_id, teamId, jsonData);
        }
    }

    /**
     * Selects by team_id. It returns null unless exactly one row carries that team and its JSON is
     * not null.
     */
    public Standing fetchStanding(Integer teamId) {
        String jsonData;
        Standing result = null;

        Cursor cur = helper.myDataBase.query("STANDINGS", new String[]{"jsonDATA"}, "team_id=?", new String[]{teamId.toString()}, null, null, null);
        cur.moveToFirst();

        if (cur.getCount() == 1) {
            jsonData = cur.getString(0);
            if (jsonData != null) {
                result = JSONParsers.parseStandingJSON(jsonData);
            }
        }

        cur.close();
        return result;
    }

    /**
     * Picks up to count questions with the given language and difficulty, in random order. A null
     * count throws on toString. When fewer rows match, all of them come back, for example count 10
     * with 4 matching rows gives 4.
     */
    public Collection<Question> fetchQuestions(String language, String difficulty, Integer count) {
        String jsonData;
        Question question;
        Collection<Question> result = null;

        // Random selection of distinct questions, limited to count
        Cursor cur = helper.myDataBase.query(true, "QUESTIONS", new String[]{"jsonDATA"}, "language=? AND difficulty=?", new String[]{language, difficulty}, null, null, "RANDOM()", count.toString());
        cur.moveToFirst();

        // Because the query is distinct over jsonDATA alone, rows holding identical JSON collapse
        // into one question. No match at all gives null.
        if (cur.getCount() > 0) {
            result = new ArrayList<Question>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            question = JSONParsers.parseQuestionJSON(jsonData);
            result.add(question);
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * Language and difficulty are stored as columns so fetchQuestions can filter on them without
     * parsing JSON.
     */
    public void insertQuestion(Integer _id, String language, String difficulty, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("_id", _id.toString());
        values.put("jsonDATA", jsonData);
        values.put("language", language);
        values.put("difficulty", difficulty);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.insertOrThrow("QUESTIONS", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites only the JSON and the stamp. The language and difficulty columns keep the values
     * from the first insert.
     */
    public void updateQuestion(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.update("QUESTIONS", values, "_id=?", new String[]{_id.toString()});
        } catch (Exception e) {
        }
    }

    /**
     * Tests by _id only, not by language or difficulty.
     */
    public boolean questionExists(Integer _id) {
        boolean result = false;
        String sqlStatement = "select 1 from QUESTIONS where _id=" + _id.toString();
        Cursor cur = helper.myDataBase.rawQuery(sqlStatement, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            result = true;
        }
        cur.close();
        return result;
    }

    /**
     * On the update path, the language and difficulty arguments are not used, so changing them
     * requires a row that does not yet exist.
     */
    public void insertUpdateQuestion(Integer _id, String language, String difficulty, String jsonData) {
        if (questionExists(_id)) {
            updateQuestion(_id, jsonData);
        } else {
            insertQuestion(_id, language, difficulty, jsonData);
        }
    }

    /**
     * Returns all news items in whatever order the query yields, since no ordering or limit is
     * given. An empty table gives null.
     */
    public Collection<NewsItem> fetchNews() {
        String jsonData;
        NewsItem newsItem;
        Collection<NewsItem> result = null;

        Cursor cur = helper.myDataBase.query("NEWS", new String[]{"jsonDATA"}, null, null, null, null, null, null);
        cur.moveToFirst();

        if (cur.getCount() > 0) {
            result = new ArrayList<NewsItem>();
        }

        while (!cur.isAfterLast()) {
            jsonData = cur.getString(0);
            newsItem = JSONParsers.parseNewsItemJSON(context, jsonData);
            result.add(newsItem);
            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * The only insert that reports a failure, printing the exception to System.err. The other
     * inserts drop theirs silently.
     */
    public void insertNewsItem(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("_id", _id.toString());
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        // Every news row is stored with teamId 0, in a column spelled differently from the team_id
        // used by the player and standing tables.
        values.put("teamId", 0);
        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.insertOrThrow("NEWS", null, values);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Changes only the JSON and the stamp. The teamId column keeps the 0 set at insert.
     */
    public void updateNewsItem(Integer _id, String jsonData) {
        ContentValues values = new ContentValues();
        values.put("jsonDATA", jsonData);

        Configuration userConfig = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), userConfig);
        Calendar cal = Calendar.getInstance();

        values.put("last_refresh", outputFormat.format(cal.getTime()));

        try {
            helper.myDataBase.update("NEWS", values, "_id=?", new String[]{_id.toString()});
        } catch (Exception e) {
        }
    }

    /**
     * A null id throws on toString. Otherwise the result is true when at least one row has the id.
     */
    public boolean newsItemExists(Integer _id) {
        boolean result = false;
        String sqlStatement = "select 1 from NEWS where _id=" + _id.toString();
        Cursor cur = helper.myDataBase.rawQuery(sqlStatement, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            result = true;
        }
        cur.close();
        return result;
    }

    /**
     * Chooses update or insert by a prior existence check, as the other entities do.
     */
    public void insertUpdateNewsItem(Integer _id, String jsonData) {
        if (newsItemExists(_id)) {
            updateNewsItem(_id, jsonData);
        } else {
            insertNewsItem(_id, jsonData);
        }
    }

    /**
     * Returns the top numberOfItems scores by points, highest first. Unlike the fetch methods, it
     * gives an empty list, never null, when no scores are stored.
     */
    public ArrayList<Score> getScoreList(int numberOfItems) {
        ArrayList<Score> list = new ArrayList<>();

        // The limit is built as text from the int. The sort clause uses the points column, so ties
        // are returned in no guaranteed order.
        Cursor cursor = helper.myDataBase.query("SCORES", new String[]{"correct", "points", "time"}, null, null, null, null, "points desc ", "" + numberOfItems);
        if (cursor != null) {
            // getCount is checked before the do-while loop, so the first row is read only when one
            // exists.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Score score = new Score();
                    score.setPercentage(cursor.getInt(cursor.getColumnIndex("correct")));
                    score.setValue(cursor.getInt(cursor.getColumnIndex("points")));
                    score.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                    list.add(score);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Stores the score as plain columns, not JSON. The percentage goes into correct and gettId
     * into quizId.
     */
    public boolean saveScore(Score score) {
        ContentValues values = new ContentValues();
        values.put("correct", score.getPercentage());
        values.put("points", score.getValue());
        values.put("time", score.getTime());
        values.put("quizId", score.gettId());

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the method returns
        // false in that case and true for any row id.
        long result = helper.myDataBase.insert("SCORES", null, values);
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }
}
