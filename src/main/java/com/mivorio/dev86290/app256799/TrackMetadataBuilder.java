/*
 * Fluent builder for TrackMetadata: each setter stores its argument through text() and returns
 * this, and build() copies the current fields into a new instance, so one builder can produce
 * several.
 */
package com.mivorio.dev86290.app256799;

/**
 * Builds TrackMetadata; a null tag is kept as an empty string.
 */
public final class TrackMetadataBuilder {
	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";

	/**
	 * Maps null to the empty string so no TrackMetadata field is ever null.
	 */
	private static String text(String value) {
		return (value != null) ? value : "";
	}

	public TrackMetadataBuilder title(String value) {
		title = text(value);
		return this;
	}

	public TrackMetadataBuilder artist(String value) {
		artist = text(value);
		return this;
	}

	public TrackMetadataBuilder album(String value) {
		album = text(value);
		return this;
	}

	public TrackMetadataBuilder year(String value) {
		year = text(value);
		return this;
	}

	public TrackMetadataBuilder duration(String value) {
		duration = text(value);
		return this;
	}

	public TrackMetadataBuilder genre(String value) {
		genre = text(value);
		return this;
	}

	public TrackMetadata build() {
		return new TrackMetadata(this);
	}
}
