/*
 * Shows a screen whose whole content is a MenuLayout built in code rather than from an XML layout.
 */
package com.soldatra;

import android.app.Activity;
import android.os.Bundle;

import com.soldatra.customviews.MenuLayout;

public class MenuActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(new MenuLayout(this));
	}
}
