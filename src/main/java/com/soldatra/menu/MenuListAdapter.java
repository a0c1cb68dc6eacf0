/*
 * Turns a mixed list of Item objects into menu rows, picking the layout by isSection() and making
 * headers inert through isEnabled.
 */
package com.soldatra.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatra.R;

import java.util.ArrayList;

/**
 * Rows of the app menu: a header row for each SectionItem and an entry row for each MenuItem.
 */
public class MenuListAdapter extends ArrayAdapter<Item> {

	/**
	 * The same list given to the ArrayAdapter superclass, so both see any change made to it.
	 */
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public MenuListAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Throws IndexOutOfBoundsException for a position outside the list.
		Item item = items.get(position);

		// The two kinds of row differ, so a new row is inflated on every call.
		if (item.isSection()) {
			// Assumes an item whose isSection() is true is a SectionItem and every other item a
			// MenuItem; any other Item subtype throws ClassCastException here.
			SectionItem section = (SectionItem) item;
			v = vi.inflate(R.layout.list_item_section, null);
			((ImageView) v.findViewById(R.id.menuListSectionLeftImg)).setImageResource(section.getResId());
			((TextView) v.findViewById(R.id.menuListSectionTitle)).setText(section.getDescription());
		} else {
			MenuItem entry = (MenuItem) item;
			v = vi.inflate(R.layout.list_item_entry, null);
			((ImageView) v.findViewById(R.id.menuListEntryLeftImg)).setImageResource(entry.getResId());
			((TextView) v.findViewById(R.id.menuListEntryTitle)).setText(entry.getTitle());
		}
		return v;
	}

	/**
	 * Section headers can be neither clicked nor selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		// ListView checks this before delivering a click, so a tap on a header reaches no item
		// listener.
		return !items.get(position).isSection();
	}
}
