/*
 * Mutable data holder for one football match: teams, stadium, players, events, scores, officials
 * and timing, each set and read through plain accessors. No method validates a value or derives
 * one from another. Goal counts and the various result strings are stored independently, so
 * callers must keep them consistent themselves. Fields stay null until set, and toString renders
 * every field except minuteExtra on one line.
 */
package com.soldatra.model;

import java.util.Collection;
import java.util.Date;

public class Match {

    /**
     * Boxed Integer, so an unsaved or unknown id stays null rather than defaulting to 0.
     */
    private Integer id;
    private Team homeTeam;
    private Team awayTeam;
    private Stadium stadium;
    /**
     * The three collections are stored by reference: setters keep the caller's collection and
     * getters hand back that same object, so changes made through either side are shared.
     */
    private Collection<Player> lineup;
    private Collection<Player> substitutes;
    private Collection<Event> events;
    /**
     * Goal counts are boxed and may be null before a score is known. Unboxing them in int
     * arithmetic would then throw NullPointerException.
     */
    private Integer home_team_goals;
    private Integer away_team_goals;
    /**
     * Results are free-form strings with no format enforced here, separate from the numeric goal
     * fields.
     */
    private String half_time_result;
    private String final_result;
    private String current_result;
    private String full_time_result;
    private String stage;
    private String group;
    /**
     * Minute and its extra time are strings, so added time is kept apart rather than summed into
     * one number.
     */
    private String minute;
    private String minuteExtra;
    private String state;
    private String referee;
    private String assistant_referee_a;
    private String assistant_referee_b;
    /**
     * Attendance is held as text, so any numeric use requires parsing by the caller.
     */
    private String attendance;
    /**
     * Date objects are mutable and stored without copying, so modifying a returned Date alters
     * this match too.
     */
    private Date starts_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Raw JSON text kept alongside the typed fields; nothing here keeps it in sync with them.
     */
    private String jsonData;
    
    public String getMinuteExtra() {
        return minuteExtra;
    }

    /**
     * No check ties minuteExtra to minute; either may be set alone.
     */
    public void setMinuteExtra(String minuteExtra) {
        this.minuteExtra = minuteExtra;
    }

    public Collection<Player> getSubstitutes() {
        return substitutes;
    }

    public void setSubstitutes(Collection<Player> substitutes) {
        this.substitutes = substitutes;
    }

    public Collection<Event> getEvents() {
        return events;
    }

    public void setEvents(Collection<Event> events) {
        this.events = events;
    }

    public Collection<Player> getLineup() {
        return lineup;
    }

    public void setLineup(Collection<Player> lineup) {
        this.lineup = lineup;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public Stadium getStadium() {
        return stadium;
    }

    public void setStadium(Stadium stadium) {
        this.stadium = stadium;
    }

    /**
     * Accessors use camelCase while the backing fields keep underscores, so code that reads fields
     * by name sees home_team_goals.
     */
    public Integer getHomeTeamGoals() {
        return home_team_goals;
    }

    public void setHomeTeamGoals(Integer home_team_goals) {
        this.home_team_goals = home_team_goals;
    }

    public Integer getAwayTeamGoals() {
        return away_team_goals;
    }

    public void setAwayTeamGoals(Integer away_team_goals) {
        this.away_team_goals = away_team_goals;
    }

    public String getHalfTimeResult() {
        return half_time_result;
    }

    public void setHalfTimeResult(String half_time_result) {
        this.half_time_result = half_time_result;
    }

    public String getFinalResult() {
        return final_result;
    }

    public void setFinalResult(String final_result) {
        this.final_result = final_result;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReferee() {
        return referee;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }

    public String getAssistantRefereeA() {
        return assistant_referee_a;
    }

    public void setAssistantRefereeA(String assistant_referee_a) {
        this.assistant_referee_a = assistant_referee_a;
    }

    public String getAssistantRefereeB() {
        return assistant_referee_b;
    }

    public void setAssistantRefereeB(String assistant_referee_b) {
        this.assistant_referee_b = assistant_referee_b;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public Date getStartsAt() {
        return starts_at;
    }

    public void setStartsAt(Date starts_at) {
        this.starts_at = starts_at;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(Date updated_at) {
        this.updated_at = updated_at;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getCurrentResult() {
        return current_result;
    }

    public void setCurrentResult(String current_result) {
        this.current_result = current_result;
    }

    public String getFullTimeResult() {
        return full_time_result;
    }

    public void setFullTimeResult(String full_time_result) {
        this.full_time_result = full_time_result;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
    /**
     * Builds the string by concatenation, invoking toString on the teams, the stadium and every
     * collection element. Null fields appear as the word null, and the output grows with the
     * lineup, substitutes and events.
     */
    @Override
    public String toString() {
        return "Match [id=" + id + ", homeTeam=" + homeTeam + ", awayTeam=" + awayTeam
                + ", stadium=" + stadium + ", lineup=" + lineup + ", substitutes=" + substitutes
                + ", events=" + events + ", home_team_goals=" + home_team_goals
                + ", away_team_goals=" + away_team_goals + ", half_time_result=" + half_time_result
                + ", final_result=" + final_result + ", current_result=" + current_result
                + ", full_time_result=" + full_time_result + ", stage=" + stage + ", group="
                + group + ", minute=" + minute + ", state=" + state + ", referee=" + referee
                + ", assistant_referee_a=" + assistant_referee_a + ", assistant_referee_b="
                + assistant_referee_b + ", attendance=" + attendance + ", starts_at=" + starts_at
                + ", created_at=" + created_at + ", updated_at=" + updated_at + ", jsonData="
                + jsonData + "]";
    }
}
