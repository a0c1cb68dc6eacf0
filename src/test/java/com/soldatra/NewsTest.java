/*
 * Tests the news list and news item screens against the stub server: texts, dates, thumbnails, the
 * click that opens an item, the loading spinner and a failed fetch. Screens are built with
 * Robolectric, and each test waits for the reply before it reads views. Image loads are waited out
 * by queueing a marker task on AsyncTask's serial executor. Expected dates are worked out from the
 * server's own JSON, fetched through serverNews, so they follow the stub data rather than fixed
 * strings.
 */
package com.soldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatra.sqlmanager.SQLDataManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DataServer;

/**
 * The news list and the news item, fetched from the stub server.
 */
public class NewsTest extends AppTestBase {

	@Test
	public void listShowsHeadlinesAndOpensItem() throws Exception {
		NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		// Waits for the four stub items before any row is read.
		ListView listView = waitForRows(list);
		shadowOf(listView).populateItems();
		assertEquals("News", text(list, R.id.screenTitleText));

		// newest first, as the server sends them
		View row = listView.getChildAt(0);
		assertEquals("England and Ukraine meet in Kyiv tomorrow", text(row, R.id.newsListTitleLabel));
		String published = serverNews(4).getString("published_at");
		// published_at is cut as text: characters 8-9 are the day and 5-6 the month, so yyyy-MM-dd
		// gives dd.MM, with no zone conversion expected for the list.
		assertEquals(published.substring(8, 10) + "." + published.substring(5, 7), text(row, R.id.newsListDateLabel));
		waitForImages();
		// Checked only after the image tasks have ended; until then the thumbnail may still be
		// empty.
		assertNotNull(((ImageView) row.findViewById(R.id.newsListThumbnail)).getDrawable());

		// Row 1 is the second newest item, whose id is 3 in the stub data; the started intent must
		// carry that id as an int extra, not the row's position.
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra(list.getString(R.string.newsItem_id), 0));
	}

	/** On a device half an hour off whole hours from UTC, as in India. */
	@Test
	public void itemShowsHeadlineDateImageAndBody() throws Exception {
		TimeZone deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			item();
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	private void item() throws Exception {
		final Activity item = openItem(1);
		waitFor(new Condition() {
			public boolean holds() {
				return text(item, R.id.newsItemTitleLabel).length() > 0;
			}
		});
		waitForImages();
		assertNotNull(((ImageView) item.findViewById(R.id.newsItemThumbnail)).getDrawable());
		assertEquals("News item", text(item, R.id.screenTitleText));
		assertEquals("Czech Republic top group A after beating Poland", text(item, R.id.newsItemTitleLabel));
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		server.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date published = server.parse(serverNews(1).getString("published_at"));
		// Formatted in the default zone, Kolkata here, so the screen must convert the UTC time; an
		// error of half an hour would show up here.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(published), text(item, R.id.newsItemDateLabel));
		String body = text(item, R.id.newsItemBodytextView);
		assertTrue(body.startsWith("A second-half goal gave the Czech Republic a 1-0 win over Poland"));
		assertTrue(body.contains("Poland finished a man short"));
		// The body's paragraph tags must not reach the shown text.
		assertFalse(body.contains("<p>"));
	}

	/** Until the reply the spinner shows over an empty list; coming back fetches the list anew. */
	@Test
	public void listLoadsBehindSpinnerAndReloadsOnReturn() throws Exception {
		// not made visible, which would run the main looper and could take the reply in
		ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).create().start().resume();
		ListView listView = (ListView) controller.get().findViewById(R.id.newsListView);
		// The latest dialog is taken as the spinner the screen opened while loading.
		final Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Empty while the spinner shows: the rows come only with the reply.
		assertEquals(0, listView.getCount());
		waitForRows(controller.get());
		assertFalse(spinner.isShowing());
		// The four items are also written to the database.
		assertEquals(4, SQLDataManager.getInstance(controller.get()).fetchNews().size());

		// A full leave and return: after restart and resume the screen must fetch again, with the
		// spinner showing.
		controller.pause().stop().restart().start().resume();
		assertTrue(spinner.isShowing());
		// the list is told at once that its old rows are gone
		assertEquals(0, listView.getCount());
		waitFor(new Condition() {
			public boolean holds() {
				return !spinner.isShowing();
			}
		});
		// no rows twice
		assertEquals(4, listView.getCount());
	}

	/** With the server away the spinner stays until the screen pauses, and comes back with it. */
	@Test
	public void spinnerGoesWithThePausedList() throws Exception {
		// Starting the server and then stopping it leaves it away, so the list's fetch never gets
		// an answer and the spinner stays.
		DataServer.start(new File("stubs/data")).stop();
		ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).setup();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		controller.pause();
		// Pausing must dismiss the spinner, and resuming must show it again while the fetch is
		// still pending.
		assertFalse(spinner.isShowing());
		controller.resume();
		assertTrue(spinner.isShowing());
	}

	/** An id the server doesn't know gives the failed action; the item screen stays blank. */
	@Test
	public void unknownItemLeavesScreenBlank() throws Exception {
		// A one-element array, so that the receiver, an inner class, can set a flag the test
		// reads.
		final boolean[] failed = { false };
		Context app = RuntimeEnvironment.getApplication();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				failed[0] = true;
			}
		};
		// Registered before the screen opens, so the failure broadcast cannot be sent before
		// anything is listening.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(app.getString(R.string.REST_CALL_NEWS_ITEM_FAILED)));
		Activity item = openItem(99);
		waitFor(new Condition() {
			public boolean holds() {
				return failed[0];
			}
		});
		assertEquals("", text(item, R.id.newsItemTitleLabel));
		assertEquals("", text(item, R.id.newsItemDateLabel));
		assertEquals("", text(item, R.id.newsItemBodytextView));
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
	}

	private static Activity openItem(int id) {
		// The item id is passed as an int extra under the key the app reads from its strings.
		Intent intent = new Intent().putExtra(RuntimeEnvironment.getApplication().getString(R.string.newsItem_id), id);
		return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
	}

	/** Image tasks run one after another, so a task queued behind them ends last. */
	private static void waitForImages() throws Exception {
		// Counted down by the marker task on the executor's thread, and read by waitFor from the
		// test's side.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return done.getCount() == 0;
			}
		});
	}

	private static ListView waitForRows(Activity list) throws Exception {
		final ListView listView = (ListView) list.findViewById(R.id.newsListView);
		waitFor(new Condition() {
			public boolean holds() {
				// Exactly four, the stub's item count, so a list holding its rows twice would
				// never satisfy the wait.
				return listView.getCount() == 4;
			}
		});
		return listView;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The item as the server writes it, read past the app, for its date text. */
	private static JSONObject serverNews(int id) throws Exception {
		return new JSONObject(get("/news/" + id));
	}
}
