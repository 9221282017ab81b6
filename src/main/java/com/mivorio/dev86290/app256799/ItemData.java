package com.mivorio.dev86290.app256799;

import java.util.ArrayList;
import java.util.List;

/**
 * Every text field starts as an empty string and tags as an empty list.
 */
final class ItemData {
	final ItemDataParser owner;
	String title;
	String artist;
	String album;
	String path;
	List tags;

	private ItemData(ItemDataParser owner) {
		this.owner = owner;
		title = "";
		artist = "";
		album = "";
		path = "";
		tags = new ArrayList();
	}
	
	ItemData(ItemDataParser owner, byte unused) {
		this(owner);
	}
}
