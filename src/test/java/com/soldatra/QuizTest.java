/*
 * Plays the quiz screens under Robolectric. Answers are picked by looking up each shown question
 * in stubs/data/questions.json and comparing the button texts with its correct answer. A quiz
 * moves on only when the main looper is idled past the answer's delay, so play and nextQuestion
 * pair each click with a one-second idle. Results are read from the results screen, the best score
 * from the quizPrefs.prefs shared preferences, and submitted scores from the database. Some tests
 * first open the start screen and wait until fifteen easy questions are stored, so that the quiz
 * can be served from the database instead of the server.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.model.Question;
import com.soldatra.model.Quiz;
import com.soldatra.model.Score;
import com.soldatra.sqlmanager.SQLDataManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quiz, its results and the high scores, with the score and best-score rules.
 */
public class QuizTest extends AppTestBase {

	/**
	 * The four answer buttons, scanned in this order both to read the shown answers and to find
	 * the one to click.
	 */
	private static final int[] ANSWER_BUTTONS = { R.id.training_button1, R.id.training_button2, R.id.training_button3, R.id.training_button4 };

	@Test
	public void easyQuizFromDatabaseGoesToResults() throws Exception {
		// The wait below needs at least fifteen easy questions stored, as many as one quiz asks.
		final Activity knockout = firstStart();
		waitFor(new Condition() {
			public boolean holds() {
				return storedQuestions(knockout, "easy") >= 15;
			}
		});
		// Only create has run here, so the main looper has not been idled when the first question
		// is checked.
		ActivityController<QuizActivity> started = Robolectric.buildActivity(QuizActivity.class, quizIntent(1)).create();
		// from the database: the first question is there once onCreate has run, before the main
		// looper could have delivered any reply from the server
		assertEquals("1/15", text(started.get(), R.id.training_step));
		// The rest of the lifecycle is run by hand, in the same steps setup runs after create.
		Activity quiz = started.start().postCreate(null).resume().visible().get();
		assertEquals("Simple quiz", text(quiz, R.id.screenTitleText));
		Set<String> asked = new HashSet<String>();
		for (int i = 0; i < 15; i++) {
			assertEquals((i + 1) + "/15", text(quiz, R.id.training_step));
			JSONObject question = question(text(quiz, R.id.training_subject));
			assertEquals("en", question.getString("language"));
			assertEquals("easy", question.getString("difficulty"));
			// add returns false for a repeat, so no question may be asked twice in one quiz.
			assertTrue(asked.add(question.getString("statement")));
			Set<String> shown = new HashSet<String>();
			for (int id : ANSWER_BUTTONS) {
				shown.add(text(quiz, id));
			}
			// The four buttons must show exactly the question's answers, in any order.
			assertEquals(answers(question), shown);
			// seven right (the first and the last six), eight wrong
			boolean right = i == 0 || i >= 9;
			Button clicked = answer(quiz, right);
			assertEquals(right ? R.drawable.quiz_correct_answer_btn_check : R.drawable.quiz_wrong_btn,
					shadowOf(clicked.getBackground()).getCreatedFromResId());
			// The clicked button's text turns green when the answer is right and red when it is
			// wrong.
			assertEquals(quiz.getResources().getColor(right ? R.color.CB_DARK_GREEN : R.color.CB_DARK_RED), clicked.getCurrentTextColor());
			nextQuestion();
		}
		// After the fifteenth answer the quiz finishes itself and opens the results.
		assertTrue(quiz.isFinishing());

		Activity results = openNext(quiz);
		assertEquals("7/15", text(results, R.id.training_results_correct_value));
		// 700 / 15 truncates
		assertEquals("46%", text(results, R.id.training_results_correct_percent));
		String time = text(results, R.id.training_results_time_value);
		// The time is shown as mm:ss and must stay under a minute in this test.
		assertTrue(time, time.matches("00:[0-5]\\d"));
		int seconds = Integer.parseInt(time.substring(3));
		// 10 points a right answer plus the seconds left of 150, scaled by 7 of 15 right
		int points = 70 + (150 - seconds) * 7 / 15;
		// E.g. with 40 seconds taken: 70 + 110 * 7 / 15 = 70 + 51 = 121, shown as 121/121 because
		// the first score is also the best so far.
		assertEquals(points + "/" + points, text(results, R.id.training_results_points_value));
		// The best score is stored under quiz_points.
		assertEquals(points, quizPrefs(results).getInt("quiz_points", 0));

		// Submitting stores the score, and the wait is for the success alert.
		results.findViewById(R.id.training_results_submit).performClick();
		waitForAlert(results.getString(R.string.submitAlert_success));
		// Up to six scores are asked for; the fresh database holds only this one.
		List<Score> stored = SQLDataManager.getInstance(results).getScoreList(6);
		assertEquals(1, stored.size());
		assertEquals(points, stored.get(0).getValue());
		assertEquals(46, stored.get(0).getPercentage());
		assertEquals(seconds, stored.get(0).getTime());

		// A new quiz is started from the results screen, which finishes itself.
		results.findViewById(R.id.training_results_new_training).performClick();
		assertTrue(results.isFinishing());
		assertEquals("Simple quiz", text(openNext(results), R.id.screenTitleText));
	}

