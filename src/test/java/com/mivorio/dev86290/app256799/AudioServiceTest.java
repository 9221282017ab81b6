/*
 * Runs AudioService and SoundboardService under Robolectric's MediaPlayer, feeding them playlists
 * built by PlaylistExpander and commands as intents. Tests wait on service state through
 * ServiceHost, move time by idling the main looper, and read back the broadcasts recorded for
 * state, position, track, now-playing text and errors.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioService driven by its own intents, with Robolectric's MediaPlayer as the device's player.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String BROADCAST = "com.mivorio.dev86290.app256799.broadcast.";
	static final String EXTRA = "com.mivorio.dev86290.app256799.extra.";
	static final String FEED = "http://podcast.example/podcast4795/feed.xml";
	static final String STREAM = "http://stream.podcast.example:8000/live";
	static final String SONG = "The Harbour Band: Sea Shanty Hour";

	ServiceHost host;
	AudioService service;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
		host.listen(BROADCAST + "STATE_CHANGED", BROADCAST + "POSITION_CHANGED", BROADCAST + "TRACK_CHANGED",
				BROADCAST + "NOW_PLAYING_TEXT_CHANGED", BROADCAST + "ERROR");
		// Every source plays for 60000 ms with no preparation delay, so 61000 ms of idling always
		// reaches completion.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = host.service(AudioService.class);
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	/** The podcast's playlist as the playlist manager expands it: its episodes, and the live stream when asked. */
	private Playlist playlist(boolean withStream) {
		// The feed expands to three episodes at indices 0 to 2; with the stream, the live playlist
		// follows at index 3.
		String[] files = withStream ? new String[] { FEED, "http://podcast.example/podcast4795/live.pls" } : new String[] { FEED };
		String[] types = withStream ? new String[] { "feed", "stream" } : new String[] { "feed" };
		Playlist playlist = new PlaylistExpander("podcast_playlist_256799_86290_4795", "Harbour Lights")
				.setTracks(files, new String[] { "Feed", "Live" }, new String[] { "", "" }, types).expand();
		// The playlist is handed to the service directly rather than by intent.
		service.setPlaylist(playlist);
		return playlist;
	}

	private void send(String action, int trackIndex) {
		Intent intent = new Intent(action).setPackage(host.app.getPackageName());
		// A negative index sends a bare command; PLAYER_TYPE 2 is echoed back on STATE_CHANGED.
		if (trackIndex >= 0) intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex).putExtra(EXTRA + "PLAYER_TYPE", 2);
		host.app.startService(intent);
	}

	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent i : host.received(BROADCAST + "STATE_CHANGED")) states.add(i.getStringExtra(EXTRA + "STATE"));
		return states;
	}

	private void awaitState(PlayerState state) throws InterruptedException {
		// Waits on the service's own state, not on a broadcast.
		host.await(() -> service.getPlayerState() == state);
	}

	private void advance(long ms) {
		// Advances the paused main looper's clock by ms and runs everything that falls due,
		// including the player's progress and completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsAnEpisodeAndReportsItsPosition() throws Exception {
		Playlist playlist = playlist(false);
		send(service.getPlayAction(), 1);
		awaitState(PlayerState.Playing);

		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("http://podcast.example/podcast4795/episode2.mp3", service.getCurrentUrl());
		// The episode is not in the cache, so it is played from the network.
		assertTrue(service.isStreaming());
		List<String> states = states();
		assertEquals("Playing", states.get(states.size() - 1));
		assertTrue(states.indexOf("Preparing") < states.indexOf("Playing"));
		Intent state = host.received(BROADCAST + "STATE_CHANGED").get(states.size() - 1);
		assertEquals(2, state.getIntExtra(EXTRA + "PLAYER_TYPE", 0));
		assertTrue(playlist.getItem(1).isSameAs(state.getParcelableExtra(EXTRA + "CURRENT_ITEM")));
		assertEquals(1, host.received(BROADCAST + "TRACK_CHANGED").get(0).getIntExtra(EXTRA + "TRACK_INDEX", -1));
		// Playing posts exactly one notification; stopping removes it again.
		assertEquals(1, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		advance(3000);
		host.pump();
		List<Intent> positions = host.received(BROADCAST + "POSITION_CHANGED");
		int last = positions.get(positions.size() - 1).getIntExtra(EXTRA + "SEEK_POSITION", -1);
		// The bound is 2000, not 3000, leaving slack for a position report made slightly before
		// the clock's end.
		assertTrue("position " + last, last >= 2000);
		// Position broadcasts name the URL they refer to.
		assertEquals(service.getCurrentUrl(), positions.get(0).getStringExtra(EXTRA + "FILE"));
	}

	@Test
	public void playsTheDownloadedFileWhenTheCacheHasIt() throws Exception {
		playlist(false);
		String url = "http://podcast.example/podcast4795/episode3.mp3";
		// episode3.mp3 is track 0, so caching it first makes the play command use the local file.
		host.service(AudioCacheService.class).download(url, false, false);
		host.await(() -> host.service(AudioCacheService.class).isLoaded(url));

		send(service.getPlayAction(), 0);
		awaitState(PlayerState.Playing);

		assertTrue(service.isCached());
		assertFalse(service.isStreaming());
	}

	@Test
	public void pausesResumesAndStops() throws Exception {
		playlist(false);
		send(service.getPlayAction(), 0);
		awaitState(PlayerState.Playing);
		advance(2000);

		send(service.getPauseAction(), -1);
		awaitState(PlayerState.Paused);
		int paused = service.getPosition();
		advance(2000);
		// While paused, the position must not move however far the clock runs.
		assertEquals(paused, service.getPosition());

		send(service.getPlayAction(), 0);
		awaitState(PlayerState.Playing);
		advance(1000);
		assertTrue(service.getPosition() > paused);

		send(service.getStopAction(), -1);
		awaitState(PlayerState.Stopped);
		assertFalse(service.isPrepared());
		assertEquals(0, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void nextAndPreviousFollowTheRepeatModeAtTheEnds() throws Exception {
		Playlist playlist = playlist(false);
		// Starting on the last track (2) lets next and previous be tested across the ends.
		send(service.getPlayAction(), 2);
		awaitState(PlayerState.Playing);

		// ALL_TRACKS wraps next from 2 to 0 and previous from 0 back to 2.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getNextAction(), -1);
		host.await(() -> playlist.getCurrentIndex() == 0 && service.isPlaying());
		send(service.getPrevAction(), -1);
		host.await(() -> playlist.getCurrentIndex() == 2 && service.isPlaying());

		service.setRepeatMode(RepeatMode.OFF);
		// With repeat off, next at the end stops playback and keeps the index at 2.
		send(service.getNextAction(), -1);
		awaitState(PlayerState.Stopped);
		assertEquals(2, playlist.getCurrentIndex());

		send(service.getPlayAction(), 0);
		awaitState(PlayerState.Playing);
		// Previous at the first track with repeat off leaves the index at 0.
		send(service.getPrevAction(), -1);
		host.pump();
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void completionMovesOnAsTheRepeatModeSays() throws Exception {
		Playlist playlist = playlist(false);
		send(service.getPlayAction(), 1);
		awaitState(PlayerState.Playing);

		// ONE_TRACK replays track 1 when its 60 s run out.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		advance(61000);
		host.await(() -> service.isPlaying());
		assertEquals(1, playlist.getCurrentIndex());

		service.setRepeatMode(RepeatMode.OFF);
		// With repeat off, completion moves from 1 to 2, and completion of the last track stops.
		advance(61000);
		host.await(() -> playlist.getCurrentIndex() == 2 && service.isPlaying());
		advance(61000);
		awaitState(PlayerState.Stopped);
		assertEquals(2, playlist.getCurrentIndex());
	}

	@Test
	public void playsALiveStreamWithItsNowPlayingTitle() throws Exception {
		Playlist playlist = playlist(true);
		send(service.getPlayAction(), 3);
		// Waits for both playback and the song title read from the stream server.
		host.await(() -> service.isPlaying() && SONG.equals(service.getNowPlayingText()));

		// The stream's direct URL, not the .pls address, is what plays, and it reports no
		// duration.
		assertEquals(STREAM, service.getCurrentUrl());
		assertEquals(0, service.getDuration());
		assertTrue(playlist.getItem(3).getType().isStream());
		List<Intent> texts = host.received(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		assertEquals(SONG, texts.get(texts.size() - 1).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
	}

	@Test
	public void retriesTheStreamTitleAfterAFailedConnection() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// route returns the handler it replaces; keeping it in the array lets the new handler fail
		// the first request with 503 and pass every later one through.
		HttpHandler[] station = new HttpHandler[1];
		station[0] = host.web.route("/live", exchange -> {
			if (calls.getAndIncrement() == 0) exchange.sendResponseHeaders(503, -1);
			else station[0].handle(exchange);
		});
		playlist(true);
		send(service.getPlayAction(), 3);
		// One failed title fetch counts one attempt and leaves the title unset.
		host.await(() -> service.attemptCount == 1);
		assertFalse(SONG.equals(service.getNowPlayingText()));

		// Idling for the retry delay triggers the second fetch; success clears the attempt count,
		// and the server has seen exactly two requests.
		advance(AudioService.FAILURE_RETRY_DELAY_CONNECTED);
		host.await(() -> SONG.equals(service.getNowPlayingText()));
		assertEquals(0, service.attemptCount);
		assertEquals(2, calls.get());
	}

	@Test
	public void retriesAFailingStreamPlaylistAfterTheDelayThenGivesUp() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		playlist(true);
		host.web.route("/podcast4795/live.pls", exchange -> {
			calls.incrementAndGet();
			exchange.sendResponseHeaders(503, -1);
		});
		send(service.getPlayAction(), 3);
		// Each pass waits for attempt i to fail, checks one request per attempt, and idles for the
		// retry delay; the final attempt ends in ERROR instead of another retry.
		for (int i = 1; i < AudioService.MAX_ATTEMPTS_CONNECTED; i++) {
			int attempts = i;
			host.await(() -> service.attemptCount == attempts);
			assertEquals(attempts, calls.get());
			advance(AudioService.FAILURE_RETRY_DELAY_CONNECTED);
		}
		host.await(() -> !host.received(BROADCAST + "ERROR").isEmpty());
		assertEquals(AudioService.MAX_ATTEMPTS_CONNECTED, calls.get());
		// Giving up leaves the player Stopped.
		assertEquals(PlayerState.Stopped, service.getPlayerState());
	}

	@Test
	public void readsTheStreamServerStatus() throws Exception {
		StreamStatus[] result = new StreamStatus[1];
		// The callback stores the status in the array so the lambda can write it.
		new StreamMetadataTask(status -> result[0] = status).execute("http://podcast.example/podcast4795/live.pls");
		host.await(() -> result[0] != null);

		// The .pls is resolved to the stream URL, and the server's status fields are parsed into
		// numbers.
		assertEquals(STREAM, result[0].getUrl());
		assertEquals(SONG, result[0].getSongTitle());
		assertEquals(1, result[0].getStreamStatus());
		assertEquals(100, result[0].getMaxListeners());
		assertEquals(128, result[0].getBitrate());
	}

	@Test
	public void loadedTagsNameTheTrackAndKeepItsAddress() throws Exception {
		playlist(false);
		service.currentItem = service.getPlaylist().getItem(0);
		// Calls the listener directly with a title-only tag set.
		new MetadataLoaderListener(service).onMetadataLoaded(new TrackMetadataBuilder().title("Tagged title").build());

		assertEquals("Tagged title", service.getCurrentTitle());
		// The tags rename the track, but the URL stays the item's own.
		assertEquals("http://podcast.example/podcast4795/episode3.mp3", service.getCurrentUrl());
	}

	@Test
	public void soundboardPlayRestartsAPlayingSound() throws Exception {
		SoundboardService soundboard = host.service(SoundboardService.class);
		soundboard.setPlaylist(playlist(false));
		send(soundboard.getPlayAction(), 0);
		host.await(() -> soundboard.isPlaying());
		advance(5000);
		assertTrue(soundboard.getPosition() >= 5000);

		// A second play of the same sound restarts it, so the position drops from over 5000 back
		// under 1000.
		send(soundboard.getPlayAction(), 0);
		host.pump();
		assertTrue(soundboard.isPlaying());
		assertTrue("position " + soundboard.getPosition(), soundboard.getPosition() < 1000);
	}

	@Test
	public void playWithoutAPlaylistIsAnError() throws Exception {
		// No playlist was set, so play fails with an error message.
		send(service.getPlayAction(), 0);
		host.await(() -> !host.received(BROADCAST + "ERROR").isEmpty());
		assertNull(service.getPlaylist());
		assertNotNull(host.received(BROADCAST + "ERROR").get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals(PlayerState.Stopped, service.getPlayerState());
	}
}
