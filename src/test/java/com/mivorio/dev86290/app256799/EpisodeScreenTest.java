/*
 * Opens Podcast4795_Episode with the playlist built from the app's resources and a row index,
 * waits for its AudioService and AudioCacheService to bind, then works its buttons, seek bar and
 * menu and checks the services, status text, progress bar and toasts.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The episode screen as a user drives it, opened as the episode list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
	static final String EPISODE = "http://podcast.example/podcast4795/episode2.mp3";

	ServiceHost host;
	Podcast4795_Episode episode;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
		// Each media source lasts 60 s with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	/** The playlist the playlist manager expands. */
	private Playlist playlist() {
		Resources res = host.app.getResources();
		// Built from the same resource arrays as the app, so row 1 is episode2.mp3, row 2 is
		// titled "Boats at Dusk", and the list has four tracks.
		return new PlaylistExpander("podcast_playlist_256799_86290_4795", "Harbour Lights")
				.setTracks(res.getStringArray(R.array.Podcast4795_track_files), res.getStringArray(R.array.Podcast4795_track_titles),
						res.getStringArray(R.array.Podcast4795_track_descriptions), res.getStringArray(R.array.Podcast4795_track_types))
				.expand();
	}

	/** The episode screen for the list's row. */
	private void open(int row) throws InterruptedException {
		open(new Intent(host.app, Podcast4795_Episode.class).putExtra("TRACK_INDEX", row).putExtra("PLAYLIST", playlist()));
		// After the audio service is bound, also waits for the cache service, which most tests use
		// at once.
		host.await(() -> episode.audioCacheService != null);
	}

	private void open(Intent intent) throws InterruptedException {
		episode = Robolectric.buildActivity(Podcast4795_Episode.class, intent).setup().get();
		host.await(() -> episode.audioService != null);
	}

	private MenuItem menuItem(int id) {
		// Reads the options menu through PhotoFeedTest's helper so item visibility can be checked.
		return PhotoFeedTest.optionsMenu(episode).findItem(id);
	}

	private String status() {
		return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
	}

	private void awaitPlaying() throws InterruptedException {
		// Playing alone is not enough: the service must be on this screen's track.
		host.await(() -> episode.audioService.isPlaying() && episode.audioService.getCurrentIndex() == episode.trackIndex);
	}

	@Test
	public void playStreamsTheEpisodeThenPausesAndSeeks() throws Exception {
		open(1);
		episode.findViewById(R.id.play).performClick();
		awaitPlaying();

		assertTrue(episode.audioService.isStreaming());
		assertEquals(EPISODE, episode.audioService.getCurrentUrl());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());

		episode.findViewById(R.id.pause).performClick();
		host.await(() -> episode.audioService.isPaused());
		assertEquals("Paused", status());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calls the listener as a user drag (fromUser true) to 20000 ms, which seeks the player,
		// shows 0:20 and stores the position in the cache under the URL.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
		host.pump();
		assertEquals(20000, episode.audioService.getPosition());
		assertEquals("0:20", ((TextView) episode.findViewById(R.id.time_current)).getText().toString());
		assertEquals(20000, episode.audioCacheService.getInt(EPISODE));

		episode.findViewById(R.id.play).performClick();
		awaitPlaying();
		assertEquals("Streaming", status());
		shadowOf(episode).clickMenuItem(R.id.stop);
		host.await(() -> episode.audioService.getPlayerState() == PlayerState.Stopped);
		// Stopping clears the status text.
		assertEquals("", status());
	}

	@Test
	public void theDownloadPreferenceDownloadsWithProgressThenPlaysTheFile() throws Exception {
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference playMode = (ListPreference) preferences.findPreference("play_mode");
		// The play mode is set through the preference screen and read back through
		// PodcastPreferences.getPlayMode.
		playMode.setValue(PlayMode.DOWNLOAD_AND_PLAY.name());
		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(host.app));

		// Serving the real file in 4096-byte chunks keeps the download running long enough to see
		// progress.
		host.serveSlowly("/podcast4795/episode2.mp3", "audio/mpeg", Files.readAllBytes(Paths.get("stubs/host/podcast4795/episode2.mp3")), 4096);
		open(1);
		episode.findViewById(R.id.play).performClick();

		ProgressBar progress = (ProgressBar) episode.findViewById(R.id.download_progress);
		host.await(() -> status().startsWith("Downloading") && progress.getVisibility() == View.VISIBLE);
		// Checked mid-download: progress is visible and short of its maximum.
		assertTrue(progress.getProgress() < progress.getMax());
		awaitPlaying();
		assertTrue(episode.audioService.isCached());
		// Once the cached file plays, the progress bar is hidden.
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void menuDownloadsPlaysTheCachedFileRewindsStopsAndDeletes() throws Exception {
		open(1);
		// Returns whether the screen handled the item; the delete item appears once the file is
		// loaded.
		assertTrue(shadowOf(episode).clickMenuItem(R.id.download));
		host.await(() -> episode.audioCacheService.isLoaded(EPISODE));
		assertTrue(menuItem(R.id.delete).isVisible());

		episode.findViewById(R.id.play).performClick();
		awaitPlaying();
		assertTrue(episode.audioService.isCached());
		// Waits until playback has moved so the rewind has something to undo.
		host.await(() -> episode.audioService.getPosition() > 0);

		shadowOf(episode).clickMenuItem(R.id.rewind);
		host.pump();
		assertEquals(0, episode.audioService.getPosition());
		shadowOf(episode).clickMenuItem(R.id.stop);
		host.await(() -> episode.audioService.getPlayerState() == PlayerState.Stopped);

		shadowOf(episode).clickMenuItem(R.id.delete);
		host.await(() -> !episode.audioCacheService.isLoaded(EPISODE));
		// Deleting the file is confirmed by a toast.
		assertEquals(episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuCancelsADownloadAndGoesToTheCurrentTrack() throws Exception {
		// 400000 bytes sent slowly keep the download running until the cancel arrives.
		host.serveSlowly("/podcast4795/episode2.mp3", "audio/mpeg", new byte[400000], 8192);
		open(1);
		shadowOf(episode).clickMenuItem(R.id.goto_current_track);
		// Nothing has played yet, so there is no current track to go to.
		assertEquals(episode.getString(R.string.error_no_current_track), ShadowToast.getTextOfLatestToast());

		shadowOf(episode).clickMenuItem(R.id.download);
		host.await(() -> episode.audioCacheService.getState(EPISODE) == DownloadStatus.DOWNLOADING);
		shadowOf(episode).clickMenuItem(R.id.cancel_download);
		host.await(() -> episode.audioCacheService.getState(EPISODE) == DownloadStatus.CANCELLED);
		assertFalse(episode.audioCacheService.isLoaded(EPISODE));
		// A cancel shows Cancelled and leaves nothing loaded.
		assertEquals("Cancelled", status());

		// Making track 2 current and choosing the menu item shows its title and its one-based
		// position, 3 of 4.
		episode.playlist.setCurrentTrack(2);
		shadowOf(episode).clickMenuItem(R.id.goto_current_track);
		assertEquals("Boats at Dusk", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
		assertEquals("3 of 4", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());
	}

	@Test
	public void aLocalTrackPlaysBeforeTheCacheServiceIsBound() throws Exception {
		// Binding the cache service is made to fail, so a local file must play with no cache
		// service.
		shadowOf(host.app).declareActionUnbindable("com.mivorio.dev86290.app256799.AudioCache.action.START");
		String file = new File("stubs/host/podcast4795/episode2.mp3").getAbsolutePath();
		Playlist playlist = new PlaylistExpander("local", "Local")
				.setTracks(new String[] {file}, new String[] {"Local"}, new String[] {""}, new String[] {"audio"}).expand();
		// This overload waits only for the audio service, since the cache service never binds
		// here.
		open(new Intent(host.app, Podcast4795_Episode.class).putExtra("TRACK_INDEX", 0).putExtra("PLAYLIST", playlist));

		episode.findViewById(R.id.play).performClick();
		awaitPlaying();
		assertEquals(file, episode.audioService.getCurrentUrl());
	}

	@Test
	public void aPlaylistWithoutATrackOffersNoDownload() throws Exception {
		// Without a TRACK_INDEX extra, trackIndex stays at -1, and with no track the download item
		// is hidden.
		open(new Intent(host.app, Podcast4795_Episode.class).putExtra("PLAYLIST", playlist()));
		host.await(() -> episode.audioCacheService != null);

		assertEquals(-1, episode.trackIndex);
		assertFalse(menuItem(R.id.download).isVisible());
	}
}
