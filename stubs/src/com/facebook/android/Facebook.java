// A stand-in for the Facebook Android SDK's Facebook class (com.facebook.android.Facebook): it
// signs nobody in. No session is ever valid, authorize reports that sign-in is not available
// here, and nothing goes to the network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public Facebook(String appId) {
	}

	/**
	 * Always false; the SDK's is true while an unexpired access token is held.
	 */
	public boolean isSessionValid() {
		return false;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onFacebookError(new FacebookError("Facebook sign-in is not available here"));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize starts no activity, so there is no result to handle.
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		throw new IOException("Facebook is not available here");
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		// There is never a session to end.
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
