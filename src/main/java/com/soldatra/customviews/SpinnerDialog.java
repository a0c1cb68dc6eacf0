/*
 * Builds a cancelable loading dialog that shows a fixed title and message and an animated spinner
 * drawable.
 */
package com.soldatra.customviews;

import android.app.ProgressDialog;
import android.content.Context;

import com.soldatra.R;

public class SpinnerDialog extends ProgressDialog{

	public SpinnerDialog(Context context) {
		super(context);
		setTitle("Loading");
		setMessage("Please wait...");
    	setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_animation));
		setCancelable(true);
	}

	
	
}