	@Test
	public void proQuizFromServerAndBackAsksBeforeQuitting() throws Exception {
		// a fresh database holds no questions, so they come from the server
		assertEquals(0, storedQuestions(RuntimeEnvironment.getApplication(), "pro"));
		Activity quiz = startQuiz(2);
		waitForQuestions(quiz);
		assertEquals("Pro quiz", text(quiz, R.id.screenTitleText));
		JSONObject question = question(text(quiz, R.id.training_subject));
		assertEquals("en", question.getString("language"));
		assertEquals("pro", question.getString("difficulty"));
		// the server's reply is kept for the next quiz
		assertEquals(15, storedQuestions(quiz, "pro"));
		Button clicked = answer(quiz, true);
		assertEquals(R.drawable.quiz_correct_answer_btn_check, shadowOf(clicked.getBackground()).getCreatedFromResId());
		nextQuestion();
		assertEquals("2/15", text(quiz, R.id.training_step));

		// Back does not leave at once; it asks first.
		quiz.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(quiz.getString(R.string.training_quit), shadowOf(ask).getMessage().toString());
		// The negative button keeps the quiz; idling lets the dialog close.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(quiz.isFinishing());
		quiz.onBackPressed();
		// The positive button quits.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void timerWarnsAt140SecondsAndEndsAt150() throws Exception {
		// the chronometer and its ticks run on SystemClock, which the paused looper moves on
		Activity quiz = startQuiz(1);
		waitForQuestions(quiz);
		Chronometer timer = (Chronometer) quiz.findViewById(R.id.training_counter);
		// A Chronometer ticks only in a visible window; Robolectric's window manager never tells the
		// window that the app is shown, so the test tells it as Android's would.
		ReflectionHelpers.callInstanceMethod(quiz.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		// At 139 seconds the warning has not come yet; it is due at 140.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(139));
		assertNull(ShadowToast.getTextOfLatestToast());
		// At 141 seconds, past the 140 mark, both the toast and the red timer text must be there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("10 seconds remaining...", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, timer.getCurrentTextColor());
		// At 149 seconds the quiz is still running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(quiz.isFinishing());
		// Past 150 seconds the quiz ends by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(quiz.isFinishing());
		Activity results = openNext(quiz);
		// With nothing answered, no answer is right, the seconds left are scaled by zero, and both
		// the score and the best are 0.
		assertEquals("0/15", text(results, R.id.training_results_correct_value));
		assertEquals("0/0", text(results, R.id.training_results_points_value));
	}

	@Test
	public void highscoresListTheSixBestAndSubmitWantsEmail() throws Exception {
		final Activity knockout = firstStart();
		waitFor(new Condition() {
			public boolean holds() {
				return storedQuestions(knockout, "easy") >= 15;
			}
		});
		// seven quizzes, each started from the last one's results, each score submitted
		List<String[]> rows = new ArrayList<String[]>();
		Activity quiz = startQuiz(1);
		// Seven scores, one more than the list shows, so the lowest must drop out; 15 right and 0
		// right give the top and the bottom.
		int[] rightCounts = { 4, 13, 0, 8, 15, 1, 11 };
		for (int k = 0; k < rightCounts.length; k++) {
			play(quiz, rightCounts[k]);
			Activity results = openNext(quiz);
			// The points text is "score/best"; only the part before the slash belongs to this
			// quiz.
			String points = text(results, R.id.training_results_points_value);
			rows.add(new String[] { text(results, R.id.training_results_time_value), text(results, R.id.training_results_correct_percent),
					points.substring(0, points.indexOf('/')) });
			// Reset so that waitForAlert sees only this round's alert, not the success alert left
			// from the round before.
			ShadowAlertDialog.reset();
			results.findViewById(R.id.training_results_submit).performClick();
			waitForAlert(results.getString(R.string.submitAlert_success));
			results.findViewById(R.id.training_results_new_training).performClick();
			quiz = openNext(results);
		}
		// Sorted by points, highest first, the order the high scores screen is expected to show;
		// Collections.sort is stable, so equal points keep their play order.
		Collections.sort(rows, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Integer.parseInt(b[2]) - Integer.parseInt(a[2]);
			}
		});

