/*
 * An immutable track copied field by field from AudioItemBuilder, and parcelled so it can travel
 * in Intents such as STATE_CHANGED. The Parcel layout is the field order of writeToParcel, and the
 * Parcel constructor reads it back in the same order, with the two enums travelling by name. The
 * is* methods classify the url: asset items live in the playlist's asset folder, local ones are
 * files, and remote ones are http or https, which are downloadable unless the type is a stream.
 */
package com.mivorio.dev86290.app256799;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an episode, a live stream or an audio file. Built by AudioItemBuilder;
 * the duration is in seconds and the date is the feed's text.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String name;
	final String url;
	final String artist;
	final PlaylistSource sourceType;
	final String album;
	final String artwork;
	final String subtitle;
	final int duration;
	final String description;
	final String date;
	final TrackType type;

	AudioItem(AudioItemBuilder builder) {
		name = builder.name;
		url = builder.url;
		artist = builder.artist;
		sourceType = builder.sourceType;
		album = builder.album;
		artwork = builder.artwork;
		subtitle = builder.subtitle;
		duration = builder.duration;
		description = builder.description;
		date = builder.date;
		type = builder.type;
	}

	AudioItem(Parcel in) {
		name = in.readString();
		url = in.readString();
		artist = in.readString();
		// valueOf throws for a name PlaylistSource or TrackType does not have, so renaming a
		// constant breaks parcels written with the old name.
		sourceType = PlaylistSource.valueOf(in.readString());
		album = in.readString();
		artwork = in.readString();
		subtitle = in.readString();
		duration = in.readInt();
		description = in.readString();
		date = in.readString();
		type = TrackType.valueOf(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(url);
		out.writeString(artist);
		// The enums are written through name(), so sourceType and type must not be null; the
		// String fields may be null, since writeString accepts null.
		out.writeString(sourceType.name());
		out.writeString(album);
		out.writeString(artwork);
		out.writeString(subtitle);
		out.writeInt(duration);
		out.writeString(description);
		out.writeString(date);
		out.writeString(type.name());
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * True when both items are there and name the same track.
	 */
	public static boolean matches(AudioItem a, AudioItem b) {
		return a != null && a.isSameAs(b);
	}

	public boolean isSameAs(AudioItem other) {
		// Both url and name must match, so the same URL under a different title counts as a
		// different track.
		return other != null && url.equals(other.url) && name.equals(other.name);
	}

	public String getTitle() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getDescription() {
		return description;
	}

	public String getDateText() {
		return date;
	}

	public int getDurationSeconds() {
		return duration;
	}

	public TrackType getType() {
		return type;
	}

	/**
	 * The url is a file name inside the playlist's asset folder.
	 */
	public boolean isAsset() {
		return sourceType == PlaylistSource.ASSET;
	}

	public boolean isLocal() {
		// A plain path such as "/sdcard/a.mp3" counts as local through its leading slash, and an
		// asset is local whatever its url holds.
		return isAsset() || FileUtils.isFileUrl(url) || url.startsWith("/");
	}

	public boolean isRemote() {
		// An asset item is never remote, even when its url starts with http.
		return !isAsset() && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * Remote files can be downloaded; a live stream has no end to download.
	 */
	public boolean isDownloadable() {
		return isRemote() && !type.isStream();
	}

	/**
	 * A download queued for this item is taken up again without the user asking.
	 */
	public boolean isAutoDownload() {
		return isDownloadable();
	}

	/**
	 * Packaged with the app, so never fetched from outside.
	 */
	public boolean isPrivate() {
		return isAsset();
	}

	public boolean isEmpty() {
		return url.length() == 0;
	}

}
