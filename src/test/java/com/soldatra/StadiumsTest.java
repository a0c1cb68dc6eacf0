/*
 * Calls WSDataManager.fetchStadiums and fetchStadium and checks the local broadcasts they end in.
 * Each broadcast uses an action taken from a string resource and carries the caller's screen id
 * and the JSON reply as string extras. One receiver, registered before the calls so that no
 * broadcast is missed, keeps the latest intent for each action.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.soldatra.wsmanager.WSDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The public stadium calls reach the server and broadcast the stadium JSON.
 */
public class StadiumsTest extends AppTestBase {

	@Test
	public void stadiumJsonArrivesWithTheStadiumDoneActions() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// Keyed by action, so a repeated broadcast replaces its entry and a size of 2 means both
		// actions have arrived.
		final Map<String, Intent> received = new HashMap<String, Intent>();
		IntentFilter filter = new IntentFilter(context.getString(R.string.REST_CALL_STADIUMS_DONE));
		filter.addAction(context.getString(R.string.REST_CALL_STADIUM_DONE));
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				received.put(intent.getAction(), intent);
			}
		}, filter);

		// The last argument comes back as the screenId extra, which the asserts below match for
		// each call.
		WSDataManager.fetchStadiums(0, context, "stadiumsScreen");
		WSDataManager.fetchStadium(2, context, "stadiumScreen");
		waitFor(new Condition() {
			public boolean holds() {
				return received.size() == 2;
			}
		});

		Intent all = received.get(context.getString(R.string.REST_CALL_STADIUMS_DONE));
		assertEquals("stadiumsScreen", all.getStringExtra(context.getString(R.string.screenId)));
		// The list reply parses as a JSON array of eight stadiums; the single reply parses as an
		// object.
		JSONArray stadiums = new JSONArray(all.getStringExtra(context.getString(R.string.jsonPayloadName)));
		assertEquals(8, stadiums.length());
		assertEquals("National Stadium", stadiums.getJSONObject(0).getString("name"));

		Intent one = received.get(context.getString(R.string.REST_CALL_STADIUM_DONE));
		assertEquals("stadiumScreen", one.getStringExtra(context.getString(R.string.screenId)));
		JSONObject stadium = new JSONObject(one.getStringExtra(context.getString(R.string.jsonPayloadName)));
		assertEquals("PGE Arena", stadium.getString("name"));
		assertEquals("Gdansk", stadium.getString("city"));
		assertEquals(43600, stadium.getInt("capacity"));
	}
}
