// A stand-in for the Facebook SDK sample's SessionStore (com.facebook.android.SessionStore): the
// sign-in stand-in never holds a session, so there is nothing to save or restore.
package com.facebook.android;

import android.content.Context;

public class SessionStore {

	/**
	 * The sample's version keeps the token and expiry in preferences.
	 */
	public static void save(Facebook session, Context context) {
	}

	public static void restore(Facebook session, Context context) {
	}
}
