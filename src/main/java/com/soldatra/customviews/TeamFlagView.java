/*
 * Shows a team's flag image; a tap opens TeamInfoActivity for the stored team id. The flag
 * resource and team id can be set after inflation, and setContext must supply the launching
 * context before a tap can start anything.
 */
package com.soldatra.customviews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soldatra.R;
import com.soldatra.TeamInfoActivity;

public class TeamFlagView extends ImageView implements View.OnClickListener {

	private int teamId;
	private int teamFlagResourceId;
	
	private Context context;
	
	public TeamFlagView(Context context, int teamId, int teamFlagResourceId) {
		this(context);
		this.teamId = teamId;
		setTeamFlagResourceId(teamFlagResourceId);
	}

	public TeamFlagView(Context context) {
		super(context);
		// Every constructor makes the view its own click listener, so taps always reach onClick.
		setOnClickListener(this);
	}

	public TeamFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public TeamFlagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}
	
	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
	
	public int getTeamFlagResourceId() {
		return teamFlagResourceId;
	}

	public void setTeamFlagResourceId(int teamFlagResourceId) {
		this.teamFlagResourceId = teamFlagResourceId;
		// Stores the id and shows that drawable in one call, so both stay in step.
		this.setImageResource(teamFlagResourceId);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		try {
			// A team id of 0, the unset default, makes the tap do nothing.
			if (teamId != 0){
				Intent i = new Intent(context,TeamInfoActivity.class);
				i.putExtra(context.getString(R.string.flag_team_id), teamId);
				context.startActivity(i);
			}
		} catch (Exception e) {
		}	
	}

	
}
