/*
 * Shows one match as a row from the match layout: initView inflates it and binds the flag, name
 * and time views, and the match constructor then calls fillDataFromMatch to write both teams, a
 * countdown or current result, and the start date and hour. Filling relies on those bindings
 * already existing. Missing teams get the to-be-decided string, and a missing start time leaves
 * the three time labels untouched.
 */
package com.soldatra.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatra.R;
import com.soldatra.model.Match;
import com.soldatra.model.Team;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MatchLayout extends LinearLayout {
	private LayoutInflater	inflater;
	
	/**
	 * findViewById leaves these null if match_layout lacks an ID, and filling would then throw a
	 * NullPointerException.
	 */
	TeamFlagView								homeTeamFlag;
	TeamFlagView								awayTeamFlag;
	
	TextView										homeTeamNameTxt;
	TextView										awayTeamNameTxt;
	
	TextView										daysToGoTxt;
	
	TextView										matchDateTxt;
	
	TextView										matchHourTxt;

	
	public MatchLayout(Context ctxt, Match match) {
		this(ctxt);
		
		fillDataFromMatch(ctxt, match);
	}
	
	private void fillDataFromMatch(Context ctxt, Match match) {
		Team team = match.getHomeTeam();
		
		if (team != null) {
			// For example, team "Czech Republic" looks up flag_czech_republic; an absent drawable
			// gives resource ID 0.
			String mDrawableName = "flag_" + team.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName , "drawable", ctxt.getPackageName());
			
			homeTeamFlag.setTeamId(team.getId());
			homeTeamFlag.setTeamFlagResourceId(resID);
			homeTeamFlag.setContext(ctxt);
			
			homeTeamNameTxt.setText(team.getName());
		} else {
			homeTeamNameTxt.setText(ctxt.getString(R.string.toBeDecidedString));
		}
		
		team = match.getAwayTeam();
		
		if (team != null) {
			String mDrawableName = "flag_" + team.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName , "drawable", ctxt.getPackageName());
			
			awayTeamFlag.setTeamId(team.getId());
			awayTeamFlag.setTeamFlagResourceId(resID);
			awayTeamFlag.setContext(ctxt);
			
			awayTeamNameTxt.setText(team.getName());
		} else {
			awayTeamNameTxt.setText(ctxt.getString(R.string.toBeDecidedString));
		}
	
		Date date = match.getStartsAt();
		
		if (date != null) {
			//build the actual requested date structure
			Configuration config = new Configuration();
			Settings.System.getConfiguration(getContext().getContentResolver(), config);
			Calendar matchDate = Calendar.getInstance();
			matchDate.setTime(date);
			
			Calendar dateNow = Calendar.getInstance();
			dateNow.setTime(new Date());

			//get the difference between the dates
			long difference = matchDate.getTimeInMillis() - dateNow.getTimeInMillis();
			
			// Whole days, hours and minutes to go, each cut down from the same difference.
			long days 		= difference/(1000 * 60 * 60 * 24);
			// Each is a total, not a remainder: 26 h 30 min gives days 1, hours 26, minutes 1590.
			long hours 		= difference/(1000 * 60 * 60);
			long minutes 	= difference/(1000 * 60);
			
			// Checked first so a started match, or one under a full minute away such as 59,999 ms,
			// shows its result instead of a countdown.
			if (minutes <= 0) {
				daysToGoTxt.setText(match.getCurrentResult());
			}	else if (days > 0) {
				// Only the largest unit shows: 26 h 30 min prints 1 plus the days string.
				daysToGoTxt.setText(days + " " + ctxt.getString(R.string.daysToGoString));
			} else if (hours > 0) {
				// Under a day, e.g. 3 h 20 min prints 3 hours.
				daysToGoTxt.setText(hours + " " + ctxt.getString(R.string.hoursToGoString));
			} else if (minutes > 0) {
				daysToGoTxt.setText(minutes + " " + ctxt.getString(R.string.minutesToGoString));
			}
			
			/*
			 * set the first date label which will look something like this
			 * 	"Aug 19, 2008"
			 */
			matchDate = Calendar.getInstance();
			// This Calendar takes the device's default time zone, so date and hour print in local
			// time.
			TimeZone tz = matchDate.getTimeZone();
			
			// No Locale is given, so month names follow the device default.
			DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
			formatter.setTimeZone(tz);
			matchDateTxt.setText(formatter.format(date));
			
			/*
			 * set the time
			 */
			formatter = new SimpleDateFormat("HH:mm a");
			// The Match's Date is already the right moment; shown in device time like the day.
			formatter.setTimeZone(tz);
			
			matchHourTxt.setText(formatter.format(date));
		}
	}
	
	public MatchLayout(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The XML inflation constructor binds the same views but never receives a match to fill.
	 */
	public MatchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	
	private void initView(Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the layout's children become this view's children, which the lookups
		// below rely on.
		inflater.inflate(R.layout.match_layout, this);
		
		homeTeamFlag	= (TeamFlagView)findViewById(R.id.match1stTeamImage);
		awayTeamFlag	= (TeamFlagView)findViewById(R.id.match2ndTeamImage);
		
		homeTeamNameTxt	= (TextView)findViewById(R.id.match1stTeamName);
		awayTeamNameTxt	= (TextView)findViewById(R.id.match2ndTeamName);
		
		daysToGoTxt		= (TextView)findViewById(R.id.matchDaysToGoText);
		matchDateTxt	= (TextView)findViewById(R.id.matchGameDateText);
		matchHourTxt	= (TextView)findViewById(R.id.matchGameHourText);
	}
}
