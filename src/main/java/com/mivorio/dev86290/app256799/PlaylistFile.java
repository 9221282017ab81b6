/*
 * Converts a Playlist to JSON and back for storage. To save, the Playlist constructor builds the
 * JSON and write stamps the current time and writes UTF-8 bytes. To load, the no-argument
 * constructor is followed by load, which reads and parses the file; copyTo then fills a Playlist,
 * and Playlist's file constructor calls it. copyTo needs either a successful load or the Playlist
 * constructor first, since json is set only there.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A playlist saved as JSON in the app's private files, with the time it was written.
 * state is volatile because the playlist manager cancels it from another thread.
 */
final class PlaylistFile {
	volatile TaskState state = TaskState.PENDING;
	/** Milliseconds since the epoch when the file was written. */
	long timestamp;
	/**
	 * Set by the Playlist constructor or by a successful load; write and copyTo both read it.
	 */
	private JSONObject json;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		// Player state is not saved, so a reloaded playlist starts with the Playlist default.
		try {
			json = new JSONObject()
					.put("id", playlist.id).put("title", playlist.title).put("description", playlist.description)
					.put("image", playlist.image).put("link", playlist.link).put("category", playlist.category)
					.put("folder", playlist.folder).put("ownerClassName", playlist.ownerClassName)
					.put("ownerTag", playlist.ownerTag).put("currentIndex", playlist.currentIndex)
					.put("playbackMode", playlist.playbackMode.name()).put("repeatMode", playlist.repeatMode.name());
			JSONArray items = new JSONArray();
			for (int i = 0; i < playlist.items.size(); i++) {
				AudioItem item = playlist.items.get(i);
				items.put(new JSONObject().put("name", item.name).put("url", item.url).put("artist", item.artist)
						.put("sourceType", item.sourceType.name()).put("album", item.album).put("artwork", item.artwork)
						.put("subtitle", item.subtitle).put("duration", item.duration).put("description", item.description)
						.put("date", item.date).put("type", item.type.name()));
			}
			json.put("items", items);
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers of the constructor need not handle
			// it.
			throw new IllegalStateException(e);
		}
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Writes the playlist with the current time as its timestamp.
	 */
	void write(DataOutputStream stream) throws IOException {
		try {
			timestamp = System.currentTimeMillis();
			// The timestamp is stored inside the JSON so load can read it back.
			json.put("timestamp", timestamp);
			stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads the named private file; a file that is not a playlist is an IOException. A cancel
	 * while reading leaves state CANCELLED.
	 */
	void load(Context context, String filename) throws FileNotFoundException, IOException {
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = context.openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while (!isCancelled() && (count = in.read(buffer)) != -1) bytes.write(buffer, 0, count);
		} finally {
			in.close();
		}
		// A cancelled read returns without parsing, leaving json and timestamp as they were.
		if (isCancelled()) return;
		try {
			json = new JSONObject(bytes.toString("UTF-8"));
			// A file without a numeric timestamp fails here in the same way as malformed JSON and
			// is marked ERROR.
			timestamp = json.getLong("timestamp");
			state = TaskState.DONE;
		} catch (JSONException e) {
			state = TaskState.ERROR;
			throw new IOException("Not a playlist file: " + filename, e);
		}
	}

	/**
	 * Fills the playlist with what was read.
	 */
	void copyTo(Playlist playlist) {
		playlist.id = json.optString("id");
		playlist.title = json.optString("title");
		playlist.description = json.optString("description");
		playlist.image = json.optString("image");
		playlist.link = json.optString("link");
		playlist.category = json.optString("category");
		playlist.folder = json.optString("folder");
		playlist.ownerClassName = json.optString("ownerClassName");
		playlist.ownerTag = json.optString("ownerTag");
		// Missing names fall back to the defaults; an unknown name makes valueOf throw
		// IllegalArgumentException.
		playlist.playbackMode = PlaybackMode.valueOf(json.optString("playbackMode", PlaybackMode.SEQUENTIAL.name()));
		playlist.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
		JSONArray items = json.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject itemJson = items.optJSONObject(i);
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.name = itemJson.optString("name");
			builder.url = itemJson.optString("url");
			builder.artist = itemJson.optString("artist");
			// Items without a sourceType default to URI, and items without a type default to
			// AUDIO.
			builder.sourceType = PlaylistSource.valueOf(itemJson.optString("sourceType", PlaylistSource.URI.name()));
			builder.album = itemJson.optString("album");
			builder.artwork = itemJson.optString("artwork");
			builder.subtitle = itemJson.optString("subtitle");
			// Absent numbers read as 0 and absent strings as "" through the opt getters.
			builder.duration = itemJson.optInt("duration");
			builder.description = itemJson.optString("description");
			builder.date = itemJson.optString("date");
			builder.type = TrackType.valueOf(itemJson.optString("type", TrackType.AUDIO.name()));
			playlist.items.add(builder.build());
		}
		// Set after the items are added because setCurrentTrack checks the index against the list;
		// an out-of-range saved index becomes -1.
		playlist.setCurrentTrack(json.optInt("currentIndex", -1));
	}
}
