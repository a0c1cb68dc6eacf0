/*
 * Tracks one quiz run: the caller sets startTime and correctCount, then finishQuizAndSetScore
 * fixes endTime and score from them.
 */
package com.soldatra.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import com.soldatra.common.Constant;

/**
 * One run of the quiz. Serializable so QuizActivity can hand it to QuizResultsActivity as an
 * Intent extra.
 */
public class Quiz implements Serializable {

	/**
	 * Kept fixed, so a Quiz serialized into an Intent reads back with this class as it stands.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The quiz's time limit in seconds, as enforced by QuizActivity.
	 */
	private static final int TIME_LIMIT = 150;
	private static final int POINTS_PER_ANSWER = 10;

	/**
	 * A fresh id per quiz, kept with its score in the SCORES table.
	 */
	private String tId = UUID.randomUUID().toString();
	/**
	 * Must be set before finishQuizAndSetScore, which otherwise throws NullPointerException when
	 * it reads this field.
	 */
	private Date startTime;
	private Date endTime;
	private int correctCount;
	private int score;

	public String gettId() {
		return tId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Stamps the end time and sets the score: 10 points per correct answer, plus one point per
	 * second left of the 150 s limit, scaled by the share of the 15 answers that were correct (so
	 * fast guessing earns no bonus). 15 correct in 90 s gives 150 + 60 = 210 points.
	 */
	public void finishQuizAndSetScore() {
		endTime = new Date();
		int secondsLeft = TIME_LIMIT - (int)((endTime.getTime() - startTime.getTime()) / 1000);
		// A run that overran the limit gets no time bonus rather than a negative one.
		if (secondsLeft < 0) {
			secondsLeft = 0;
		}
		// Multiplying before dividing keeps precision, but the division is still integer: 8
		// correct after 100 s leaves 50 s, 50 × 8 / 15 = 26, so the score is 80 + 26 = 106 if
		// QUIZ_QUESTIONS_NUMBER is 15.
		score = correctCount * POINTS_PER_ANSWER + secondsLeft * correctCount / Constant.QUIZ_QUESTIONS_NUMBER;
	}
}
