/*
 * Holds one quiz question with its answer texts, and jsonData keeps the whole JSON it came from.
 */
package com.soldatra.model;

/**
 * One quiz question. correctAnswer is one-based into answers, as the server sends it.
 */
public class Question {

	private Integer id;
	/**
	 * Language and difficulty are also kept as their own columns of the QUESTIONS table, next to
	 * jsonDATA.
	 */
	private String language;
	private String difficulty;
	private String statement;
	/**
	 * The setter keeps the array it is given, so later changes to that array show here.
	 */
	private String[] answers;
	private Integer correctAnswer;
	/**
	 * The JSON this question was parsed from, stored as is in the QUESTIONS table.
	 */
	private String jsonData;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String[] getAnswers() {
		return answers;
	}

	public void setAnswers(String[] answers) {
		this.answers = answers;
	}

	/**
	 * Subtract one before indexing, so a value of 2 means answers[1]; the value is boxed and null
	 * when unset.
	 */
	public Integer getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(Integer correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
