package com.soldatra.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.R;
import com.soldatra.adapters.EventsListAdapter;
import com.soldatra.common.SharedData;
import com.soldatra.model.Event;
import com.soldatra.model.Match;
import com.soldatra.model.Team;

import java.util.ArrayList;

public class LiveMatchLayout extends LinearLayout {
	private LayoutInflater							inflater;

	/**
	 * Static and shared by every instance; only the one-argument constructor advances it, so it
	 * counts creations and indexes shouldExpandLiveEventsList.
	 */
	public static int								layoutIndex						= -1;

	TextView										team1Name;
	TextView										team2Name;
	TextView										partialResultsTxt;
	TextView										currentMinuteTxt;
	TextView										currentScoreTxt;

	ListView										matchEventsList;
	Button											refreshEventsBtn;
	LinearLayout									listLayout;

	ArrayList<Event>								matchEvents						= new ArrayList<Event>();

	private Context									context;
	Match											displayedMatch;

	TeamFlagView									team1Flag;
	TeamFlagView									team2Flag;
	
	int[] event_back = new int[]{ R.drawable.c2_event_btn,R.drawable.c2_event_btn_active};

	public LiveMatchLayout(Context ctxt) {
		super(ctxt);
		this.context = ctxt;
		layoutIndex++;
		initView();
	}

	/**
	 * Does not advance layoutIndex, so this instance uses whatever index is current.
	 */
	public LiveMatchLayout(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		this.context = ctxt;
		initView();
	}

	/**
	 * this(ctxt) inflates the view and advances layoutIndex before the match is bound.
	 */
	public LiveMatchLayout(Context ctxt, Match match) {
		this(ctxt);
		this.context = ctxt;

		this.displayedMatch = match;
		linkResources();
	}

	private void initView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.live_match, this);
		
		matchEventsList = (ListView) layout
		.findViewById(R.id.liveMatchFactsList);

		refreshEventsBtn = (Button) layout
		.findViewById(R.id.liveMatchEventsBtn);

		listLayout = (LinearLayout) findViewById(R.id.liveMatchListLayout);

		// This layout's own index, kept for its click listener below.
		final int ownIndex = layoutIndex;

		//if we previously selected this type of layout, it implicitly means that it should be expanded and a new list should be created
		try {
			// Any exception from the shared expand state is swallowed and the list keeps its
			// inflated visibility. When reached from the match constructor, this runs before
			// linkResources adds the events to matchEvents and tells the adapter.
			if (SharedData.getInstance().shouldExpandLiveEventsList[layoutIndex]) {
				populateList();

				listLayout.setVisibility(View.VISIBLE);
				refreshEventsBtn.setBackgroundResource(event_back[1]);
			} else {
				listLayout.setVisibility(View.GONE);
				refreshEventsBtn.setBackgroundResource(event_back[0]);
			}
		} catch (Exception e) {}
		
		refreshEventsBtn
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// isShown is false if the list or any ancestor is hidden. The state is kept
					// under this layout's index, not the static count at click time.
					if (!listLayout.isShown()) {
						populateList();

						listLayout.setVisibility(View.VISIBLE);
						v.setBackgroundResource(event_back[1]);
						SharedData.getInstance().shouldExpandLiveEventsList[ownIndex] = true;

					} else {
						listLayout.setVisibility(View.GONE);
						v.setBackgroundResource(event_back[0]);
						SharedData.getInstance().shouldExpandLiveEventsList[ownIndex] = false;
					}
				} catch (Exception e) {}
			}
		});

		team1Flag = (TeamFlagView) layout
				.findViewById(R.id.liveMatch1stTeamImage);
		team2Flag = (TeamFlagView) layout
				.findViewById(R.id.liveMatch2ndTeamImage);

		team1Name = (TextView) layout
				.findViewById(R.id.liveMatch1stTeamName);
		team2Name = (TextView) layout
				.findViewById(R.id.liveMatch2ndTeamName);
		partialResultsTxt = (TextView) layout
				.findViewById(R.id.liveMatchPartialResultsTxt);
		currentMinuteTxt = (TextView) layout
				.findViewById(R.id.liveMatchMinText);
		currentScoreTxt = (TextView) layout
				.findViewById(R.id.liveMatchCurrentScoreText);
	}

	/**
	 * Each expand builds a new adapter over the same matchEvents list.
	 */
	private void populateList() {
		EventsListAdapter listAdapter = new EventsListAdapter(context,
				matchEvents);

		matchEventsList.setAdapter(listAdapter);
	}

	private void linkResources() {

		// Events are copied in only when present; otherwise the list stays empty.
		if (displayedMatch.getEvents() != null)
			matchEvents.addAll(displayedMatch.getEvents());
		// An expanded list got its adapter in initView, before these events were added.
		if (matchEventsList.getAdapter() != null)
			((EventsListAdapter) matchEventsList.getAdapter()).notifyDataSetChanged();

		Team team1 = displayedMatch.getHomeTeam();
		Team team2 = displayedMatch.getAwayTeam();

		if (team1 != null) {
			team1Flag.setTeamId(team1.getId());
			team1Flag.setContext(context);
			
			String mDrawableName = "flag_" + team1.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
			team1Flag.setTeamFlagResourceId(resID);
			team1Name.setText(team1.getName());
		}

		if (team2 != null) {
			team2Flag.setTeamId(team2.getId());
			team2Flag.setContext(context);
			
			String mDrawableName = "flag_" + team2.getName().toLowerCase().replace(" ", "_");
			int resID = getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
			team2Flag.setTeamFlagResourceId(resID);
			team2Name.setText(team2.getName());
		}

		partialResultsTxt.setText("(" + displayedMatch.getHalfTimeResult()
				+ ") : (" + displayedMatch.getFullTimeResult() + ")");
		currentScoreTxt.setText(displayedMatch.getCurrentResult());

		//compute the match time minute - add the extra minute if there is one
		String minString = "min: " + displayedMatch.getMinute();

		// The extra time is appended only when non-empty, e.g. "min: 45 + 2".
		if (displayedMatch.getMinuteExtra() != null
				&& !displayedMatch.getMinuteExtra().equals("")) {
			minString += " + " + displayedMatch.getMinuteExtra();
		}

		currentMinuteTxt.setText(minString);
	}

	/**
	 * Returns the events toggle button, the one that has the click listener.
	 */
	public Button getOptionsBtn() {
		return refreshEventsBtn;
	}
	
	public LinearLayout getListLayout() {
		return listLayout;
	}
}
