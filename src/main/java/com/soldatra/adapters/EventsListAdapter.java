/*
 * Binds each Event to a row showing its minute, its title with the team, either a description or
 * the player's name, and an icon chosen from the event kind. Rows are recycled through a
 * ViewHolder stored as the view's tag, so every field is set again on each call.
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
import com.soldatra.model.Event;
import com.soldatra.model.Player;

import java.util.ArrayList;

public class EventsListAdapter extends ArrayAdapter<Event> {

    Context context;
    private ArrayList<Event> items;
    private LayoutInflater vi;

    /**
     * Caches the row's child views in its tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
    	TextView eventMinute;
        TextView title;
        TextView description;
        TextView player;
        ImageView eventImg;
    }

    public EventsListAdapter(Context ctxt, ArrayList<Event> items) {
        super(ctxt, 0, items);
        context = ctxt;
        this.items = items;
        vi = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final ViewHolder holder;

        // A row is inflated only when there is none to recycle; otherwise the holder comes from
        // the tag set when the row was first inflated.
        if (rowView == null) {
        	rowView = vi.inflate(R.layout.match_events_item, null);
            holder = new ViewHolder();
            holder.eventMinute = (TextView) rowView.findViewById(R.id.matchEventMinuteText);
            holder.title = (TextView) rowView.findViewById(R.id.matchEventEventTitle);
            holder.description = (TextView) rowView.findViewById(R.id.matchEventEventDescription);
            holder.player = (TextView)rowView.findViewById(R.id.matchEventEventPlayer);
            holder.eventImg = (ImageView) rowView.findViewById(R.id.matchEventEventImg);
            rowView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) rowView.getTag();	
        }

        Event event = items.get(position);
        if (event != null) {
        	
    		// Extra time shows as "90 + 3"; a null or zero extra shows the minute alone, e.g.
    		// "45".
    		if (event.getMinute_extra() != null && event.getMinute_extra() > 0) 
        		holder.eventMinute.setText(event.getMinute() + " + " + event.getMinute_extra());
    		else
    			holder.eventMinute.setText(Integer.toString(event.getMinute().intValue()));
        	
        	String titleString = event.getTitle();
        	// The team name is appended in parentheses when present, e.g. "Goal (Brazil)".
        	if (event.getTeam() != null && event.getTeam().getName() != null) 
        		titleString += " (" + event.getTeam().getName() + ")";
        	
        	holder.title.setText(titleString);
        	
        	Player player = event.getPlayer();
        	// The description is shown only for events without a player; with a player the field
        	// is emptied and the player's name takes its place.
        	holder.description.setText(player == null ? event.getDescription() : "");
        	
        	String playerName = "";
        	if (player != null){ 
        		// A player missing either name part gets an empty name, which then hides that
        		// view.
        		if (player.getFirstName() != null && player.getLastName() != null) 
        			playerName = event.getPlayer().getFirstName()+ " " + event.getPlayer().getLastName();
        	}
        	holder.player.setText(playerName);
        	
        	// Empty text hides the view entirely rather than leaving a blank line.
        	// A recycled row may carry the other state, so both are set each time.
        	holder.description.setVisibility(holder.description.getText().equals("") ? View.GONE : View.VISIBLE);
        	holder.player.setVisibility(holder.player.getText().equals("") ? View.GONE : View.VISIBLE);
        	
        	// The icon name comes from the kind, lowercased with hyphens turned into underscores,
        	// so "Yellow-Card" looks up icon_yellow_card; an id of 0 means no such drawable
        	// exists, and the platform info icon is used.
        	String mDrawableName = "icon_" + event.getKind().toLowerCase().replace("-", "_");
        	int resID = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
        	holder.eventImg.setImageResource(resID != 0 ? resID: android.R.drawable.ic_menu_info_details);
        }
        
        return rowView;
    }
}
