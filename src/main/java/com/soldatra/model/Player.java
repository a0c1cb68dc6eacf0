/*
 * Plain holder with no logic of its own: parsing fills the fields through setters,
 * PlayerImageDownloaderTask later adds playerImage, and jsonData keeps the source text for
 * storage.
 */
package com.soldatra.model;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * Plain holder for one player or coach. A player from a list or a line-up carries the short
 * fields only; the detail call also fills the season statistics and personal data.
 */
public class Player {

	/**
	 * Boxed server id, null until set; DataBaseHelper's tables use such ids as _id.
	 */
	private Integer id;
	private String firstName;
	private String lastName;
	private String position;
	/**
	 * Boxed like the counts below; null when the server sends none, as for a coach.
	 */
	private Integer shirtNumber;
	/**
	 * PlayerImageDownloaderTask sets playerImage from this url only when the download succeeds.
	 */
	private String imageUrl;
	/**
	 * A stub team with id and name (only the name for a player inside an event).
	 */
	private Team team;
	/**
	 * Season counts: a player read from a list leaves them null, so unboxing any of them into an
	 * int throws NullPointerException.
	 */
	private Integer goals;
	private Integer penaltyGoals;
	private Integer appearances;
	private Integer yellowCards;
	private Integer secondYellowCards;
	private Integer redCards;
	private Integer substituteIn;
	private Integer substituteOut;
	private Integer subsOnBench;
	private Integer minutesPlayed;
	/**
	 * Stored as sent, not computed from dateOfBirth, so the two are never checked against each
	 * other.
	 */
	private Integer age;
	private String placeOfBirth;
	private String countryOfBirth;
	/**
	 * Height and weight are the server's text, units included.
	 */
	private String height;
	private String weight;
	private String foot;
	/**
	 * The setter keeps the Date reference it is given.
	 */
	private Date dateOfBirth;
	/**
	 * Not parsed: set once the image at imageUrl has been downloaded, for the players list.
	 */
	private Bitmap playerImage;
	/**
	 * The JSON this player was parsed from, stored as is in the PLAYERS table.
	 */
	private String jsonData;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Null for a player without a number, so format it only after a null check.
	 */
	public Integer getShirtNumber() {
		return shirtNumber;
	}

	public void setShirtNumber(Integer shirtNumber) {
		this.shirtNumber = shirtNumber;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public Integer getGoals() {
		return goals;
	}

	public void setGoals(Integer goals) {
		this.goals = goals;
	}

	public void setPenaltyGoals(Integer penaltyGoals) {
		this.penaltyGoals = penaltyGoals;
	}

	public Integer getAppearances() {
		return appearances;
	}

	public void setAppearances(Integer appearances) {
		this.appearances = appearances;
	}

	public Integer getYellowCards() {
		return yellowCards;
	}

	public void setYellowCards(Integer yellowCards) {
		this.yellowCards = yellowCards;
	}

	public void setSecondYellowCards(Integer secondYellowCards) {
		this.secondYellowCards = secondYellowCards;
	}

	public Integer getRedCards() {
		return redCards;
	}

	public void setRedCards(Integer redCards) {
		this.redCards = redCards;
	}

	public void setSubstituteIn(Integer substituteIn) {
		this.substituteIn = substituteIn;
	}

	public void setSubstituteOut(Integer substituteOut) {
		this.substituteOut = substituteOut;
	}

	public void setSubsOnBench(Integer subsOnBench) {
		this.subsOnBench = subsOnBench;
	}

	public void setMinutesPlayed(Integer minutesPlayed) {
		this.minutesPlayed = minutesPlayed;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setCountryOfBirth(String countryOfBirth) {
		this.countryOfBirth = countryOfBirth;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getFoot() {
		return foot;
	}

	public void setFoot(String foot) {
		this.foot = foot;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * Null until a download succeeds and still null if it fails, so a row has to handle a missing
	 * image.
	 */
	public Bitmap getPlayerImage() {
		return playerImage;
	}

	/**
	 * Called on the main thread from PlayerImageDownloaderTask.onPostExecute, just before the list
	 * is redrawn.
	 */
	public void setPlayerImage(Bitmap playerImage) {
		this.playerImage = playerImage;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
