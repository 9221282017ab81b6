/*
 * Mutable builder for AudioItem. Fields start as empty strings, a URI source, the audio type and
 * zero duration, or are copied from an existing item. build then passes the builder itself to
 * AudioItem's constructor.
 */
package com.mivorio.dev86290.app256799;

public final class AudioItemBuilder {
	String name = "";
	String url = "";
	String artist = "";
	PlaylistSource sourceType = PlaylistSource.URI;
	String album = "";
	String artwork = "";
	String subtitle = "";
	int duration = 0;
	String description = "";
	String date = "";
	TrackType type = TrackType.AUDIO;
	
	public AudioItemBuilder() {
	}
	
	/**
	 * Takes all eleven fields from the item, so the builder starts from an existing item and
	 * single fields can be changed before build.
	 */
	public AudioItemBuilder(AudioItem audioItem) {
		name = audioItem.name;
		url = audioItem.url;
		artist = audioItem.artist;
		sourceType = audioItem.sourceType;
		album = audioItem.album;
		artwork = audioItem.artwork;
		subtitle = audioItem.subtitle;
		duration = audioItem.duration;
		description = audioItem.description;
		date = audioItem.date;
		type = audioItem.type;
	}
	
	public final AudioItem build() {
		return new AudioItem(this);
	}
}
