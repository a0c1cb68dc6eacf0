/*
 * Shows a single news item whose id arrives in the launching intent, fetching it anew on each
 * resume. onResume shows a spinner and asks WSDataManager for the item, tagging the request with
 * this instance's screenId. The receiver registered in onCreate accepts only the matching reply,
 * parses its JSON, fills the header and body views, and dismisses the spinner. A two-page
 * ViewFlipper is switched by the title bar's options button, and the back key and onPause both
 * return it to its first page.
 */
package com.soldatra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.soldatra.animations.AnimationUtils;
import com.soldatra.customviews.SpinnerDialog;
import com.soldatra.model.NewsItem;
import com.soldatra.parsers.JSONParsers;
import com.soldatra.wsmanager.ImageDownloaderTask;
import com.soldatra.wsmanager.WSDataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class NewsDetailsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Random per instance; sent with each fetch and compared with the reply's screenId extra, so
	 * replies meant for another screen are ignored.
	 */
	UUID screenId;
	int newsItemId;
	NewsItem displayedNewsItem;
	
	//UI
	ViewFlipper flipper;
	
	RelativeLayout titleLayout;
	ImageView thumbnail;
	TextView headline;
	TextView publishedDate;
	TextView body;
	AdView adView;
	
	Button optionsBtn;
	TextView titleText;
	
	SpinnerDialog spinnerDialog;
	
	/*
	 * Registered in onCreate, unregistered in onDestroy
	 */
	BroadcastReceiver newsReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenId=UUID.randomUUID();
		setContentView(R.layout.news_detail_full_layout);
				
		spinnerDialog=new SpinnerDialog(this);
		
		// NewsListActivity.onItemClick stores the id under this same string-resource key; the
		// screen has no fallback if the extra is absent.
		newsItemId=getIntent().getExtras().getInt(getString(R.string.newsItem_id));
				
		linkResources();	
		
		newsReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// The filter already limits the action, so the screenId comparison is what
				// separates this instance's replies from those of other screens.
				if(intent.getAction().equals(getString(R.string.REST_CALL_NEWS_ITEM_DONE)) && intent.getStringExtra(getString(R.string.screenId)).equals(screenId.toString())){
				
					String payload=intent.getStringExtra(getString(R.string.jsonPayloadName));

					displayedNewsItem=JSONParsers.parseNewsItemJSON(NewsDetailsActivity.this, payload);
					

					
					// If parsing yields null, the views keep what they showed before, but the
					// spinner below is still dismissed.
					if(displayedNewsItem!=null){
						populateView();
					}
					
					spinnerDialog.dismiss();
				}
				
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(newsReceiver, new IntentFilter(getString(R.string.REST_CALL_NEWS_ITEM_DONE)));
		
	}//onCreate
	/**
	 * The item is fetched again every time the screen becomes visible; the spinner stays up until
	 * the receiver handles the reply.
	 */
	public void onResume(){
		spinnerDialog.show();
		
		WSDataManager.fetchNewsItem(newsItemId, this, screenId.toString());
		
		super.onResume();
	}
	
	public void onPause(){
		spinnerDialog.dismiss();
		// Resets to the first page so that coming back to the screen shows the item rather than
		// the second page.
		if(flipper.getDisplayedChild()!=0){
			flipper.setDisplayedChild(0);
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// The receiver registered in onCreate goes with the screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(newsReceiver);
		super.onDestroy();
	}
	
	public void onBackPressed(){
		
		// Back first closes the second flipper page; only from the first page does it leave the
		// screen.
		if(flipper.getDisplayedChild()==1){
			flipper.setDisplayedChild(0);
		}
		else{
			super.onBackPressed();
		}
	}
	
	private void linkResources() {
		
		flipper=(ViewFlipper) findViewById(R.id.newsDetailsFlipper);

		titleLayout=(RelativeLayout) findViewById(R.id.newsDetailTitleLayout);
		titleText=(TextView) titleLayout.findViewById(R.id.screenTitleText);
		String[] titles=getResources().getStringArray(R.array.screenTitlesArray);
		titleText.setText(titles[9]);
		optionsBtn=(Button) titleLayout.findViewById(R.id.screenOptionsBtn);
		optionsBtn.setOnClickListener(this);
		
		RelativeLayout newsDetailLayout=(RelativeLayout) flipper.findViewById(R.id.newsDetailLayout);
		LinearLayout newsDetailHeaderLayout=(LinearLayout) newsDetailLayout.findViewById(R.id.newsDetailHeaderLayout);
		LinearLayout newsDetailBodyLayout=(LinearLayout) newsDetailLayout.findViewById(R.id.newsDetailBodyLayout);
		
		thumbnail=(ImageView) newsDetailHeaderLayout.findViewById(R.id.newsItemThumbnail);
		headline=(TextView) newsDetailHeaderLayout.findViewById(R.id.newsItemTitleLabel);
		publishedDate=(TextView) newsDetailHeaderLayout.findViewById(R.id.newsItemDateLabel);
		body=(TextView) newsDetailBodyLayout.findViewById(R.id.newsItemBodytextView);
		
		adView=(AdView) findViewById(R.id.newsDetailsAdLayout);
		adView.loadAd(new AdRequest());
		
	}//linkResources

	private void populateView() {
		// The pattern gives day.month.year followed by 24-hour hours:minutes.
		DateFormat outputFormat= new SimpleDateFormat("dd.MM.yyyy HH:mm");
		
		// A fresh task is created for each populate, and it loads the image at the item's URL into
		// the thumbnail view.
		ImageDownloaderTask imageDownloader=new ImageDownloaderTask(thumbnail);
		imageDownloader.execute(displayedNewsItem.getImageUrl());
		headline.setText(displayedNewsItem.getHeadline());
		publishedDate.setText(outputFormat.format(displayedNewsItem.getPublishedAt()));
		// The body is HTML, so it is shown as formatted text rather than its tags.
		body.setText(Html.fromHtml(displayedNewsItem.getHtmlBody()));
		
	}

	@Override
	public void onClick(View v) {
		
		// The options button toggles between the two pages, sliding forward from the right and
		// back from the left.
		switch(v.getId()){
		case R.id.screenOptionsBtn:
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

}
