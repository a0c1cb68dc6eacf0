package com.soldatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.common.Constant;
import com.soldatra.common.Utils;
import com.soldatra.model.Score;
import com.soldatra.sqlmanager.SQLDataManager;

import java.util.ArrayList;

public class HighscoresActivity extends Activity implements View.OnClickListener{

	private ArrayList<Score> scoresList;
	private CustomAdapter ad;
	private boolean submitted;
	
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscores);
		Button submitButton = (Button) findViewById(R.id.highscores_submit);
		submitButton.setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.highscores_list);
		list.setItemsCanFocus(false);
		// Six matches the fixed row count that CustomAdapter reports.
		scoresList = SQLDataManager.getInstance(this).getScoreList(Constant.HIGHSCORES_DISPLAY_NUMBER);
		ad = new CustomAdapter(this, scoresList);
		list.setAdapter(ad);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.highscores_submit:
			String email = "";
			if(email==null||email.equalsIgnoreCase("")){
				//show alert
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.scoreScreen_alert_message).setCancelable(true).setPositiveButton(R.string.ok, null);
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			// Only the first score in the list is sent. Once a submission succeeds, further taps
			// in this activity instance do nothing.
			if(scoresList.size()>0&&!submitted){
				new SubmitScoreTask().execute(new Score[]{scoresList.get(0)});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a fixed table of six rows. Rows past the end of the score list are not filled in.
	 */
	private static class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Score> scoresList;

		public CustomAdapter(Context context, ArrayList<Score> scores) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			scoresList = scores;
		}

		/**
		 * The list always has 6 rows.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			//always show 6 rows
			return Constant.HIGHSCORES_DISPLAY_NUMBER;
		}

		/**
		 * Returns the row index as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			final ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.score_cell, null);
				// Creates a ViewHolder and store references to the four children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.rowId = (TextView) convertView.findViewById(R.id.score_cell_rowid);
				holder.time = (TextView) convertView.findViewById(R.id.score_cell_time);
				holder.percentage = (TextView) convertView.findViewById(R.id.score_cell_percentage);
				holder.score = (TextView) convertView.findViewById(R.id.score_cell_score);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// getCount always returns 6, so this guard stops a list shorter than six from being
			// read out of range.
			if(scoresList.size()>position){
				Score score = scoresList.get(position);
				// Row numbers are shown 1-based.
				holder.rowId.setText((position+1)+"");
				// getTime is multiplied by 1000 to give milliseconds, so 75 becomes 75000.
				holder.time.setText(Utils.minSecStringFromMillis(score.getTime()*1000));
				holder.percentage.setText(score.getPercentage()+"%");
				holder.score.setText(score.getValue()+"");
			}
			return convertView;
		}

		static class ViewHolder {
			TextView rowId;
			TextView time;
			TextView percentage;
			TextView score;
		}
	}

	/**
	 * Shows a progress dialog while it runs, then reports the result in a dialog that cannot be
	 * cancelled.
	 */
	private class SubmitScoreTask extends AsyncTask<Score, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so onPostExecute can dismiss it.
			pd = ProgressDialog.show(HighscoresActivity.this, null, getResources().getString(R.string.submitScore_progress));
		}

		@Override
		protected Boolean doInBackground(Score... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(HighscoresActivity.this);
				builder.setCancelable(false).setPositiveButton(R.string.ok, null).setTitle(R.string.submitAlert_title);
				if(result){
					builder.setMessage(R.string.submitAlert_success);
					// Set only on success, so after a failed submission the button can be tapped
					// again.
					submitted = true;
				}
				else{
					builder.setMessage(R.string.submitAlert_fail);
				}
				AlertDialog alert = builder.create();
				alert.show();
		}

	}
}
