/*
 * Drives SettingsActivity under Robolectric and checks what it shows and how it uses the login
 * record in "loginStatus.prefs". Each test builds a new activity with setupActivity, which takes
 * it through create, start, resume and layout, so whatever was written to the preferences before
 * that call is what the screen reads. The helpers saveProfile and text share the file name and the
 * TextView lookup.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, its labels, the Facebook sign-in stand-in's answer and the saved
 * profile.
 */
public class SettingsTest extends AppTestBase {

	@Test
	public void showsLabelsAndSignInAnswer() throws Exception {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("Settings", text(settings, R.id.screenTitleText));
		assertEquals("Sign in with Facebook", text(settings, R.id.facebookButton));
		assertEquals("...sign in to submit your quiz scores.", text(settings, R.id.settingsDescriptionLabel));
		assertEquals("First name", text(settings, R.id.firstNameLabel));
		assertEquals("Last name", text(settings, R.id.lastNameLabel));
		assertEquals("Save", text(settings, R.id.saveSettingsButton));

		// Tapping sign-in here ends in the error toast. The button stays visible, the name field
		// stays empty and the "logged" flag stays false. The flag is read with default false, so a
		// key that was never written passes too.
		settings.findViewById(R.id.facebookButton).performClick();
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.facebookButton).getVisibility());
		assertEquals("", text(settings, R.id.firstNameTextField));
		assertFalse(settings.getSharedPreferences("loginStatus.prefs", Context.MODE_PRIVATE).getBoolean("logged", false));
	}

	@Test
	public void savedProfileFillsFieldsOnlyWhenLogged() throws Exception {
		// The names and email are written even with logged false, so the empty fields show that
		// the screen checks the flag and not just the keys.
		saveProfile(false);
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("", text(settings, R.id.firstNameTextField));
		assertEquals("", text(settings, R.id.emailTextField));

		saveProfile(true);
		// A new activity is needed because the fields are filled while the screen is set up; the
		// first instance would keep its empty text.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("Jan", text(settings, R.id.firstNameTextField));
		assertEquals("Novak", text(settings, R.id.lastNameTextField));
		assertEquals("jan@example.org", text(settings, R.id.emailTextField));
	}

	@Test
	public void optionsButtonShowsMenu() throws Exception {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		ViewFlipper flipper = (ViewFlipper) settings.findViewById(R.id.settingsFlipper);
		settings.findViewById(R.id.screenOptionsBtn).performClick();
		// Child 1 of the flipper is the menu. Checking its id as well catches a menu that has been
		// moved to another index.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.id.settingsMenuLayout, flipper.getCurrentView().getId());
	}

	/**
	 * commit writes before it returns, so an activity built right after this call reads these
	 * values.
	 */
	private static void saveProfile(boolean logged) {
		RuntimeEnvironment.getApplication().getSharedPreferences("loginStatus.prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("logged", logged).putString("first_name", "Jan").putString("last_name", "Novak")
				.putString("email", "jan@example.org").commit();
	}

	/**
	 * Labels, buttons and edit fields all extend TextView, so one cast reads any of them.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
