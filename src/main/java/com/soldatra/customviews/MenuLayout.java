/*
 * Builds the side menu. It inflates the menu layout into this view, fills a ListView with section
 * headers and entries that each open a screen, and wires a settings row and a logout button. Both
 * constructors open the login preferences before initView runs, because initView reads the logged
 * flag. The click listener reads the same items list that populateList filled, indexed by row
 * position. The chosen row is stored in SharedData so that a menu built later can select it again.
 */
package com.soldatra.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatra.GroupStandingsActivity;
import com.soldatra.HighscoresActivity;
import com.soldatra.KnockoutActivity;
import com.soldatra.LiveMatchActivity;
import com.soldatra.NewsListActivity;
import com.soldatra.NextMatchesActivity;
import com.soldatra.PlayedMatchesActivity;
import com.soldatra.QuizActivity;
import com.soldatra.R;
import com.soldatra.SettingsActivity;
import com.soldatra.TeamsActivity;
import com.soldatra.common.SharedData;
import com.soldatra.menu.Item;
import com.soldatra.menu.MenuItem;
import com.soldatra.menu.MenuListAdapter;
import com.soldatra.menu.SectionItem;

import java.util.ArrayList;

public class MenuLayout extends LinearLayout {

    /*
	 * sections and titles of the menu items
	 */
	String [] sections; 
	String [] titles;

    private Context context;
    /**
     * prefs and prefEditor are both opened on the private loginStatus.prefs file, and every logout
     * tap reuses this one editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    
	private LayoutInflater inflater;
	
	LinearLayout settingsBtn;
	Button logoutBtn;
	SlidingDrawer menuSlider;
	
	ListView menuList;
	/**
	 * Holds the rows in adapter order. Click positions index straight into this list, so it must
	 * stay the same list that was handed to the adapter; populateList runs once per view, so it
	 * gains no duplicates.
	 */
	ArrayList<Item> items =  new ArrayList<Item>();
	
	/**
	 * Creates a new instance of the MenuLayout
	 * 
	 * @param ctxt current application context
	 */
	public MenuLayout(Context ctxt) {
		super(ctxt);
		context = ctxt;
        prefs = context.getSharedPreferences("loginStatus.prefs", Context.MODE_PRIVATE);
        prefEditor = prefs.edit();
		initView();
	}
	
	public MenuLayout(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		context = ctxt;
        prefs = context.getSharedPreferences("loginStatus.prefs", Context.MODE_PRIVATE);
        prefEditor = prefs.edit();
		initView();
	}
	
	private void initView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		sections = context.getResources().getStringArray(R.array.menuSectionsArray); 
		titles =  context.getResources().getStringArray(R.array.menuItemsArray);
		
		View layout = inflater.inflate(R.layout.menu_layout, this);
		settingsBtn = (LinearLayout) layout.findViewById(R.id.menuSettingsLayout);
		settingsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingsActivity.class));
			}
		});
		logoutBtn = (Button) layout.findViewById(R.id.logoutButton);
		logoutBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets both login flags and blanks the stored name and email. commit writes
				// synchronously before the button hides.
				prefEditor.putBoolean("logged", false);
				prefEditor.putBoolean("facebook", false);
				prefEditor.putString("first_name", "");
				prefEditor.putString("last_name", "");
				prefEditor.putString("email", "");
				prefEditor.commit();
				logoutBtn.setVisibility(View.GONE);
			}
			
		});
		// The button shows only when a stored login left logged true; a missing key counts as
		// logged out.
		if (prefs.getBoolean("logged", false)) {
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			logoutBtn.setVisibility(View.GONE);
		}
		menuList = (ListView) layout.findViewById(R.id.menuListView);
		menuList.setOnItemClickListener(listener);
		
		TextView menuTitle = (TextView) layout.findViewById(R.id.menuTitle);
		menuTitle.setText(context.getResources().getStringArray(R.array.screenTitlesArray)[0]);
		
		populateList();
		
	}
	
	private void populateList() {
		// Resulting positions: 0 section, 1 to 5 match screens, 6 section, 7 teams, 8 section, 9
		// to 11 quizzes and scores, 12 section, 13 news.
		items.add(new SectionItem(R.drawable.matches_icon, sections[0]));
		items.add(new MenuItem(R.drawable.live_icon, titles[0],0,LiveMatchActivity.class));
		items.add(new MenuItem(R.drawable.knockout, titles[14],0,KnockoutActivity.class));
		items.add(new MenuItem(R.drawable.played_icon, titles[1],0,PlayedMatchesActivity.class));
		items.add(new MenuItem(R.drawable.standings_icon, titles[2],0,GroupStandingsActivity.class));
		items.add(new MenuItem(R.drawable.matches_icon, titles[3],0,NextMatchesActivity.class));

		items.add(new SectionItem(R.drawable.teams_icon, sections[1]));
		items.add(new MenuItem(R.drawable.teams_icon, titles[4],0,TeamsActivity.class));
		
		// the param passed to the quiz is its difficulty
		items.add(new SectionItem(R.drawable.quiz_icon, sections[2]));
		// Both quiz entries start QuizActivity; only their non-zero parameter, 1 or 2, tells them
		// apart.
		items.add(new MenuItem(R.drawable.simple_quiz_icon, titles[5],1,QuizActivity.class));
		items.add(new MenuItem(R.drawable.pro_quiz_icon, titles[6],2,QuizActivity.class));
		items.add(new MenuItem(R.drawable.scores_icon, titles[7],0,HighscoresActivity.class));
		
		items.add(new SectionItem(R.drawable.news_icon, sections[4]));
		items.add(new MenuItem(R.drawable.tournament_icon, titles[13],0,NewsListActivity.class));
		
		MenuListAdapter adapter = new MenuListAdapter(context, items);
		menuList.setAdapter(adapter);
		// Before the list is laid out, getChildAt returns null and requestFocus throws; the empty
		// catch keeps construction going, with only setSelection applied.
		try {
			menuList.setSelection(SharedData.getInstance().currentlySelectedMenuItem);
			menuList.getChildAt(SharedData.getInstance().currentlySelectedMenuItem).requestFocus();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Example: tapping row 10 stores 10, then starts QuizActivity with difficulty 2 as an extra.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(!items.get(position).isSection()){
				MenuItem item  = (MenuItem)items.get(position);
				try {
					if (item.getAttachedActivity() != null){
						// Saved before launching so that the menu on the next screen reselects
						// this row.
						SharedData.getInstance().currentlySelectedMenuItem = position;
						Intent i = new Intent(context,item.getAttachedActivity());
						if (item.getParam() != 0 ){
							i.putExtra(context.getString(R.string.quiz_difficuly_param), item.getParam());
						}
						// If the target activity is already in the task, the activities above it
						// are finished instead of another copy being stacked.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
						
					}
				} catch (Exception e) {
					Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	
}
