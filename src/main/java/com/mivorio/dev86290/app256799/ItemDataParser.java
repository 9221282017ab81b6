/*
 * Parses a fetched body either line by line, for .pls and .m3u, or with an XML pull parser, for
 * RSS, collecting ItemData into one items list that the parser reuses. parse clears that list,
 * runs one parser and marks the result valid only if no XML or IO error was thrown. The returned
 * ParseResult holds the very same list and info objects, so a later parse or close() empties the
 * items of earlier results. readFeed is the fetch-and-parse entry point for a feed URL.
 */
package com.mivorio.dev86290.app256799;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an RSS feed into ItemData, one per item with an enclosure (or a Media RSS media:content),
 * and the channel's PlaylistInfo;
 * or a .pls / .m3u playlist (detectedType "pls" or "m3u") into ItemData, one per entry.
 */
final class ItemDataParser implements PlaylistParser {
	private static final Pattern PLS_ENTRY = Pattern.compile("(?i)(File|Title)(\\d+)=(.*)");
	private final List<ItemData> items = new ArrayList<ItemData>();
	private final PlaylistInfo info = new PlaylistInfo();
	private boolean valid;

	/**
	 * Fetches the RSS feed at url and parses it; a feed that can't be had or read is an
	 * IOException.
	 */
	static ParseResult readFeed(String url) throws IOException {
		// The whole body is fetched into memory and always parsed as RSS.
		ParseResult result = new ItemDataParser().parse(new ByteArrayInputStream(FileUtils.fetch(url)), url,
				"application/rss+xml", "rss", PlaylistSource.URI, null);
		if (!result.valid) throw new IOException("Not a feed: " + url);
		return result;
	}