		// the menu's "High scores" row
		knockout.findViewById(R.id.screenOptionsBtn).performClick();
		ListView menu = (ListView) knockout.findViewById(R.id.menuListView);
		shadowOf(menu).populateItems();
		// Position 11 of the populated menu; a change to the menu's order moves this row.
		menu.performItemClick(menu.getChildAt(11), 11, 11);
		Activity highscores = openNext(knockout);
		ListView list = (ListView) highscores.findViewById(R.id.highscores_list);
		shadowOf(list).populateItems();
		// Seven were submitted, and six are shown.
		assertEquals(6, list.getChildCount());
		for (int i = 0; i < 6; i++) {
			// Each row holds the rank from 1, the time, the percent and the points, matching the
			// sorted results.
			assertEquals(Arrays.asList(String.valueOf(i + 1), rows.get(i)[0], rows.get(i)[1], rows.get(i)[2]),
					Arrays.asList(text(list.getChildAt(i), R.id.score_cell_rowid), text(list.getChildAt(i), R.id.score_cell_time),
							text(list.getChildAt(i), R.id.score_cell_percentage), text(list.getChildAt(i), R.id.score_cell_score)));
		}

		// Submitting from the high scores screen shows the scoreScreen alert message.
		highscores.findViewById(R.id.highscores_submit).performClick();
		assertEquals(highscores.getString(R.string.scoreScreen_alert_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void onlyAHigherScoreReplacesTheBestAndNewQuizKeepsTheDifficulty() throws Exception {
		Activity quiz = startQuiz(2);
		waitForQuestions(quiz);
		play(quiz, 5);
		// the results screen as the quiz opened it, with the quiz's score in its extra
		Intent done = shadowOf(quiz).getNextStartedActivity();
		int points = ((Quiz) done.getSerializableExtra(QuizResultsActivity.TRAINING_EXTRA)).getScore();
		SharedPreferences prefs = quizPrefs(quiz);

		// A stored best one above this score must stay, shown after the slash.
		prefs.edit().putInt("quiz_points", points + 1).commit();
		Activity results = Robolectric.buildActivity(QuizResultsActivity.class, done).setup().get();
		assertEquals(points + "/" + (points + 1), text(results, R.id.training_results_points_value));
		assertEquals(points + 1, prefs.getInt("quiz_points", 0));

		// A stored best one below is replaced by this score.
		prefs.edit().putInt("quiz_points", points - 1).commit();
		results = Robolectric.buildActivity(QuizResultsActivity.class, done).setup().get();
		assertEquals(points + "/" + points, text(results, R.id.training_results_points_value));
		assertEquals(points, prefs.getInt("quiz_points", 0));

		results.findViewById(R.id.training_results_new_training).performClick();
		Intent again = shadowOf(results).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), again.getComponent().getClassName());
		// The new quiz keeps difficulty 2 as an int extra.
		assertEquals(2, again.getIntExtra(results.getString(R.string.quiz_difficuly_param), 0));
	}

	@Test
	public void scoreRule() {
		// 10 points a right answer, plus the seconds left of 150 scaled by the share right
		assertEquals(210, score(15, 90));
		// past the limit no seconds are left
		assertEquals(70, score(7, 200));
	}

