/*
 * Sends expand, load and cancel intents straight to the playlist manager service and checks the
 * broadcasts it answers with, which ServiceHost collects for the actions passed to listen. expand
 * builds a playlist template with PlaylistExpander, passes the track resource arrays, and asks for
 * the result to be saved under FILE in the app's files directory. load asks for that file back
 * with a maximum age in milliseconds. Every action, broadcast and extra name is one of the three
 * prefixes plus a suffix, and it must match the service's names exactly.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The playlist manager's jobs, sent as the podcast list screen sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	static final String ACTION = "com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.";
	static final String BROADCAST = "com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.";
	/**
	 * Unlike ACTION and BROADCAST, the extra prefix has no Podcast4795 segment.
	 */
	static final String EXTRA = "com.mivorio.dev86290.app256799.PlaylistManager.extra.";
	static final String FILE = "Podcast4795_playlist.json";

	ServiceHost host;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
		// Listening starts before any intent is sent, so broadcasts that arrive early are not
		// missed.
		host.listen(BROADCAST + "PLAYLIST_EXPANDED", BROADCAST + "PLAYLIST_SAVED", BROADCAST + "PLAYLIST_LOADED",
				BROADCAST + "PLAYLIST_NOT_LOADED", BROADCAST + "ERROR");
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	private void expand() {
		Intent i = new Intent(ACTION + "EXPAND", null, host.app, Podcast4795_PlaylistManager.class);
		i.putExtra(EXTRA + "PLAYLIST", new PlaylistExpander(host.app).setSourcePath("Podcast4795/podcast_playlist_256799_86290_4795")
				.setExpandMode(ExpandMode.MANUAL).setPlaybackMode(PlaybackMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.mivorio.dev86290.app256799.Podcast4795_Episode").build());
		// The track files, titles, descriptions and types travel as resource ids of string arrays,
		// not as values.
		i.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast4795_track_files);
		i.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast4795_track_titles);
		i.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast4795_track_descriptions);
		i.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast4795_track_types);
		i.putExtra(EXTRA + "FILENAME", FILE);
		// With this flag the service writes FILE after expanding, and PLAYLIST_SAVED follows
		// PLAYLIST_EXPANDED.
		i.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		host.app.startService(i);
	}

	private void load(long maxAge) {
		Intent i = new Intent(ACTION + "LOAD", null, host.app, Podcast4795_PlaylistManager.class);
		i.putExtra(EXTRA + "FILENAME", FILE);
		i.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		host.app.startService(i);
	}

	private Playlist expandAndSave() throws Exception {
		expand();
		// Waiting for SAVED rather than EXPANDED guarantees the file exists before a caller loads
		// it. The playlist itself is then taken from the first EXPANDED broadcast.
		host.await(() -> !host.received(BROADCAST + "PLAYLIST_SAVED").isEmpty());
		return host.received(BROADCAST + "PLAYLIST_EXPANDED").get(0).getParcelableExtra(EXTRA + "PLAYLIST");
	}

	@Test
	public void expandTurnsTheFeedIntoEpisodesAndSavesThem() throws Exception {
		Playlist playlist = expandAndSave();

		assertTrue(Playlist.isExpandable(host.app));
		assertEquals("podcast_playlist_256799_86290_4795", playlist.getId());
		assertEquals("Harbour Lights Radio", playlist.getTitle());
		assertEquals("http://podcast.example/podcast4795/cover.png", playlist.getImage());
		assertEquals("Music", playlist.getCategory());
		assertEquals(4, playlist.size());
		AudioItem first = playlist.getItem(0);
		assertEquals("Fog on the Pier", first.getTitle());
		assertEquals("http://podcast.example/podcast4795/episode3.mp3", first.getUrl());
		// 42 × 60 + 15 = 2535 seconds for the first episode.
		assertEquals(42 * 60 + 15, first.getDurationSeconds());
		assertEquals("Tue, 01 Dec 2026 08:00:00 +0000", first.getDateText());
		assertTrue(first.isDownloadable());
		assertEquals(38 * 60 + 7, playlist.getItem(1).getDurationSeconds());
		// The fourth item is a stream, and a stream is never offered for download.
		assertTrue(playlist.getItem(3).getType().isStream());
		assertFalse(playlist.getItem(3).isDownloadable());
		assertTrue(new File(host.app.getFilesDir(), FILE).exists());
	}

	@Test
	public void loadGivesTheSavedPlaylistWhileFresh() throws Exception {
		Playlist expanded = expandAndSave();

		// A maximum age of one day, 86,400,000 ms, which the just-saved file easily meets.
		load(24 * 60 * 60 * 1000L);
		host.await(() -> !host.received(BROADCAST + "PLAYLIST_LOADED").isEmpty());

		Playlist loaded = host.received(BROADCAST + "PLAYLIST_LOADED").get(0).getParcelableExtra(EXTRA + "PLAYLIST");
		assertTrue(loaded.matches(expanded));
		assertTrue(loaded.hasSameItems(expanded));
		assertEquals(expanded.getItem(2).getDescription(), loaded.getItem(2).getDescription());
		assertTrue(loaded.getItem(3).getType().isStream());
	}

	@Test
	public void loadRefusesAStaleOrMissingPlaylist() throws Exception {
		// Before any expand there is no file, so the status is NOT_FOUND and PLAYLIST_LOADED is
		// never sent.
		load(24 * 60 * 60 * 1000L);
		host.await(() -> host.received(BROADCAST + "PLAYLIST_NOT_LOADED").size() == 1);
		assertEquals("NOT_FOUND", host.received(BROADCAST + "PLAYLIST_NOT_LOADED").get(0).getStringExtra(EXTRA + "STATUS"));

		expandAndSave();
		// After a 20 ms sleep the file is older than the 10 ms limit, so the load is refused as
		// STALE.
		Thread.sleep(20);
		load(10);
		host.await(() -> host.received(BROADCAST + "PLAYLIST_NOT_LOADED").size() == 2);
		assertEquals("STALE", host.received(BROADCAST + "PLAYLIST_NOT_LOADED").get(1).getStringExtra(EXTRA + "STATUS"));
		assertTrue(host.received(BROADCAST + "PLAYLIST_LOADED").isEmpty());
	}

	@Test
	public void cancelStopsAnExpandInProgress() throws Exception {
		byte[] feed = Files.readAllBytes(Paths.get("stubs/host/podcast4795/feed.xml"));
		// The small last argument keeps the feed transfer open long enough for the cancel to
		// arrive mid-expand.
		host.serveSlowly("/podcast4795/feed.xml", "application/rss+xml", feed, 64);
		expand();
		// Pumping lets the service begin the expand before CANCEL is queued behind it.
		host.pump();
		host.app.startService(new Intent(ACTION + "CANCEL", null, host.app, Podcast4795_PlaylistManager.class));
		host.await(() -> !host.received(BROADCAST + "ERROR").isEmpty());

		assertEquals("CANCELLED_EXPANDING", host.received(BROADCAST + "ERROR").get(0).getStringExtra(EXTRA + "STATUS"));
		assertTrue(host.received(BROADCAST + "PLAYLIST_EXPANDED").isEmpty());
		// The cancelled expand writes no file.
		assertFalse(new File(host.app.getFilesDir(), FILE).exists());
	}
}
