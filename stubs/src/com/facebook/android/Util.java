// A stand-in for the Facebook Android SDK's Util (com.facebook.android.Util): parseJson reads a
// JSON object with Android's org.json.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	public static JSONObject parseJson(String response) throws JSONException {
		// Unlike the SDK's, never throws FacebookError on error replies.
		return new JSONObject(response);
	}
}
