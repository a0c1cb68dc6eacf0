/*
 * Holds one match event as parsed from the server; id, occuredAt and jsonData can only be set
 * here, and the other fields also have getters.
 */
package com.soldatra.model;

import java.util.Date;

/**
 * One event of a match (goal, card, substitution...). kind names the icon, e.g. "yellow-card".
 */
public class Event {

	private Integer id;
	/**
	 * Boxed; minute_extra stays null when the event has no added time.
	 */
	private Integer minute;
	/**
	 * Boxed, so callers must check for null before unboxing it or adding it to minute.
	 */
	private Integer minute_extra;
	/**
	 * The setter stores the Date passed in, not a copy, so later changes to that Date show here
	 * too.
	 */
	private Date occuredAt;
	private String kind;
	private String title;
	private String description;
	/**
	 * Stub team and player with id and name only.
	 */
	private Team team;
	/**
	 * getPlayer() returns null until setPlayer is called.
	 */
	private Player player;
	private String jsonData;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMinute() {
		return minute;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	public Integer getMinute_extra() {
		return minute_extra;
	}

	public void setMinute_extra(Integer minute_extra) {
		this.minute_extra = minute_extra;
	}

	public void setOccuredAt(Date occuredAt) {
		this.occuredAt = occuredAt;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
