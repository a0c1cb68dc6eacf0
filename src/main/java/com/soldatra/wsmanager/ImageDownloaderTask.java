/*
 * Downloads and decodes an image over HTTP. downloadBitmap does the work on the calling thread and
 * is shared with PlayerImageDownloaderTask, while this task runs it in the background and sets the
 * result on the main thread.
 */
package com.soldatra.wsmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches one image on a background thread and shows it in the given view. When the fetch
 * fails the view keeps what it had.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public ImageDownloaderTask(ImageView imageView) {
		this.imageView = imageView;
	}

	protected Bitmap doInBackground(String... urls) {
		// Only the first url is fetched; calling execute() with no url throws
		// ArrayIndexOutOfBoundsException.
		return downloadBitmap(urls[0]);
	}

	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns the decoded image, or null when the request fails or the body is no image.
	 */
	static Bitmap downloadBitmap(String url) {
		HttpClient client = new DefaultHttpClient();
		Bitmap bitmap = null;

		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// The stream is taken before the status check so that it is closed whether or not the
			// body is decoded.
			InputStream in = response.getEntity().getContent();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// decodeStream gives null when the body is not a decodable image.
				bitmap = BitmapFactory.decodeStream(in);
			}
			in.close();
		} catch (Exception e) {
			// A bad url, a lost connection or a failed read all leave the image unset.
		}
		return bitmap;
	}
}
