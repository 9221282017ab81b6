/*
 * Plain holder filled by feed parsing; PlaylistExpander copies only its non-empty fields.
 */
package com.mivorio.dev86290.app256799;

/**
 * What a parsed playlist or feed says of itself; every field starts empty.
 */
public final class PlaylistInfo {
	public String title = "";
	public String description = "";
	public String image = "";
	public String link = "";
	public String category = "";
}
