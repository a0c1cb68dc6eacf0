/*
 * Binds each Player to a row with photo, full name, position and shirt number, reusing recycled
 * rows through a ViewHolder kept in the view's tag. Every field is rewritten on each call, so a
 * recycled row keeps none of its previous player's data.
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
import com.soldatra.model.Player;

import java.util.List;

public class PlayersListAdapter extends ArrayAdapter<Player> {
	 
	    Context context;
	    private List<Player> players;
	    private LayoutInflater vi;
	 
	    /**
	     * Holds the row's child views so recycled rows skip the lookups.
	     */
	    class ViewHolder {
	    	ImageView playerImage;
	    	TextView playerName;
	    	TextView playerPosition;
	    	TextView playerNumber;
	    	TextView playerNumberField;
	    }
	 
	    public PlayersListAdapter(Context ctxt, List<Player> players) {
	        super(ctxt, 0, players);
	        context = ctxt;
	        this.players = players;
	        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	 
	        View rowView = convertView;
	        final ViewHolder holder;
	 
	        // A row is inflated only when none is offered for reuse; the holder travels with the
	        // view through its tag.
	        if (rowView == null) {
	        	rowView = vi.inflate(R.layout.players_list_row_layout, null);
	            holder = new ViewHolder();
	            holder.playerImage = (ImageView) rowView.findViewById(R.id.playerItemImage);
	            holder.playerName = (TextView) rowView.findViewById(R.id.playerItemName);
	            holder.playerPosition = (TextView) rowView.findViewById(R.id.playerItemPosition);
	            holder.playerNumber = (TextView)rowView.findViewById(R.id.playerItemNumber);
	            holder.playerNumberField = (TextView)rowView.findViewById(R.id.playerItemNumberField);
	            rowView.setTag(holder);
	        }
	        else {
	        	holder = (ViewHolder) rowView.getTag();	
	        }
	       
	        Player player = players.get(position);
            if (player != null) {
            	// Without a bitmap the row shows no image, not a recycled row's.
            	holder.playerImage.setImageBitmap(player.getPlayerImage());
            	holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
            	holder.playerPosition.setText(player.getPosition());
            	// The number and its label are both made visible again, because a recycled row may
            	// have hidden them for a player without a number.
            	if (player.getShirtNumber() != null) {
            		holder.playerNumber.setVisibility(View.VISIBLE);
            		holder.playerNumberField.setVisibility(View.VISIBLE);
            		holder.playerNumber.setText(String.valueOf(player.getShirtNumber()));
            	}
	        	else {
            		// INVISIBLE keeps the space the number takes up, so names and positions stay
            		// aligned with rows that do show one.
            		holder.playerNumber.setVisibility(View.INVISIBLE);
            		holder.playerNumberField.setVisibility(View.INVISIBLE);
            	}

	        }
	        return rowView;
	    }
	}
