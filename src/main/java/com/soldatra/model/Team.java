/*
 * Plain holder for one team; nested Match, Statistics and Standing objects hang off it, and
 * jsonData keeps the source JSON for the TEAMS table.
 */
package com.soldatra.model;

/**
 * Plain holder for one team. A team read from a list or nested in a match, player or standing
 * carries only id and name (and group from the list); the detail call also fills the linked
 * matches, statistics, standing and contact fields.
 */
public class Team {

	/**
	 * Boxed server id, null until set.
	 */
	private Integer id;
	private String name;
	private String group;
	/**
	 * The linked matches are stubs holding only the match id, to be fetched by that id.
	 */
	private Match lastMatch;
	/**
	 * The same stub form as lastMatch.
	 */
	private Match nextMatch;
	/**
	 * Null on a team from a list or nested in another object, so check it before reading any
	 * count.
	 */
	private Statistics stats;
	/**
	 * One Standing row, the team's own line of its group table; like stats, it is null on a list
	 * team.
	 */
	private Standing standings;
	private String city;
	private String address;
	private String addressZip;
	private String fax;
	/**
	 * Kept as text, not as a number or date.
	 */
	private String founded;
	private String url;
	private String email;
	/**
	 * The JSON this team was parsed from, stored as is in the TEAMS table.
	 */
	private String jsonData;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Match getLastMatch() {
		return lastMatch;
	}

	public void setLastMatch(Match lastMatch) {
		this.lastMatch = lastMatch;
	}

	public Match getNextMatch() {
		return nextMatch;
	}

	public void setNextMatch(Match nextMatch) {
		this.nextMatch = nextMatch;
	}

	public Statistics getStats() {
		return stats;
	}

	public void setStats(Statistics stats) {
		this.stats = stats;
	}

	/**
	 * Returns the stored Standing object itself, so changes made through it affect this team.
	 */
	public Standing getStandings() {
		return standings;
	}

	public void setStandings(Standing standings) {
		this.standings = standings;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressZip(String addressZip) {
		this.addressZip = addressZip;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFounded(String founded) {
		this.founded = founded;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
