/*
 * Runs as an AsyncTask: doInBackground does the network work off the main thread, and
 * onPostExecute passes the result to the callback on the main thread. Only the first url is used.
 * Cancelling drops the callback, so a cancelled task reports nothing.
 */
package com.mivorio.dev86290.app256799;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Finds a live stream's address, reading it out of a .pls or .m3u playlist when given one, and
 * asks the stream's server for its status line (/7.html: listeners, status, peak, max, unique,
 * bitrate, song title). Reports StreamStatus.empty() when no address is found; a status that can't
 * be read leaves the counts at 0.
 */
public final class StreamMetadataTask extends AsyncTask<String, Void, StreamStatus> implements CancellableTask {
	private StreamStatusCallback callback;

	public StreamMetadataTask(StreamStatusCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamStatus doInBackground(String... urls) {
		try {
			String url = urls[0];
			// Only the lowercased path decides: "/live/Stream.PLS?x" has the path
			// "/live/stream.pls" and is read as pls. A malformed url throws MalformedURLException,
			// an IOException, and so yields the empty status.
			String path = new URL(url).getPath().toLowerCase();
			if (path.endsWith(".pls") || path.endsWith(".m3u") || path.endsWith(".m3u8")) {
				ItemDataParser parser = new ItemDataParser();
				ParseResult result = parser.parse(new ByteArrayInputStream(FileUtils.fetch(url)), url, null,
						path.endsWith(".pls") ? "pls" : "m3u", PlaylistSource.URI, null);
				if (!result.valid) return StreamStatus.empty();
				// The playlist's first entry becomes the stream address.
				url = ((ItemData) result.items.get(0)).path;
			}
			StreamStatus status = new StreamStatus(url);
			// Checked so that a task cancelled during the playlist fetch skips the second request.
			if (!isCancelled()) readStatus(status);
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			return StreamStatus.empty();
		}
	}

	private static void readStatus(StreamStatus status) {
		try {
			String page = new String(FileUtils.fetch(new URL(new URL(status.url), "/7.html").toString()), "ISO-8859-1");
			// Tags are stripped and the text is split into at most 7 parts, so commas in the song
			// title survive: "12,1,40,100,30,128,A, B" gives the title "A, B".
			String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
			if (fields.length < 7) return;
			// Fields are stored in order, so a bad number stops parsing and keeps only the fields
			// set before it.
			status.currentListeners = Integer.parseInt(fields[0].trim());
			status.streamStatus = Integer.parseInt(fields[1].trim());
			status.peakListeners = Integer.parseInt(fields[2].trim());
			status.maxListeners = Integer.parseInt(fields[3].trim());
			status.uniqueListeners = Integer.parseInt(fields[4].trim());
			status.bitrate = Integer.parseInt(fields[5].trim());
			status.songTitle = fields[6].trim();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		// With callback null, no result reaches it after the task is cancelled.
		callback = null;
	}

	@Override
	protected void onPostExecute(StreamStatus status) {
		if (!isCancelled() && callback != null) callback.onStreamStatus(status);
	}
}
