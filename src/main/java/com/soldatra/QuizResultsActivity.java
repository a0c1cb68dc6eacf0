/*
 * Shows the outcome of a finished quiz, passed in the intent as a serialized Quiz. It displays the
 * elapsed time, the correct count and percentage, and the points against the best points kept in
 * private shared preferences. The same figures go into a Score that the submit button saves to the
 * local database on a background AsyncTask. The other buttons start a new QuizActivity at the
 * difficulty stored in SharedData or open the options panel of the view flipper.
 */
package com.soldatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soldatra.common.Constant;
import com.soldatra.common.SharedData;
import com.soldatra.common.Utils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.Quiz;
import com.soldatra.model.Score;
import com.soldatra.sqlmanager.SQLDataManager;

public class QuizResultsActivity extends Activity implements View.OnClickListener {

    public static final String TRAINING_EXTRA = "training_extra";
    private Score mScore;
    private ProgressDialog pd;
    ViewFlipper flipper;
    RelativeLayout titleLayout;
    private TextView titleText;
    Button optionsBtn;
    SpinnerDialog spinnerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("quizPrefs.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        setContentView(R.layout.results_full_layout);
        this.spinnerDialog = new SpinnerDialog(QuizResultsActivity.this);

        titleLayout = (RelativeLayout) findViewById(R.id.resultsTitleLayout);
        titleText = (TextView) titleLayout.findViewById(R.id.screenTitleText);
        // Fixed title entry 13, after the three quiz-difficulty titles that QuizActivity picks
        // from offset 10.
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[13]);
        optionsBtn = (Button) titleLayout.findViewById(R.id.screenOptionsBtn);
        optionsBtn.setOnClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.resultsFlipper);
        String strings[] = getResources().getStringArray(R.array.quizResultScreenStrings);

        TextView timeLabel = (TextView)findViewById(R.id.training_results_time);
        timeLabel.setText(strings[0]);
        TextView timeValue = (TextView)findViewById(R.id.training_results_time_value);
        TextView correctLabel = (TextView)findViewById(R.id.training_results_correct);
        correctLabel.setText(strings[1]);
        TextView correctPercent = (TextView)findViewById(R.id.training_results_correct_percent);
        TextView correct_value = (TextView)findViewById(R.id.training_results_correct_value);
        TextView pointsLabel = (TextView)findViewById(R.id.training_results_point);
        pointsLabel.setText(strings[2]);
        TextView pointsValue = (TextView)findViewById(R.id.training_results_points_value);

        Button submitFacebook = (Button)findViewById(R.id.training_results_facebook);
        submitFacebook.setText(strings[4]);
        submitFacebook.setOnClickListener(this);
        Button newQuiz = (Button)findViewById(R.id.training_results_new_training);
        newQuiz.setText(strings[5]);
        newQuiz.setOnClickListener(this);
        Button submitScore = (Button)findViewById(R.id.training_results_submit);
        submitScore.setText(strings[3]);
        submitScore.setOnClickListener(this);

        // Read back with getSerializable, matching the Quiz that QuizActivity put under
        // TRAINING_EXTRA.
        Quiz training = (Quiz)getIntent().getExtras().getSerializable(TRAINING_EXTRA);
        // The duration comes from the Quiz's start and end dates; the end date is set when the
        // quiz is finished and scored.
        long scoreMillis = training.getEndTime().getTime() - training.getStartTime().getTime();
        timeValue.setText(Utils.minSecStringFromMillis(scoreMillis));

        //Get best score from shared preferences
        int currentBest = prefs.getInt("quiz_points", 0);
        // The best score is replaced only when strictly beaten: a score of 80 against a stored 60
        // saves 80, while 60 against 60 saves nothing.
        if (training.getScore() > currentBest) {
            prefEditor.putInt("quiz_points", training.getScore());
            prefEditor.commit();
        }

        // Reads the preference after the possible update, so a new best shows as, for example,
        // 80/80.
        pointsValue.setText(Integer.toString(training.getScore()) + "/" + prefs.getInt("quiz_points", 0));

        mScore = new Score();
        mScore.settId(training.gettId());
        // The cast binds before the division, which truncates to whole seconds: 95400 ms becomes
        // 95.
        mScore.setTime((int)scoreMillis / 1000);
        mScore.setValue(training.getScore());
        // Integer division truncates; 2 correct out of 3 would give 66.
        mScore.setPercentage(training.getCorrectCount() * 100 / Constant.QUIZ_QUESTIONS_NUMBER);
        mScore.settId(training.gettId());
        correctPercent.setText(mScore.getPercentage() + "%");
        correct_value.setText(training.getCorrectCount() + "/" + Constant.QUIZ_QUESTIONS_NUMBER);

    }

    @Override
    public void onPause() {
        this.spinnerDialog.dismiss();
        if (flipper.getDisplayedChild() != 0) {
            flipper.setDisplayedChild(0);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        if (flipper.getDisplayedChild() == 1) {
            flipper.setDisplayedChild(0);
        }
        else {
            // Back closes the options panel first and leaves the screen only from the results
            // panel.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.training_results_submit:
                // Saving runs off the UI thread; the task reports success or failure in a dialog.
                new SubmitScoreTask().execute(mScore);
                break;
            case R.id.training_results_facebook:
                Toast.makeText(QuizResultsActivity.this, "Comming soon!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.training_results_new_training:
                Intent i = new Intent(this, QuizActivity.class);
                // Reuses the difficulty stored by the last QuizActivity, so the new quiz keeps the
                // same level.
                i.putExtra(getString(R.string.quiz_difficuly_param), SharedData.getInstance().currentQuizDifficulty);
                startActivity(i);
                // Finishing here leaves no old results screen behind the new quiz.
                finish();
                break;
            case R.id.screenOptionsBtn:
                if (flipper.getDisplayedChild() == 0) {
                    flipper.setInAnimation(com.soldatra.animations.AnimationUtils.inFromRightAnimation());
                    flipper.setOutAnimation(com.soldatra.animations.AnimationUtils.outToLeftAnimation());
                    flipper.showNext();
                }
                break;
            default:
                break;
        }
    }

    private class SubmitScoreTask extends AsyncTask<Score, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it.
            pd = ProgressDialog.show(QuizResultsActivity.this, null, getResources().getString(
                    R.string.submitScore_progress));
        }

        @Override
        protected Boolean doInBackground(Score... params) {
            // Runs on a background thread; the boolean from saveScore selects the success or
            // failure message.
            return SQLDataManager.getInstance(QuizResultsActivity.this).saveScore(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(QuizResultsActivity.this);
            builder.setCancelable(false).setPositiveButton(R.string.ok, null).setTitle(R.string.submitAlert_title);
            if (result) {
                builder.setMessage(R.string.submitAlert_success);
            }
            else {
                builder.setMessage(R.string.submitAlert_fail);
            }
            builder.create().show();

        }
    }
}
