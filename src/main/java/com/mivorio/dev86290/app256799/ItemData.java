package com.mivorio.dev86290.app256799;

import java.util.ArrayList;
import java.util.List;

/**
 * Every text field starts as an empty string, the duration (seconds) as 0 and tags as an empty list.
 */
final class ItemData {
	final ItemDataParser owner;
	String title;
	String artist;
	String album;
	String path;
	String description;
	String date;
	String link;
	String thumbnail;
	int duration;
	List tags;

	ItemData(ItemDataParser owner) {
		this.owner = owner;
		title = "";
		artist = "";
		album = "";
		path = "";
		description = "";
		date = "";
		link = "";
		thumbnail = "";
		tags = new ArrayList();
	}
}
