/*
 * Immutable holder of one track's tags, filled only from a TrackMetadataBuilder, whose defaults
 * keep every field non-null.
 */
package com.mivorio.dev86290.app256799;

/**
 * Tags of one track; missing tags are empty strings.
 */
public final class TrackMetadata {
	/**
	 * Shared instance built with no tags set, so every field is the empty string.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackMetadata(TrackMetadataBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
	}

	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
