/*
 * Plain holder with no logic; values come back exactly as set, with zero for any int field never
 * set.
 */
package com.soldatra.model;

/**
 * One stored quiz result, as a row of the SCORES table: percentage of correct answers, points,
 * time in seconds and the id of the quiz it came from.
 */
public class Score {

	private int percentage;
	private int value;
	private int time;
	/**
	 * Links the score to the Quiz whose gettId() produced this string.
	 */
	private String tId;

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}
}
