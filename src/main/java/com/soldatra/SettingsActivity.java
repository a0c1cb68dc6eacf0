/*
 * Shows a settings screen where the user links a Facebook account and sees their first name, last
 * name and email. onCreate restores the stored Facebook session and checks the "logged" flag in
 * the private "loginStatus.prefs" preferences. Depending on both, it fills the fields from the
 * Graph "me" request, logs out, or fills them from saved preferences. bindLayout finds the views,
 * sets their texts from the settingsScreenStrings array and wires the Facebook button. That
 * button's authorize callback fills the fields, records the login in preferences and saves the
 * session, and onResume sets the title through populateView.
 */
package com.soldatra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.soldatra.customviews.SpinnerDialog;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class SettingsActivity extends Activity{
	  public static final String mAPP_ID = "YOUR_FACEBOOK_APP_ID";
	  /**
	   * Created when the activity is constructed. onCreate loads its saved session through
	   * SessionStore.restore, and a successful login writes it back with SessionStore.save.
	   */
	  Facebook mFacebook = new Facebook(mAPP_ID);
	ViewFlipper flipper; 
	RelativeLayout titleLayout;
	TextView titleText;
	Button optionsBtn;
	ScrollView settingsScrollView;
	LinearLayout settingsContentLayout;
	Button facebookButton;
	TextView description;
	EditText firstNameField, lastNameField, emailField;
	Button saveInfo;
	String[] screenTitles;
	String[] settingsStrings;
	SpinnerDialog spinnerDialog;
	SharedPreferences prefs;
	/**
	 * A single editor shared by the login callback. Its puts reach the preferences file only when
	 * commit is called after a successful profile read.
	 */
	android.content.SharedPreferences.Editor prefEditor;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 

        prefs = getSharedPreferences("loginStatus.prefs", MODE_PRIVATE);
        prefEditor = prefs.edit();
        setContentView(R.layout.settings_full_layout);
        
        spinnerDialog = new SpinnerDialog(SettingsActivity.this);

        // bindLayout reads settingsStrings[0] to settingsStrings[4], so both arrays must be loaded
        // before it runs, and that array needs at least five entries.
        screenTitles = getResources().getStringArray(R.array.screenTitlesArray);
        settingsStrings = getResources().getStringArray(R.array.settingsScreenStrings);
        

        bindLayout();
        SessionStore.restore(mFacebook, this);
        // Three cases are handled. A valid session with the logged flag refetches the profile, and
        // a valid session without the flag is logged out. No session but the flag set falls back
        // to the values saved at login.
        if (mFacebook.isSessionValid()) {	 
        	if(prefs.getBoolean("logged", false)){
        		try {
    				facebookButton.setVisibility(View.GONE);
    				description.setVisibility(View.GONE);
    		        // The button and description are hidden before the request, so they stay
    		        // hidden even if the request or parsing throws. Any exception only shows its
    		        // text in a toast, and fields not yet set stay empty.
    		        JSONObject json = Util.parseJson(mFacebook.request("me"));
    		        // The value is discarded. getString throws JSONException when a key is absent,
    		        // so a missing "id" skips filling all three fields.
    		        json.getString("id");
    		        String firstName = json.getString("first_name");
    		        firstNameField.setText(firstName);
    		        String lastName = json.getString("last_name");
    		        lastNameField.setText(lastName);
    		        String email = json.getString("email");
    		        emailField.setText(email);
    			} catch (Exception e) {
    				Toast.makeText(SettingsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
    			}
        	}else{
        		 try {
					// Logging out drops the session that the preferences do not mark as logged.
					// The button and description are then shown so the user can link again.
					mFacebook.logout(SettingsActivity.this);
					facebookButton.setVisibility(View.VISIBLE);
    				description.setVisibility(View.VISIBLE);
				} catch (MalformedURLException e) {e.printStackTrace();
				} catch (IOException e) {e.printStackTrace();}
        	}
	       } else if(prefs.getBoolean("logged", false)){
	        	// Each key defaults to an empty string when nothing was saved, leaving the field
	        	// blank.
	        	String firstName = prefs.getString("first_name", "");
	        	firstNameField.setText(firstName);
	        	String lastName = prefs.getString("last_name", "");
	        	lastNameField.setText(lastName);
	        	String email = prefs.getString("email", "");
	        	emailField.setText(email);
	       }
	  }
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      // Hands the activity result to the Facebook object, which finishes the authorize flow
	      // started by the Facebook button and calls its dialog listener.
	      mFacebook.authorizeCallback(requestCode, resultCode, data);
	    }
	 
	    
	    
	    
	    
	
	private void bindLayout(){
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.settingsMainLayout);
			flipper = (ViewFlipper) mainLayout.findViewById(R.id.settingsFlipper);
			RelativeLayout settingLayout = (RelativeLayout) flipper.findViewById(R.id.settingsLayout);
			titleLayout = (RelativeLayout) settingLayout.findViewById(R.id.settingsTitleLayout);
			titleText = (TextView) titleLayout.findViewById(R.id.screenTitleText);
			optionsBtn = (Button) titleLayout.findViewById(R.id.screenOptionsBtn);
			// Slides the flipper to its next child, entering from the right and leaving to the
			// left.
			optionsBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					flipper.setInAnimation(com.soldatra.animations.AnimationUtils.inFromRightAnimation());
					flipper.setOutAnimation(com.soldatra.animations.AnimationUtils.outToLeftAnimation());
					flipper.showNext();
				}
			});
			settingsScrollView = (ScrollView) settingLayout.findViewById(R.id.settingsScrollView);
			settingsContentLayout = (LinearLayout) settingsScrollView.findViewById(R.id.settingsContentLayout);
			facebookButton = (Button) settingsContentLayout.findViewById(R.id.facebookButton);
			facebookButton.setText(settingsStrings[0]);
			facebookButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			        // Without a valid session this starts login with the "email" permission. With
			        // one, it only refreshes the fields.
			        if (!mFacebook.isSessionValid()) {
			            mFacebook.authorize(SettingsActivity.this,
			              new String[] {"email"}, new Facebook.DialogListener() {
			 
			                public void onComplete(Bundle values) {
			                	try {
			                		facebookButton.setVisibility(View.GONE);
			        				description.setVisibility(View.GONE);
			        		        JSONObject json = Util.parseJson(mFacebook.request("me"));
			        		        json.getString("id");
			        		        String firstName = json.getString("first_name");
			        		        firstNameField.setText(firstName);
			        		        String lastName = json.getString("last_name");
			        		        lastNameField.setText(lastName);
			        		        String email = json.getString("email");
			        		        emailField.setText(email);
			        		        // These puts come after all three getString calls. If any key
			        		        // is missing, the exception skips them and nothing is
			        		        // committed, so "logged" stays unset.
			        		        prefEditor.putBoolean("logged", true);
			        		        prefEditor.putBoolean("facebook", true);
			        		        prefEditor.putString("first_name", firstName);
			        		        prefEditor.putString("last_name", lastName);
			        		        prefEditor.putString("email", email);
			        		        prefEditor.commit();
			        		        // Saving the session lets the next onCreate find it valid and,
			        		        // with "logged" now true, refetch the profile.
			        		        SessionStore.save(mFacebook, SettingsActivity.this);
			        			} catch (Exception e) {
			        				Toast.makeText(SettingsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
			        			}
			                }

			                // Errors and cancellation all show the same message and leave the
			                // fields, preferences and session store unchanged.
			                public void onFacebookError(FacebookError e) {
			                	Toast.makeText(SettingsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
			                }
			 
			                public void onError(DialogError e) {
			                	Toast.makeText(SettingsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
			                }
			 
			                public void onCancel() {
			                	Toast.makeText(SettingsActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
			                }
			              });
			        }else{
			        	// Already linked: this refetches and refills the fields but does not touch
			        	// the preferences or the saved session.
			        	try {
	    					JSONObject json = Util.parseJson(mFacebook.request("me"));
	    			        json.getString("id");
	    			        String firstName = json.getString("first_name");
	    			        firstNameField.setText(firstName);
	    			        String lastName = json.getString("last_name");
	    			        lastNameField.setText(lastName);
	    			        String email = json.getString("email");
	    			        emailField.setText(email);
	    				} catch (Exception e) {
	    					Toast.makeText(SettingsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
	    				}
			        }
				}
			});
			description = (TextView)settingsContentLayout.findViewById(R.id.settingsDescriptionLabel);
			// The description text is the second settings string with "..." put in front of it.
			description.setText("..."+settingsStrings[1]);
			TextView firstNameLabel = (TextView) settingsContentLayout.findViewById(R.id.firstNameLabel);
			firstNameLabel.setText(settingsStrings[2]);
			firstNameField = (EditText) settingsContentLayout.findViewById(R.id.firstNameTextField);
			TextView lastNameLabel = (TextView) settingsContentLayout.findViewById(R.id.lastNameLabel);
			lastNameLabel.setText(settingsStrings[3]);
			lastNameField = (EditText) settingsContentLayout.findViewById(R.id.lastNameTextField);
			emailField = (EditText) settingsContentLayout.findViewById(R.id.emailTextField);
			saveInfo = (Button)settingsContentLayout.findViewById(R.id.saveSettingsButton);
			saveInfo.setText(settingsStrings[4]);
	}
	
	private void populateView(){
		
		// screenTitlesArray needs at least 11 entries. This runs on every resume, not only on the
		// first creation.
		titleText.setText(screenTitles[10]);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// populateView runs on every resume, so the title is set again each time the screen
		// returns to the foreground.
		populateView();
		super.onResume();
	}

}
