/*
 * Makes a ListView report the full height of all its rows by measuring it against a height limit
 * it can never reach.
 */
package com.soldatra.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, so it can sit inside a ScrollView.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a measure spec can carry, so every row is measured.
		int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST lets ListView add up every row's height instead of stopping at the parent's
		// height.
		super.onMeasure(widthMeasureSpec, fullHeightSpec);
	}
}
