/*
 * Collects a playlist's details through chained setters that each return this, then produces the
 * playlist with build or expand. build loads the track arrays from resources and either copies
 * them as plain items or, under AUTO, defers to expand. expand walks the tracks in order, fetching
 * each FEED track and adding its episodes in place of that track. A single Playlist instance is
 * filled and returned, so a second build or expand call appends to the same items.
 */
package com.mivorio.dev86290.app256799;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;

/**
 * Builds a podcast's playlist. With a context, build() makes the base playlist straight from the
 * podcast's track arrays. With an id and title, expand() fetches every feed track over HTTP and
 * turns its items into episodes, the feed's channel filling in the playlist's details. The state is
 * volatile since cancel() comes from another thread.
 */
final class PlaylistExpander {
	private final Context context;
	private final Playlist playlist = new Playlist();
	/**
	 * Empty by default, so calling expand before setTracks yields an empty playlist.
	 */
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] trackTypes = new String[0];
	private ExpandMode expandMode = ExpandMode.MANUAL;
	/**
	 * PENDING until expand runs; CANCELLED makes the loops and expand stop.
	 */
	private volatile TaskState state = TaskState.PENDING;

	PlaylistExpander(Context context) {
		this.context = context;
		playlist.title = context.getString(R.string.app_name);
	}

	PlaylistExpander(String id, String title) {
		this.context = null;
		playlist.id = id;
		playlist.title = title;
	}

	/**
	 * "folder/id": the asset folder and the playlist's id.
	 */
	PlaylistExpander setSourcePath(String path) {
		// For example, "shows/daily" gives folder "shows" and id "daily", while "daily" and
		// "/daily" both give an empty folder and id "daily".
		int slash = path.lastIndexOf('/');
		playlist.folder = (slash > 0) ? path.substring(0, slash) : "";
		playlist.id = path.substring(slash + 1);
		// The folder becomes the owner tag only when none is set, so calling attach before
		// setSourcePath keeps the activity's tag, while calling attach after replaces it.
		if (playlist.ownerTag.length() == 0) playlist.ownerTag = playlist.folder;
		return this;
	}

	/**
	 * The activity that shows the playlist tags it as its owner.
	 */
	PlaylistExpander attach(Activity activity) {
		playlist.ownerTag = activity.getClass().getSimpleName();
		return this;
	}

	PlaylistExpander setExpandMode(ExpandMode mode) {
		expandMode = mode;
		return this;
	}

	PlaylistExpander setPlaybackMode(PlaybackMode mode) {
		playlist.playbackMode = mode;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode mode) {
		playlist.repeatMode = mode;
		return this;
	}

	/**
	 * Class name of the activity that shows one episode of this playlist.
	 */
	PlaylistExpander setEpisodeActivity(String className) {
		playlist.ownerClassName = className;
		return this;
	}

	PlaylistExpander setDescription(String description) {
		playlist.description = description;
		return this;
	}

	PlaylistExpander setImage(String image) {
		playlist.image = image;
		return this;
	}

	PlaylistExpander setLink(String link) {
		playlist.link = link;
		return this;
	}

	PlaylistExpander setCategory(String category) {
		playlist.category = category;
		return this;
	}

	PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	/**
	 * The base playlist: one item per entry of the podcast's track arrays. Under ExpandMode.AUTO
	 * its feeds are fetched right away.
	 */
	Playlist build() {
		Resources res = context.getResources();
		// These resource arrays replace anything passed to setTracks earlier.
		setTracks(res.getStringArray(R.array.Podcast4795_track_files), res.getStringArray(R.array.Podcast4795_track_titles),
				res.getStringArray(R.array.Podcast4795_track_descriptions), res.getStringArray(R.array.Podcast4795_track_types));
		// May return null from expand on error or cancel.
		if (expandMode == ExpandMode.AUTO) return expand();
		for (int i = 0; i < files.length; i++) playlist.items.add(track(i));
		return playlist;
	}

	/**
	 * Null when a feed can't be fetched or read, or when cancelled.
	 */
	Playlist expand() {
		state = TaskState.RUNNING;
		try {
			// Cancellation is checked before each track, so a cancel takes effect after the track
			// in progress.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				if (TrackType.fromName(at(trackTypes, i)) == TrackType.FEED) {
					addFeed(files[i]);
				} else {
					playlist.items.add(track(i));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any feed failure abandons the whole playlist, not just that feed.
			state = TaskState.ERROR;
			return null;
		}
		// A cancel during the last feed still discards the result.
		if (isCancelled()) return null;
		state = TaskState.DONE;
		return playlist;
	}

	private AudioItem track(int i) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = files[i];
		builder.name = at(titles, i);
		builder.description = at(descriptions, i);
		builder.type = TrackType.fromName(at(trackTypes, i));
		// Plain relative names such as "ep1.mp3" become assets in the playlist folder; anything
		// with a scheme such as "http:" or an absolute path keeps the builder's default source.
		if (!files[i].contains(":") && !files[i].startsWith("/")) builder.sourceType = PlaylistSource.ASSET;
		return builder.build();
	}

	private void addFeed(String url) throws IOException {
		ParseResult result = ItemDataParser.readFeed(url);
		// Checked after the network read so a cancelled fetch changes nothing.
		if (isCancelled()) return;
		// Only non-empty channel values overwrite, so with several feeds the last non-empty value
		// wins.
		if (result.info.title.length() > 0) playlist.title = result.info.title;
		if (result.info.description.length() > 0) playlist.description = result.info.description;
		if (result.info.image.length() > 0) playlist.image = result.info.image;
		if (result.info.link.length() > 0) playlist.link = result.info.link;
		if (result.info.category.length() > 0) playlist.category = result.info.category;
		for (int i = 0; i < result.items.size(); i++) {
			ItemData data = (ItemData) result.items.get(i);
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.name = data.title;
			builder.url = data.path;
			builder.artist = data.artist;
			builder.album = data.album;
			// Every episode takes the playlist image as it stands after this feed's channel was
			// applied.
			builder.artwork = playlist.image;
			builder.description = data.description;
			builder.date = data.date;
			builder.duration = data.duration;
			playlist.items.add(builder.build());
		}
	}

	private static String at(String[] array, int i) {
		// Missing or short arrays yield "" instead of throwing, so titles may have fewer entries
		// than files.
		return (array != null && i < array.length) ? array[i] : "";
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
