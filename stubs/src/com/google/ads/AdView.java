// A stand-in for the AdMob banner view (com.google.ads.AdView): it sits in the layouts where the
// banner goes, shows no ad and fetches nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Lacks the SDK's activity, ad size and unit constructor.
 */
public class AdView extends RelativeLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// No ad service here: the banner stays empty.
	}
}
