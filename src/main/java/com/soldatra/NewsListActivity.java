/*
 * Lists news items and opens NewsDetailsActivity for the one tapped. onResume empties the list,
 * shows a spinner and asks WSDataManager for news, tagging the request with this instance's
 * screenId. The receiver registered in onCreate takes only the reply carrying that id, replaces
 * the list contents with the parsed items, notifies the adapter and dismisses the spinner. The
 * title bar's options button flips a two-page ViewFlipper.
 */
package com.soldatra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.adapters.NewsListAdapter;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.NewsItem;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.WSDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class NewsListActivity extends Activity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	
	/**
	 * The adapter is built over this same list, so the receiver and onResume change it in place
	 * and then call notifyDataSetChanged instead of swapping the list.
	 */
	ArrayList<NewsItem> newsArray=new ArrayList<NewsItem>();

	//UI
	ViewFlipper flipper;
	ArrayAdapter<NewsItem> newsAdapter;
	
	RelativeLayout titleLayout;
	ListView newsList;
	AdView adView;
	
	Button optionsBtn;
	TextView titleText;
	
	UUID screenId;
	SpinnerDialog spinnerDialog;
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver newsReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenId=UUID.randomUUID();
		setContentView(R.layout.news_list_full_layout);
		spinnerDialog=new SpinnerDialog(this);
		flipper=(ViewFlipper) findViewById(R.id.newsListFlipper);
		titleLayout=(RelativeLayout) findViewById(R.id.newsListTitleLayout);
		titleText=(TextView) titleLayout.findViewById(R.id.screenTitleText);
		String[] titles=getResources().getStringArray(R.array.screenTitlesArray);
		titleText.setText(titles[8]);
		optionsBtn=(Button) titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		newsAdapter=new NewsListAdapter(this, newsArray);
		
		newsList=(ListView)flipper.findViewById(R.id.newsListView);
		newsList.setAdapter(newsAdapter);
		newsList.setOnItemClickListener(this);
		adView=(AdView) findViewById(R.id.newsListAdLayout);
		adView.loadAd(new AdRequest());
		
		newsReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The screenId match keeps replies requested by other screens from overwriting
				// this list.
				if(intent.getAction().equals(getString(R.string.REST_CALL_NEWS_DONE)) && intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
				String payload=intent.getStringExtra(getString(R.string.jsonPayloadName));
				Collection<NewsItem> newNewsArray= JSONParsers.parseNewsJSON(NewsListActivity.this, payload);
				// Clearing before addAll replaces the contents, so repeated replies never
				// duplicate items.
				newsArray.clear();
				newsArray.addAll(newNewsArray);
				newsAdapter.notifyDataSetChanged();
				spinnerDialog.dismiss();
				}
				
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(newsReceiver, new IntentFilter(getString(R.string.REST_CALL_NEWS_DONE)));
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent newsDetailIntent=new Intent(this, NewsDetailsActivity.class);
		// The item's id goes under the newsItem_id key, which NewsDetailsActivity reads in
		// onCreate to fetch that item.
		newsDetailIntent.putExtra(getString(R.string.newsItem_id), ((NewsItem)parent.getItemAtPosition(position)).getId());
		startActivity(newsDetailIntent);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.screenOptionsBtn:
			// Toggles between the two flipper pages, sliding forward from the right and back from
			// the left.
			if(flipper.getDisplayedChild()==0){
				flipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				flipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				flipper.showNext();
			}
			else{
				flipper.setInAnimation(AnimationUtils.inFromLeftAnimation());
				flipper.setOutAnimation(AnimationUtils.outToRightAnimation());
				flipper.showPrevious();
			}
			break;
		}
		
	}
	
	protected void onResume(){
		spinnerDialog.show();
		// Emptied before the fetch so stale items are not shown while the spinner is up; the
		// receiver refills the list.
		newsArray.clear();
		newsAdapter.notifyDataSetChanged();
		
		WSDataManager.fetchNews(0, this, screenId.toString());
		
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		// Dismissed so the dialog does not outlive the paused window; onResume shows it again.
		spinnerDialog.dismiss();
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(newsReceiver);
		super.onDestroy();
	}
}
