/*
 * Drives the launcher episode list through its menus, context menu, player buttons and the screens
 * it opens. ServiceHost serves the feed and audio and records the playlist manager's broadcasts.
 * setUp registers those broadcast actions, makes every ShadowMediaPlayer source report 60000 ms of
 * media with no preparation delay, and starts the list. It then waits until the list's adapter has
 * rows and both its audio service and audio cache service are bound. Playback, downloads and
 * saving are asynchronous, so each test acts and then awaits the resulting state before asserting
 * it. Context menu items are found by their visible titles, built the way a long press builds
 * them.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The episode list (the launcher) as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
	static final String MANAGER = "com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.";

	ServiceHost host;
	ActivityController<Podcast4795> controller;
	Podcast4795 list;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
		host.listen(MANAGER + "PLAYLIST_EXPANDED", MANAGER + "PLAYLIST_SAVED", MANAGER + "PLAYLIST_LOADED");
		// The MediaInfo is a duration of 60000 ms and a preparation delay of 0. The seek bar
		// maximum checked in playerButtonsAndRepeat comes from this duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each test starts with a filled list and both services bound, so it can drive them at
		// once.
		list = start();
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	private Podcast4795 start() throws InterruptedException {
		controller = Robolectric.buildActivity(Podcast4795.class).setup();
		Podcast4795 activity = controller.get();
		// Both service fields must be set as well as the rows, because tests call audioService and
		// audioCacheService directly.
		host.await(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0
				&& activity.audioService != null && activity.audioCacheService != null);
		return activity;
	}

	private String title(int row) {
		return ((AudioItem) list.getListAdapter().getItem(row)).getTitle();
	}

	/** The row's context menu, as a long press shows it. */
	private ContextMenuBuilder contextMenu(int row) {
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		// The position and id are both the row, and the target view is null, so the list must
		// build the menu from the position alone.
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		return menu;
	}

	private List<String> contextTitles(int row) {
		List<String> titles = new ArrayList<>();
		ContextMenuBuilder menu = contextMenu(row);
		for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	private void pick(int row, int titleId) {
		ContextMenuBuilder menu = contextMenu(row);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Items are matched on their resolved title strings. When no title matches, the error
			// lists the titles the row did offer.
			if (item.getTitle().toString().equals(list.getString(titleId))) {
				list.onContextItemSelected(item);
				// Pumping runs the work the selection posts before the test checks any state.
				host.pump();
				return;
			}
		}
		throw new AssertionError("No " + list.getString(titleId) + " in " + contextTitles(row));
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstStartExpandsTheFeedIntoTheListAndSavesIt() throws Exception {
		// On a first start no saved file exists, so the feed is expanded, and the test waits for
		// the save.
		host.await(() -> !host.received(MANAGER + "PLAYLIST_SAVED").isEmpty());

		ListAdapter adapter = list.getListAdapter();
		assertEquals(4, adapter.getCount());
		assertEquals("Fog on the Pier", title(0));
		assertEquals("Boats at Dusk", title(2));
		assertTrue(((AudioItem) adapter.getItem(3)).getType().isStream());
		TextView row = adapter.getView(0, null, list.getListView()).findViewById(R.id.row_title);
		assertEquals("Fog on the Pier", row.getText().toString());
		assertTrue(new File(host.app.getFilesDir(), "Podcast4795_playlist.json").exists());
	}

	@Test
	public void secondStartLoadsTheSavedList() throws Exception {
		host.await(() -> !host.received(MANAGER + "PLAYLIST_SAVED").isEmpty());
		// The first list is fully destroyed before the second start, so the restart reads the
		// saved file.
		controller.pause().stop().destroy();

		list = start();
		host.await(() -> !host.received(MANAGER + "PLAYLIST_LOADED").isEmpty());
		// A single EXPANDED broadcast proves the second start loaded the file instead of expanding
		// the feed again.
		assertEquals(1, host.received(MANAGER + "PLAYLIST_EXPANDED").size());
		assertEquals(4, list.getListAdapter().getCount());
		assertEquals("The Lighthouse Keeper's Song", title(1));
	}

	@Test
	public void aPausedTrackIsNotShownPausedOnceAnotherPlays() throws Exception {
		host.listen("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.SAVED");
		String url = ((AudioItem) list.getListAdapter().getItem(0)).getUrl();
		shadowOf(list.getListView()).performItemClick(0);
		// The intent from the row click is replayed to build the episode screen for row 0.
		ActivityController<Podcast4795_Episode> screen = Robolectric.buildActivity(Podcast4795_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
		Podcast4795_Episode episode = screen.get();
		host.await(() -> episode.audioService != null && episode.audioCacheService != null);
		episode.findViewById(R.id.play).performClick();
		host.await(() -> episode.audioService.isPlaying());
		episode.findViewById(R.id.pause).performClick();
		// Pausing on the episode screen marks row 0's address as PAUSED in the cache service that
		// the list shares.
		host.await(() -> list.audioCacheService.getState(url) == DownloadStatus.PAUSED);
		screen.pause().stop().destroy();
		// The episode screen is destroyed, and the test waits for the cache saver's SAVED
		// broadcast so the saved cache holds the PAUSED state.
		host.await(() -> !host.received("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.SAVED").isEmpty());
		// Streaming row 1 replaces the paused track as the one playing.
		pick(1, R.string.podcast_context_menu_stream);
		host.await(() -> list.audioService.isPlaying() && list.audioService.getCurrentIndex() == 1);

		// The saved cache is read back, as at the list's start, and the list refreshes its marks.
		list.startService(new Intent("com.mivorio.dev86290.app256799.AudioCache.action.LOAD_CACHE").setPackage(list.getPackageName())
				.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", "Podcast4795_cache.dat"));
		// The refresh task is finished only after the reloaded cache has been applied to the
		// list's marks.
		host.await(() -> list.cacheRefreshTask != null && list.cacheRefreshTask.getStatus() == AsyncTask.Status.FINISHED);
		// Once another track plays, the reloaded state is STOPPED, not the PAUSED state that was
		// saved.
		assertEquals(DownloadStatus.STOPPED, list.audioCacheService.getState(url));
	}

	@Test
	public void refreshFetchesTheFeedAgain() throws Exception {
		String feed = new String(Files.readAllBytes(Paths.get("stubs/host/podcast4795/feed.xml")), StandardCharsets.UTF_8);
		// A new item is inserted before the first one, so the feed has five items with Harbour
		// News at row 0.
		byte[] longer = feed.replaceFirst("<item>", "<item><title>Harbour News</title><enclosure url=\"http://podcast.example/podcast4795/news.mp3\" type=\"audio/mpeg\"/></item><item>")
				.getBytes(StandardCharsets.UTF_8);
		host.serveSlowly("/podcast4795/feed.xml", "application/rss+xml", longer, longer.length);

		// clickMenuItem returns whether the activity handled the item, so an unhandled refresh
		// fails here.
		assertTrue(shadowOf(list).clickMenuItem(R.id.refresh));
		host.await(() -> list.getListAdapter().getCount() == 5);
		assertEquals("Harbour News", title(0));
	}

	@Test
	public void aRowOpensTheEpisodeScreen() throws Exception {
		shadowOf(list.getListView()).performItemClick(1);

		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4795_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast4795_Episode episode = Robolectric.buildActivity(Podcast4795_Episode.class, intent).setup().get();
		assertEquals("The Lighthouse Keeper's Song", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
		assertEquals("2 of 4", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());
		assertFalse(((TextView) episode.findViewById(R.id.date_text)).getText().toString().isEmpty());
		assertTrue(((TextView) episode.findViewById(R.id.description_text)).getText().length() > 0);
	}

	@Test
	public void contextMenuDownloadsPlaysPausesStopsRewindsAndDeletes() throws Exception {
		String url = "http://podcast.example/podcast4795/episode3.mp3";
		// A row that is not yet downloaded offers Download and play as its first context item.
		assertEquals(list.getString(R.string.podcast_context_menu_download_and_play), contextTitles(0).get(0));
		pick(0, R.string.podcast_context_menu_download);
		host.await(() -> list.audioCacheService.getState(url) == DownloadStatus.DOWNLOADED);
		// The row's status text is refreshed once the download completes.
		assertEquals("Downloaded", ((TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.row_status)).getText().toString());

		pick(0, R.string.podcast_context_menu_play);
		host.await(() -> list.audioService.isPlaying());
		assertTrue(list.audioService.isCached());
		// Waiting for a position above 0 makes the later rewind to 0 observable.
		host.await(() -> list.audioService.getPosition() > 0);

		pick(0, R.string.podcast_context_menu_pause);
		host.await(() -> list.audioService.isPaused());
		pick(0, R.string.podcast_context_menu_rewind);
		host.await(() -> list.audioService.getPosition() == 0);
		pick(0, R.string.podcast_context_menu_stop);
		host.await(() -> list.audioService.getPlayerState() == PlayerState.Stopped);

		pick(0, R.string.podcast_context_menu_delete);
		host.await(() -> !list.audioCacheService.isLoaded(url));
		assertEquals(list.getString(R.string.downloaded_file_deleted), toast());
		// After the delete the row offers Download again.
		assertTrue(contextTitles(0).contains(list.getString(R.string.podcast_context_menu_download)));
	}

	@Test
	public void contextMenuDownloadAndPlayStreamsAndCancels() throws Exception {
		pick(1, R.string.podcast_context_menu_download_and_play);
		host.await(() -> list.audioService.isPlaying() && list.audioService.getCurrentIndex() == 1);
		// Download and play plays from the cached copy.
		assertTrue(list.audioService.isCached());

		pick(2, R.string.podcast_context_menu_stream);
		host.await(() -> list.audioService.isPlaying() && list.audioService.getCurrentIndex() == 2);
		// Stream plays row 2 without caching it.
		assertTrue(list.audioService.isStreaming());

		String slow = "http://podcast.example/podcast4795/episode3.mp3";
		// 400000 zero bytes sent 8192 at a time, about 49 pieces, keep the download in the
		// DOWNLOADING state long enough for the cancel.
		host.serveSlowly("/podcast4795/episode3.mp3", "audio/mpeg", new byte[400000], 8192);
		pick(0, R.string.podcast_context_menu_download);
		host.await(() -> list.audioCacheService.getState(slow) == DownloadStatus.DOWNLOADING);
		pick(0, R.string.podcast_context_menu_cancel_download);
		host.await(() -> list.audioCacheService.getState(slow) == DownloadStatus.CANCELLED);
	}

	@Test
	public void playerButtonsAndRepeat() throws Exception {
		list.findViewById(R.id.play).performClick();
		host.await(() -> ((TextView) list.findViewById(R.id.track_title)).getText().length() > 0);
		// With no current track, Play writes the no-track error into the track title instead of
		// starting playback.
		assertEquals(list.getString(R.string.error_no_current_track), ((TextView) list.findViewById(R.id.track_title)).getText().toString());

		list.findViewById(R.id.next).performClick();
		// Next with no current track starts at index 0.
		host.await(() -> list.audioService.isPlaying() && list.audioService.getCurrentIndex() == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.pause).getVisibility());
		// The seek bar maximum is the 60000 ms duration that setUp gave every source.
		assertEquals(60000, ((SeekBar) list.findViewById(R.id.seekbar)).getMax());
		list.findViewById(R.id.next).performClick();
		host.await(() -> list.audioService.isPlaying() && list.audioService.getCurrentIndex() == 1);
		list.findViewById(R.id.prev).performClick();
		host.await(() -> list.audioService.isPlaying() && list.audioService.getCurrentIndex() == 0);
		list.findViewById(R.id.pause).performClick();
		host.await(() -> list.audioService.isPaused());
		list.findViewById(R.id.play).performClick();
		host.await(() -> list.audioService.isPlaying());
		list.findViewById(R.id.stop).performClick();
		host.await(() -> list.audioService.getPlayerState() == PlayerState.Stopped);
		assertEquals(View.GONE, list.findViewById(R.id.pause).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.play).getVisibility());

		// Each tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. The playlist and the static
		// getRepeatMode both follow, and each step shows its own toast.
		list.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ONE_TRACK, list.playlist.getRepeatMode());
		assertEquals(RepeatMode.ONE_TRACK, Podcast4795.getRepeatMode());
		assertEquals("Repeating current song.", toast());
		list.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
		assertEquals("Repeating all songs.", toast());
		list.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.OFF, list.playlist.getRepeatMode());
		assertEquals("Repeat is off.", toast());
	}

	@Test
	public void shuffleIsHandedToThePlayerAndKeptByARefreshedList() throws Exception {
		list.findViewById(R.id.play).performClick();
		// Playback is started and pumped before shuffle is chosen, so the mode is handed to a
		// running audio service.
		host.pump();
		list.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(PlaybackMode.SHUFFLE, list.playlist.getPlaybackMode());
		assertEquals(PlaybackMode.SHUFFLE, list.audioService.getPlaybackMode());

		// The first save must finish before the refresh, and the new playlist is then detected by
		// reference, not by content.
		host.await(() -> !host.received(MANAGER + "PLAYLIST_SAVED").isEmpty());
		Playlist before = list.playlist;
		shadowOf(list).clickMenuItem(R.id.refresh);
		host.await(() -> list.playlist != before);
		// The refreshed playlist keeps the shuffle mode chosen on the old one.
		assertEquals(PlaybackMode.SHUFFLE, list.playlist.getPlaybackMode());

		shadowOf(list).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(PlaybackMode.SEQUENTIAL, list.playlist.getPlaybackMode());
	}

	@Test
	public void theRingtoneServiceIsDeclaredAndSetsTheSound() throws Exception {
		host.listen("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_SET");
		Intent i = new Intent(list, SetRingtoneService.class);
		// Row 0's item is passed whole as a Parcelable extra, with the alarm sound type.
		i.putExtra("com.mivorio.dev86290.app256799.SetRingtoneService.AUDIO_ITEM", (AudioItem) list.getListAdapter().getItem(0));
		i.putExtra("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
		list.startService(i);
		host.await(() -> !host.received("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_SET").isEmpty());
		// After RINGTONE_SET, the default alarm sound points at row 0's file, episode3.mp3.
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_ALARM).getPath().endsWith("episode3.mp3"));
	}

	@Test
	public void goToCurrentTrackOpensItsEpisodeOrSaysThereIsNone() throws Exception {
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		// With nothing playing, the menu item only shows a toast and starts no activity.
		assertEquals(list.getString(R.string.no_current_track_available), toast());

		pick(2, R.string.podcast_context_menu_stream);
		host.await(() -> list.audioService.isPlaying());
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4795_Episode.class.getName(), intent.getComponent().getClassName());
		// The episode intent carries the playing row's index under TRACK_INDEX, with -1 as the
		// default.
		assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
	}

	@Test
	public void theScreensMenuOpensThePhotoFeedAndHomeComesBack() throws Exception {
		// The item carries the screens group and order 1 as well as its id, and it is passed to
		// onMenuItemSelected directly.
		RoboMenuItem photos = new RoboMenuItem(R.id.screen_photos);
		photos.setGroupId(R.id.app_screens);
		photos.setOrder(1);
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, photos);
		assertEquals(Flickr3298.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list.getListView()).performItemClick(0);
		Podcast4795_Episode episode = Robolectric.buildActivity(Podcast4795_Episode.class, shadowOf(list).getNextStartedActivity()).setup().get();
		episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		Intent home = shadowOf(episode).getNextStartedActivity();
		assertEquals(Podcast4795.class.getName(), home.getComponent().getClassName());
		// Home goes back to the list with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** The track-info context item, which no menu in the first commit offers. */
	private TextView trackInfo(int row, int viewId) throws InterruptedException {
		// The row index is passed as the item id and 6 as the group id, and the item goes straight
		// to onContextItemSelected.
		RoboMenuItem info = new RoboMenuItem(row);
		info.setGroupId(6);
		list.onContextItemSelected(info);
		// The dialog is read only once showingTrackInfo is set, so getLatestDialog returns the
		// track-info dialog.
		host.await(() -> list.showingTrackInfo);
		return ShadowDialog.getLatestDialog().findViewById(viewId);
	}

	@Test
	public void trackInfoShowsAFilesTitleAndDescription() throws Exception {
		assertEquals("Fog on the Pier", trackInfo(0, R.id.title_text).getText().toString());
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description_text)).getText().length() > 0);

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		assertFalse(list.showingTrackInfo);
	}

	@Test
	public void trackInfoShowsAStreamsStatus() throws Exception {
		// Row 3 is the stream, and its dialog fills the status text with online status and a
		// bitrate of 128.
		String status = trackInfo(3, R.id.shoutcast_text).getText().toString();
		assertTrue(status, status.startsWith("Status: online"));
		assertTrue(status, status.contains("Bitrate: 128"));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString().contains("Sea Shanty Hour"));
	}
}