	@Override
	public ParseResult parse(ByteArrayInputStream buffer, String baseUrl, String mimeType, String detectedType,
			PlaylistSource source, String contentType) {
		items.clear();
		valid = false;
		try {
			if ("pls".equals(detectedType) || "m3u".equals(detectedType)) {
				parseLines(buffer, baseUrl);
			} else {
				parseRss(buffer, baseUrl);
			}
			valid = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ParseResult result = new ParseResult();
		result.items = items;
		result.info = info;
		result.valid = valid;
		return result;
	}

	private void parseRss(ByteArrayInputStream buffer, String baseUrl) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, prefixed names such as media:content arrive whole and are matched
		// as plain strings.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(buffer, null);
		ItemData item = null;
		boolean inImage = false;
		boolean seenChannel = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG) {
				if ("item".equals(parser.getName())) {
					// Items without an enclosure or media:content address are dropped.
					if (item.path.length() > 0) items.add(item);
					item = null;
				} else if ("image".equals(parser.getName())) {
					inImage = false;
				}
				continue;
			}
			if (event != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if ("channel".equals(name)) {
				seenChannel = true;
			} else if ("item".equals(name)) {
				item = new ItemData(this);
				// Items take the channel title read so far as their album; a title that comes
				// after the items doesn't reach them.
				item.album = info.title;
			} else if ("enclosure".equals(name) && item != null) {
				// An enclosure always sets the address, overriding an earlier media:content, while
				// media:content only fills an address still empty.
				item.path = resolve(baseUrl, parser.getAttributeValue(null, "url"));
			} else if ("media:content".equals(name) && item != null && item.path.length() == 0) {
				item.path = resolve(baseUrl, parser.getAttributeValue(null, "url"));
			} else if ("media:thumbnail".equals(name) && item != null) {
				item.thumbnail = resolve(baseUrl, parser.getAttributeValue(null, "url"));
			} else if ("itunes:image".equals(name) && item == null && info.image.length() == 0) {
				info.image = resolve(baseUrl, parser.getAttributeValue(null, "href"));
			} else if ("image".equals(name) && item == null) {
				inImage = true;
			} else if (item != null) {
				if ("title".equals(name)) item.title = parser.nextText().trim();
				else if ("description".equals(name)) item.description = parser.nextText().trim();
				else if ("pubDate".equals(name)) item.date = parser.nextText().trim();
				else if ("link".equals(name)) item.link = parser.nextText().trim();
				else if ("itunes:author".equals(name)) item.artist = parser.nextText().trim();
				else if ("itunes:duration".equals(name)) item.duration = parseDuration(parser.nextText().trim());
				else if ("category".equals(name)) item.tags.add(parser.nextText().trim());
			} else if (inImage) {
				// Within image only url is read, so the image's title and link don't overwrite the
				// channel's.
				if ("url".equals(name)) info.image = resolve(baseUrl, parser.nextText().trim());
			} else if ("title".equals(name)) {
				info.title = parser.nextText().trim();
			} else if ("description".equals(name)) {
				info.description = parser.nextText().trim();
			} else if ("link".equals(name)) {
				info.link = parser.nextText().trim();
			} else if ("category".equals(name) && info.category.length() == 0) {
				info.category = parser.nextText().trim();
			}
		}
		// A document with no channel element throws, which leaves the result invalid.
		if (!seenChannel) throw new XmlPullParserException("No RSS channel");
	}

	/**
	 * .pls entries are FileN=address with TitleN=title; .m3u entries are the lines that are not
	 * comments, each titled by the #EXTINF line before it.
	 */
	private void parseLines(ByteArrayInputStream buffer, String baseUrl) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(buffer, "UTF-8"));
		Map<String, ItemData> entries = new LinkedHashMap<String, ItemData>();
		String title = "";
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			line = line.trim();
			Matcher m = PLS_ENTRY.matcher(line);
			if (m.matches()) {
				// File and Title lines with the same number share one entry, whichever comes
				// first.
				ItemData item = entries.get(m.group(2));
				if (item == null) entries.put(m.group(2), item = new ItemData(this));
				if (m.group(1).equalsIgnoreCase("File")) item.path = resolve(baseUrl, m.group(3).trim());
				else item.title = m.group(3).trim();
			} else if (line.startsWith("#EXTINF:")) {
				// Everything after the first comma is the title; for #EXTINF:123,Song the title is
				// Song.
				title = line.substring(line.indexOf(',') + 1).trim();
			} else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && !line.contains("=")) {
				// Reached only for a line that is not empty, not a comment, not a [ header and has
				// no =, which keeps pls lines out.
				ItemData item = new ItemData(this);
				item.path = resolve(baseUrl, line);
				item.title = title;
				entries.put("m3u" + entries.size(), item);
				// Cleared so an #EXTINF title applies only to the next address line.
				title = "";
			}
		}
		Iterator<ItemData> entry = entries.values().iterator();
		while (entry.hasNext()) {
			ItemData item = entry.next();
			if (item.path.length() > 0) items.add(item);
		}
		// A playlist with no addressed entry throws, leaving the result invalid.
		if (items.isEmpty()) throw new IOException("No entries");
	}

	/**
	 * Seconds from "h:mm:ss", "m:ss" or a plain number of seconds; 0 when unreadable.
	 */
	static int parseDuration(String text) {
		int seconds = 0;
		try {
			String[] parts = text.split(":");
			// Each part shifts the total by 60: 1:02:03 gives (1 * 60 + 2) * 60 + 3 = 3723, and 45
			// gives 45.
			for (int i = 0; i < parts.length; i++) seconds = seconds * 60 + Integer.parseInt(parts[i].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	private static String resolve(String baseUrl, String url) {
		if (url == null) return "";
		try {
			// A relative address is joined to baseUrl's directory, and with no baseUrl it is kept
			// as it is.
			return (baseUrl != null) ? new URL(new URL(baseUrl), url).toString() : url;
		} catch (MalformedURLException e) {
			return url;
		}
	}

	@Override
	public List getItems() {
		return items;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public void close() {
		items.clear();
	}
}