	/**
	 * Backdates the start by the given seconds, so finishing now measures that time. E.g. 15 right
	 * in 90 seconds gives 150 + (150 - 90) * 15 / 15 = 210, and 7 right after 200 seconds gives
	 * 70, with no seconds left.
	 */
	private static int score(int right, int seconds) {
		Quiz quiz = new Quiz();
		quiz.setStartTime(new Date(System.currentTimeMillis() - seconds * 1000L));
		quiz.setCorrectCount(right);
		quiz.finishQuizAndSetScore();
		return quiz.getScore();
	}

	private static Activity startQuiz(int difficulty) {
		return Robolectric.buildActivity(QuizActivity.class, quizIntent(difficulty)).setup().get();
	}

	private static Intent quizIntent(int difficulty) {
		// The extra key is written out here while other code reads it from
		// R.string.quiz_difficuly_param, so the two must stay the same.
		return new Intent().putExtra("quiz_difficuly_param", difficulty);
	}

	private static void waitForQuestions(final Activity quiz) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				// The step text reads 1/15 once the questions are loaded.
				return text(quiz, R.id.training_step).equals("1/15");
			}
		});
	}

	/** Answers all fifteen questions, the first right ones rightly. */
	private static void play(Activity quiz, int right) throws Exception {
		for (int i = 0; i < 15; i++) {
			// Answers before index right are right and the rest wrong, e.g. play(quiz, 5) answers
			// questions 1 to 5 rightly.
			answer(quiz, i < right);
			nextQuestion();
		}
	}

	/** Clicks the right answer, or a wrong one, picked by the server's data. */
	private static Button answer(Activity quiz, boolean right) throws Exception {
		JSONObject question = question(text(quiz, R.id.training_subject));
		// correct_answer counts from 1, so a value of 1 picks the array's first answer.
		String correct = question.getJSONArray("answers").getString(question.getInt("correct_answer") - 1);
		for (int id : ANSWER_BUTTONS) {
			Button button = (Button) quiz.findViewById(id);
			// A button qualifies when its match with the correct text equals the wanted result, so
			// right=false clicks the first wrong answer in button order.
			if (button.getText().toString().equals(correct) == right) {
				button.performClick();
				return button;
			}
		}
		// Reached only if no button shows the wanted kind of answer.
		throw new AssertionError("no such answer");
	}

	/** Lets the answer's feedback delay pass. */
	private static void nextQuestion() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The question with this statement in the server's data. */
	private static JSONObject question(String statement) throws Exception {
		// Read from the file on every call, not through the app, so the expected answers do not
		// depend on what the app stored.
		JSONArray questions = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/questions.json").toPath()), "UTF-8"))
				.getJSONArray("questions");
		for (int i = 0; i < questions.length(); i++) {
			if (questions.getJSONObject(i).getString("statement").equals(statement)) {
				return questions.getJSONObject(i);
			}
		}
		// A statement missing from the file means the screen showed something the server never
		// sent.
		throw new AssertionError("not a question of the server: " + statement);
	}

	private static Set<String> answers(JSONObject question) throws Exception {
		Set<String> answers = new HashSet<String>();
		for (int i = 0; i < question.getJSONArray("answers").length(); i++) {
			answers.add(question.getJSONArray("answers").getString(i));
		}
		return answers;
	}

	private static int storedQuestions(Context context, String difficulty) {
		// 1024 is a limit above any count these tests expect, and a null result counts as none
		// stored.
		Collection<Question> stored = SQLDataManager.getInstance(context).fetchQuestions("en", difficulty, 1024);
		return stored == null ? 0 : stored.size();
	}

	private static SharedPreferences quizPrefs(Context context) {
		// The file that holds the best score under quiz_points.
		return context.getSharedPreferences("quizPrefs.prefs", Context.MODE_PRIVATE);
	}

	private static void waitForAlert(final String message) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				// Null until any alert has shown, and its message may be null too, so both are
				// checked before the text is compared.
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				return alert != null && shadowOf(alert).getMessage() != null && message.equals(shadowOf(alert).getMessage().toString());
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
