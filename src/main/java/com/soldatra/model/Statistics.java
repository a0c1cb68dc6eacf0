/*
 * Plain holder for three tournament totals, nested in Team as stats.
 */
package com.soldatra.model;

/**
 * A team's totals for the tournament. Boxed, so a count the server left out stays null.
 */
public class Statistics {

	/**
	 * Check for null before unboxing, since an unset count throws NullPointerException.
	 */
	private Integer goals;
	private Integer yellowCards;
	private Integer redCards;

	public Integer getGoals() {
		return goals;
	}

	public void setGoals(Integer goals) {
		this.goals = goals;
	}

	public Integer getYellowCards() {
		return yellowCards;
	}

	public void setYellowCards(Integer yellowCards) {
		this.yellowCards = yellowCards;
	}

	public Integer getRedCards() {
		return redCards;
	}

	public void setRedCards(Integer redCards) {
		this.redCards = redCards;
	}
}
