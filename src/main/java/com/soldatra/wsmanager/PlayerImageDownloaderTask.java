/*
 * Runs downloadBitmap in the background and hands a loaded or not-loaded status to the main
 * thread, which only then stores the image and refreshes the adapter.
 */
package com.soldatra.wsmanager;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.soldatra.adapters.PlayersListAdapter;
import com.soldatra.common.EuroConstants;
import com.soldatra.model.Player;

/**
 * Fetches the image of the player at one row of the players list, keeps it on that Player and
 * redraws the list.
 */
public class PlayerImageDownloaderTask extends AsyncTask<String, Void, Integer> {

	private PlayersListAdapter adapter;
	private Player player;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
	 * the main thread.
	 */
	private Bitmap image;

	public PlayerImageDownloaderTask(PlayersListAdapter adapter, int index) {
		this.adapter = adapter;
		// The player is taken now, so a list refilled meanwhile does not get this image.
		player = adapter.getItem(index);
	}

	protected Integer doInBackground(String... urls) {
		image = ImageDownloaderTask.downloadBitmap(urls[0]);
		if (image == null) {
			return EuroConstants.PLAYER_IMAGE_NOT_LOADED;
		}
		return EuroConstants.PLAYER_IMAGE_LOADED;
	}

	protected void onPostExecute(Integer status) {
		if (status == EuroConstants.PLAYER_IMAGE_LOADED) {
			player.setPlayerImage(image);
			// Redraws every row, so getView can show the new Bitmap.
			adapter.notifyDataSetChanged();
		}
	}
}
