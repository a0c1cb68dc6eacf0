/*
 * Creates the database file on first open through SQLiteOpenHelper.onCreate and keeps one writable
 * handle in myDataBase.
 */
package com.soldatra.sqlmanager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Owns the app's SQLite file and its schema. Each data table keeps the JSON of one object in
 * jsonDATA under the object's server id as _id, the primary key, so a second insert of the same
 * id fails. SCORES numbers its own rows.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "soldatra.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing file.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Null until openDataBase runs.
	 */
	public SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Opening the helper once runs onCreate when the file is new, so the tables exist before
	 * openDataBase.
	 */
	public void createDataBase() throws IOException {
		// The returned handle is dropped, but SQLiteOpenHelper keeps the database open, so
		// openDataBase then gets the same one.
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		myDataBase = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// last_refresh is plain TEXT, and SQLite does no date checks on it.
		db.execSQL("CREATE TABLE TEAMS (_id INTEGER PRIMARY KEY, jsonDATA TEXT, last_refresh TEXT)");
		db.execSQL("CREATE TABLE MATCHES (_id INTEGER PRIMARY KEY, jsonDATA TEXT, last_refresh TEXT)");
		// team_id sits beside jsonDATA so the rows of one team can be selected without parsing the
		// JSON.
		db.execSQL("CREATE TABLE PLAYERS (_id INTEGER PRIMARY KEY, team_id INTEGER, jsonDATA TEXT, last_refresh TEXT)");
		db.execSQL("CREATE TABLE STANDINGS (_id INTEGER PRIMARY KEY, team_id INTEGER, jsonDATA TEXT, last_refresh TEXT)");
		db.execSQL("CREATE TABLE QUESTIONS (_id INTEGER PRIMARY KEY, language TEXT, difficulty TEXT, jsonDATA TEXT, last_refresh TEXT)");
		db.execSQL("CREATE TABLE NEWS (_id INTEGER PRIMARY KEY, teamId INTEGER, jsonDATA TEXT, last_refresh TEXT)");
		// AUTOINCREMENT keeps SQLite from reusing the id of a deleted score row.
		db.execSQL("CREATE TABLE SCORES (_id INTEGER PRIMARY KEY AUTOINCREMENT, correct INTEGER, points INTEGER, time INTEGER, quizId TEXT)");
	}

	/**
	 * There is only one version of the schema so far.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
