/*
 * Builds one row per news item with a thumbnail downloaded in the background, the headline and a
 * day.month date, on backgrounds that alternate by row position.
 */
package com.soldatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatra.R;
import com.soldatra.model.NewsItem;
import com.soldatra.wsmanager.ImageDownloaderTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter<NewsItem> {
	 
    private ArrayList<NewsItem> items;
    private LayoutInflater vi;

    public NewsListAdapter(Context context, ArrayList<NewsItem> news) {
        super(context, 0, news);
        
        this.items = news;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
 
        NewsItem item = items.get(position);
 
        // Day then month, so 5 March shows as "05.03".
        DateFormat outputFormat = new SimpleDateFormat("dd.MM");

 
        if (item != null) {

            // A new row is inflated on every call rather than reusing convertView, so each call
            // gets its own thumbnail view and download task.
            v = vi.inflate(R.layout.list_item_news_item, null);

            // Rows 0, 2, 4 share the even colour and rows 1, 3, 5 the odd one.
            if (position % 2 == 0)
            	v.setBackgroundResource(R.color.standings_even_background);
            else
            	v.setBackgroundResource(R.color.standings_odd_background);
 

            ImageView thumbnail = (ImageView) v.findViewById(R.id.newsListThumbnail);
            if (thumbnail != null && thumbnail.getTag() == null) {
		        ImageDownloaderTask imageTask = new ImageDownloaderTask(thumbnail);
		    	imageTask.execute(item.getImageUrl());
		    	// The tag marks a thumbnail whose download has started, so the same ImageView is
		    	// not given a second task.
		    	thumbnail.setTag("loaded");
            }
	        	
            TextView titleLabel = (TextView) v.findViewById(R.id.newsListTitleLabel);
            if (titleLabel != null)
            	titleLabel.setText(item.getHeadline());
            
            TextView dateLabel = (TextView) v.findViewById(R.id.newsListDateLabel);
            if (dateLabel != null) {
            	dateLabel.setText(outputFormat.format(item.getPublishedAt()));
            }
        }
        return v;	

	}

}
