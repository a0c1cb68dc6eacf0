/*
 * Holds one group-table row exactly as sent; nothing here derives or checks a value, so won +
 * drawn + lost need not equal played.
 */
package com.soldatra.model;

/**
 * One team's row in its group table. The numbers are boxed and stay null when the server left
 * them out; unboxing an unset one throws NullPointerException.
 */
public class Standing {

	/**
	 * The row's own id, separate from team.getId(); the STANDINGS table has both an _id and a
	 * team_id column.
	 */
	private Integer id;
	/**
	 * A stub team with only id and name.
	 */
	private Team team;
	/**
	 * The same kind of label as Team.group.
	 */
	private String group;
	/**
	 * The team's position within its group, as sent; nothing here sorts rows by it.
	 */
	private Integer rank;
	private Integer played;
	private Integer won;
	private Integer drawn;
	private Integer lost;
	private Integer goalsFor;
	/**
	 * Goal difference is not stored: goalsFor 5 and goalsAgainst 2 give +3 only when a caller
	 * subtracts them.
	 */
	private Integer goalsAgainst;
	/**
	 * Stored as sent, not computed from won and drawn.
	 */
	private Integer points;
	/**
	 * The JSON this row was parsed from, stored as is in the STANDINGS table.
	 */
	private String jsonData;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Integer getPlayed() {
		return played;
	}

	public void setPlayed(Integer played) {
		this.played = played;
	}

	public Integer getWon() {
		return won;
	}

	public void setWon(Integer won) {
		this.won = won;
	}

	public Integer getDrawn() {
		return drawn;
	}

	public void setDrawn(Integer drawn) {
		this.drawn = drawn;
	}

	public Integer getLost() {
		return lost;
	}

	public void setLost(Integer lost) {
		this.lost = lost;
	}

	public Integer getGoalsFor() {
		return goalsFor;
	}

	public void setGoalsFor(Integer goalsFor) {
		this.goalsFor = goalsFor;
	}

	public Integer getGoalsAgainst() {
		return goalsAgainst;
	}

	public void setGoalsAgainst(Integer goalsAgainst) {
		this.goalsAgainst = goalsAgainst;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
