/*
 * Runs one timed multiple-choice quiz. onCreate loads exactly Constant.QUIZ_QUESTIONS_NUMBER
 * questions for the chosen difficulty and the device language. It tries the local database first;
 * otherwise it sends a web request whose reply comes back as a local broadcast tagged with this
 * screen's UUID. Once the list is ready, a ListIterator walks it: showNextQuestion fills the
 * answer buttons, a tap grades the answer and posts a delayed NEXT_QUESTION message, and the
 * handler moves on. Either the 150-second chronometer limit or the last question hands the Quiz to
 * QuizResultsActivity and finishes this screen.
 */
package com.soldatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.common.Constant;
import com.soldatra.common.SharedData;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Question;
import com.soldatra.model.Quiz;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.sqlmanager.SQLDataManager;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;

public class QuizActivity extends Activity implements View.OnClickListener {

    /**
     * Milliseconds between tapping an answer and the next question, so the green or red marking
     * stays visible for that long.
     */
    private static final long CORRECT_ANSWER_DELAY = 1000;
    private static final long WRONG_ANSWER_DELAY = 1000;
    /**
     * The handler's what-code; onClick posts it after grading an answer, and handleMessage reacts
     * to no other code.
     */
    public static final int NEXT_QUESTION = 0;
    public static final int NEW_TRAINING_CODE = 0;
    public static final int SIMPLE_QUIZ_ID = 1;
    public static final int PRO_QUIZ_ID = 2;
    private Chronometer mTimeLabel;
    private TextView mProgressLabel;
    private TextView mQuestionSubjectLabel;
    ArrayList<Button> mButtonList;
    /**
     * Collects the start time and correct count during play; it is finished and sent to the
     * results screen on timeout or after the last question.
     */
    private Quiz mQuiz;
    private long mStartTime;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case NEXT_QUESTION:
                    // A quiz already ended by the timer takes no further question.
                    if (!isFinishing())
                        showNextQuestion();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Zero-based position in mButtonList of the button holding the right answer, set by
     * decorateWithQuestion and compared in onClick.
     */
    private int mCorrectIndex;
    private ProgressBar mProgressBar;
    AdView adView;
    private ArrayList<Question> questionsList = new ArrayList<Question>();
    /**
     * Null until a full question list is loaded; showNextQuestion dereferences it, so it must only
     * run after one of the two loading paths has set it.
     */
    private ListIterator<Question> mListIterator;
    /**
     * Makes sure the ten-second warning fires on a single tick only.
     */
    private boolean timeOutDisplayed = false;
    ViewFlipper flipper;
    RelativeLayout titleLayout;
    private TextView titleText;
    Button optionsBtn;
    private int difficulty;
    private String[] difficultyOptions;
    SpinnerDialog spinnerDialog;
    /**
     * A new random id per screen instance, sent with the web request and checked in the receiver,
     * so replies meant for another quiz screen are ignored.
     */
    UUID screenId;
    // Registered in onCreate, unregistered in onDestroy
    BroadcastReceiver questionsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_quiz_full_layout);
        this.screenId = UUID.randomUUID();
        this.spinnerDialog = new SpinnerDialog(QuizActivity.this);
        // The spinner stays up until questions are shown; the load paths dismiss it on success,
        // and onPause also dismisses it.
        this.spinnerDialog.show();

        //Read quiz difficulty specified in intent
        this.difficulty = getIntent().getExtras().getInt(getString(R.string.quiz_difficuly_param));
        // Kept in SharedData so QuizResultsActivity can start a new quiz at the same level.
        SharedData.getInstance().currentQuizDifficulty = difficulty;
        this.difficultyOptions = getResources().getStringArray(R.array.quizDifficultyArray);
        linkViewsToResources();

        //inits broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(questionsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(getString(R.string.REST_CALL_QUESTIONS_DONE))) {
                    // A reply counts only when its screenId extra matches this instance's UUID.
                    if (intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())) {
                        String data = intent.getStringExtra(getString(R.string.jsonPayloadName));
                        questionsList.clear();
                        questionsList.addAll(JSONParsers.parseQuestionsJSON(data));
                        // Only a list of exactly the required size starts the quiz; a shorter or
                        // longer reply shows the error toast and closes the screen.
                        if (questionsList != null && questionsList.size() == Constant.QUIZ_QUESTIONS_NUMBER) {
                            mListIterator = questionsList.listIterator();
                            showNextQuestion();
                            // Resetting the base here makes the time limit count from the first
                            // question shown, not from screen creation.
                            mTimeLabel.setBase(SystemClock.elapsedRealtime());
                            mTimeLabel.start();
                            spinnerDialog.dismiss();
                        }
                        else {
                            Toast.makeText(QuizActivity.this,
                                    "Cannot get questions from server, please try again later...", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }
        }, new IntentFilter(getString(R.string.REST_CALL_QUESTIONS_DONE)));

        //try to load questions from local DB

        try {
            questionsList.clear();
            // Difficulty is one-based: difficulty 1 selects difficultyOptions[0].
            questionsList.addAll(SQLDataManager.getInstance(this).fetchQuestions(Locale.getDefault().getLanguage(),
                    difficultyOptions[difficulty - 1], Constant.QUIZ_QUESTIONS_NUMBER));
        }
        catch (Exception e) {
        }

        // Any exception from the database read is swallowed and leaves the list short, so control
        // falls through to the web request below.
        if (questionsList != null && questionsList.size() == Constant.QUIZ_QUESTIONS_NUMBER) {

            mListIterator = questionsList.listIterator();
            showNextQuestion();
            mTimeLabel.setBase(SystemClock.elapsedRealtime());
            mTimeLabel.start();
            spinnerDialog.dismiss();
        }
        else {
            // The reply is handled asynchronously by questionsReceiver above.
            WSDataManager.fetchQuestions(Constant.QUIZ_QUESTIONS_NUMBER,
                    Locale.getDefault().getLanguage(), difficultyOptions[difficulty - 1], this, screenId.toString());
        }
    }

    private void linkViewsToResources() {

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleText = (TextView) titleLayout.findViewById(R.id.screenTitleText);
        // Titles for this screen start at offset 10, so difficulty 1 shows entry 11 and difficulty
        // 2 shows entry 12.
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[10 + this.difficulty]);
        optionsBtn = (Button) titleLayout.findViewById(R.id.screenOptionsBtn);
        optionsBtn.setOnClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.simpleQuizFlipper);
        mTimeLabel = (Chronometer)findViewById(R.id.training_counter);
        mTimeLabel.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // Elapsed time is measured from the base set when the first question appeared:
                // past 140000 ms (140 s) the timer turns red once.
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 140000L
                        && !timeOutDisplayed) {
                    timeOutDisplayed = true;
                    chronometer.setTextColor(Color.RED);
                    Toast.makeText(QuizActivity.this, "10 seconds remaining...", Toast.LENGTH_SHORT).show();
                }
                else if (!isFinishing() && SystemClock.elapsedRealtime() - chronometer.getBase() > 150000L) {
                    mQuiz.finishQuizAndSetScore();
                    Intent i = new Intent(QuizActivity.this, QuizResultsActivity.class);
                    i.putExtra(QuizResultsActivity.TRAINING_EXTRA, mQuiz);
                    startActivity(i);
                    finish();
                }

            }
        });
        mProgressBar = (ProgressBar)findViewById(R.id.training_progress);
        mProgressLabel = (TextView)findViewById(R.id.training_step);
        mQuestionSubjectLabel = (TextView)findViewById(R.id.training_subject);
        mButtonList = new ArrayList<Button>();
        mButtonList.add((Button)findViewById(R.id.training_button1));
        mButtonList.add((Button)findViewById(R.id.training_button2));
        mButtonList.add((Button)findViewById(R.id.training_button3));
        mButtonList.add((Button)findViewById(R.id.training_button4));
        // The Quiz is created before any question is shown, so the tick listener and
        // showNextQuestion always have one to finish.
        mQuiz = new Quiz();
        // Wall-clock start time; the results screen derives the duration from it and the end time.
        mStartTime = System.currentTimeMillis();
        mQuiz.setStartTime(new Date(mStartTime));
        mProgressBar.setMax(Constant.QUIZ_QUESTIONS_NUMBER);

        adView = (AdView) findViewById(R.id.quizAdLayout);
        adView.loadAd(new AdRequest());
    }

    @Override
    public void onPause() {
        this.spinnerDialog.dismiss();
        // Leaving the screen always returns the flipper to the quiz panel, child 0.
        if (flipper.getDisplayedChild() != 0) {
            flipper.setDisplayedChild(0);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate goes with the screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(questionsReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Child 1 is the options panel opened by the options button; Back closes it first and only
        // otherwise asks to quit.
        if (flipper.getDisplayedChild() == 1) {
            flipper.setDisplayedChild(0);
        }
        else {
            AlertDialog alert = new AlertDialog.Builder(this).setMessage(R.string.training_quit).setCancelable(false)
                    .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Quitting reports RESULT_CANCELED and never reaches the results
                            // screen.
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screenOptionsBtn:
                if (flipper.getDisplayedChild() == 0) {
                    flipper.setInAnimation(com.soldatra.animations.AnimationUtils.inFromRightAnimation());
                    flipper.setOutAnimation(com.soldatra.animations.AnimationUtils.outToLeftAnimation());
                    flipper.showNext();
                }
                break;
            default:
                // Removing every answer listener blocks a second tap during the delay;
                // decorateWithQuestion sets them again for the next question.
                for (Button button : mButtonList) {
                    button.setOnClickListener(null);
                }
                Button btn = (Button)v;
                Message message = new Message();
                message.what = NEXT_QUESTION;
                // The tapped button's list position is compared with mCorrectIndex, which already
                // accounts for the shuffle.
                if (mButtonList.indexOf(btn) == mCorrectIndex) {
                    // correct answer
                    mQuiz.setCorrectCount(mQuiz.getCorrectCount() + 1);
                    btn.setBackgroundResource(R.drawable.quiz_correct_answer_btn_check);
                    btn.setTextColor(getResources().getColor(R.color.CB_DARK_GREEN));
                    btn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.grey_shadow));
                    handler.sendMessageDelayed(message, CORRECT_ANSWER_DELAY);
                }
                else {
                    btn.setBackgroundResource(R.drawable.quiz_wrong_btn);
                    btn.setTextColor(getResources().getColor(R.color.CB_DARK_RED));
                    btn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.grey_shadow));

                    handler.sendMessageDelayed(message, WRONG_ANSWER_DELAY);
                }

                break;

        }
    }

    private void showNextQuestion() {

        if (mListIterator.hasNext()) {
            // nextIndex is read before next(). On the first call it is 0, so the label reads 1/N
            // and the progress bar shows 1.
            mProgressLabel.setText((mListIterator.nextIndex() + 1) + "/" + Constant.QUIZ_QUESTIONS_NUMBER);
            mProgressBar.setProgress(mListIterator.nextIndex() + 1);
            Question question = mListIterator.next();
            decorateWithQuestion(question);
        }
        else {
            // With no question left, the quiz is scored and handed to the results screen, the same
            // way as on timeout.
            mQuiz.finishQuizAndSetScore();
            Intent i = new Intent(this, QuizResultsActivity.class);
            i.putExtra(QuizResultsActivity.TRAINING_EXTRA, mQuiz);
            startActivity(i);
            finish();
        }

    }

    private void decorateWithQuestion(Question question) {

        // Null answers are dropped, so the number of visible buttons equals the non-null answers;
        // with three answers the fourth button is GONE.
        String[] answersArray = question.getAnswers();
        ArrayList<String> array = new ArrayList<String>();

        for (String s : answersArray) {
            if (s != null) {
                array.add(s);
            }
        }

        // enable the buttons, one for each answer
        for (Button but : mButtonList) {
            but.setVisibility(mButtonList.indexOf(but) < array.size() ? View.VISIBLE : View.GONE);
            but.setOnClickListener(this);
            but.setBackgroundResource(R.drawable.quiz_answer_btn);

            but.setTextColor(getResources().getColor(android.R.color.white));
            but.setShadowLayer(1, 0, 1, getResources().getColor(android.R.color.black));

        }

        // check the correct one before shuffling
        mCorrectIndex = question.getCorrectAnswer();
        // getCorrectAnswer is a one-based position among the non-null answers. For example, 2 with
        // answers A, B, C picks "B" before the shuffle.
        String correctAnswer = array.get(mCorrectIndex - 1);

        // shuffle array
        Collections.shuffle(array);
        int count = array.size();

        // assign the shuffled answers to the buttons
        try {
            for (int i = 0; i < count; i++) {
                if (array.get(i) != null) {
                    Button but = mButtonList.get(i);
                    but.setText(array.get(i));
                }
            }
        }
        catch (Exception e) {
            // stops when there are more answers than buttons
        }

        // find the correct answer index
        for (int i = 0; i < count; i++) {
            // Text comparison locates the right answer after the shuffle: if the order becomes C,
            // A, B, mCorrectIndex becomes 2. Identical answer texts would match the first one.
            if (array.get(i).equals(correctAnswer)) {
                mCorrectIndex = i;
                break;
            }
        }

        // decorate question
        mQuestionSubjectLabel.setText(question.getStatement());

    }
}
