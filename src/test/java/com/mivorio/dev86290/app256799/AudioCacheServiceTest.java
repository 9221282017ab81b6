/*
 * Drives AudioCacheService through its intents and binder, records the broadcasts it sends through
 * ServiceHost, and checks its per-URL state, stored path and loaded flag after downloads, cancels,
 * deletes, refused answers and cache save and load.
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
 * Downloads through AudioCacheService and FileDownloader from the stand-in host, as the podcast
 * screens send them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix of the cache service's broadcast actions; each test appends the suffix it waits for.
	 */
	static final String BROADCAST = "com.mivorio.dev86290.app256799.AudioCache.broadcast.";
	static final String EPISODE = "http://podcast.example/podcast4795/episode2.mp3";
	static final String PROGRESS = "com.mivorio.dev86290.app256799.FileDownloader.broadcast.PROGRESS";

	ServiceHost host;
	AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
		// Only the actions listed here are recorded, which is why the already-in-cache test adds
		// its own action later.
		host.listen(BROADCAST + "DOWNLOADED", BROADCAST + "DELETED", BROADCAST + "ERROR", BROADCAST + "SAVED",
				BROADCAST + "LOADED", PROGRESS, "com.mivorio.dev86290.app256799.FileDownloader.broadcast.CANCELLED");
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	private void send(String action, String uri) {
		Intent intent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action." + action);
		intent.setPackage(host.app.getPackageName());
		// A null uri leaves the extra out entirely.
		if (uri != null) intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
		host.app.startService(intent);
	}

	private File download(String uri) throws Exception {
		send("DOWNLOAD", uri);
		host.await(() -> !host.received(BROADCAST + "DOWNLOADED").isEmpty());
		// The first DOWNLOADED broadcast carries the destination path in its TO_PATH extra.
		return new File(host.received(BROADCAST + "DOWNLOADED").get(0).getStringExtra("com.mivorio.dev86290.app256799.extra.TO_PATH"));
	}

	@Test
	public void downloadsAnEpisodeWithProgress() throws Exception {
		File file = download(EPISODE);

		// The expected length comes from the file the host serves for this URL.
		long size = Files.size(Paths.get("stubs/host/podcast4795/episode2.mp3"));
		assertEquals(size, file.length());
		assertEquals(file.getAbsolutePath(), cache.getString(EPISODE));
		assertEquals(DownloadStatus.DOWNLOADED, cache.getState(EPISODE));
		assertTrue(cache.isLoaded(EPISODE));

		long done = -1;
		// Progress reports must never go backwards, must all give the same total, and the last one
		// must equal the full size.
		for (Intent progress : host.received(PROGRESS)) {
			long now = progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, -1);
			assertTrue(now >= done);
			assertEquals(size, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, -1));
			done = now;
		}
		assertEquals(size, done);
	}

	@Test
	public void downloadOfACachedFileAnswersAlreadyInCache() throws Exception {
		download(EPISODE);
		// Listening starts after the first download so only the second request can produce
		// ALREADY_IN_CACHE.
		host.listen(BROADCAST + "ALREADY_IN_CACHE");

		send("DOWNLOAD", EPISODE);
		host.await(() -> !host.received(BROADCAST + "ALREADY_IN_CACHE").isEmpty());
		// The repeated request sends no second DOWNLOADED and leaves the state READY, not
		// DOWNLOADED.
		assertEquals(1, host.received(BROADCAST + "DOWNLOADED").size());
		assertEquals(DownloadStatus.READY, cache.getState(EPISODE));
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
		String slow = "http://podcast.example/podcast4795/slow.mp3";
		// 400000 bytes in 8192-byte chunks is about 49 slow chunks, so the cancel lands
		// mid-transfer.
		host.serveSlowly("/podcast4795/slow.mp3", "audio/mpeg", new byte[400000], 8192);
		send("DOWNLOAD", slow);
		host.await(() -> !host.received(PROGRESS).isEmpty() && cache.getState(slow) == DownloadStatus.DOWNLOADING);

		AudioCacheService bound = (AudioCacheService) ((ServiceBinder) cache.onBind(null)).getService();
		bound.cancelDownload(slow);
		host.await(() -> cache.getState(slow) == DownloadStatus.CANCELLED);
		// The pause and pump give the download thread time to stop, and any late broadcast time to
		// arrive, before the final checks.
		Thread.sleep(200);
		host.pump();

		assertEquals(DownloadStatus.CANCELLED, cache.getState(slow));
		assertTrue(host.received(BROADCAST + "ERROR").isEmpty());
		// getString still gives the path for a cancelled URL, but the partial file there is gone.
		assertFalse(new File(cache.getString(slow)).exists());
		assertFalse(cache.isLoaded(slow));
	}

	@Test
	public void deleteRemovesTheDownloadedFile() throws Exception {
		File file = download(EPISODE);

		send("DELETE", EPISODE);
		host.await(() -> !host.received(BROADCAST + "DELETED").isEmpty());

		assertFalse(file.exists());
		assertEquals(DownloadStatus.READY, cache.getState(EPISODE));
		assertFalse(cache.isLoaded(EPISODE));
	}

	@Test
	public void refusesAnHtmlAnswer() throws Exception {
		String page = "http://podcast.example/podcast4795/not-audio.html";
		send("DOWNLOAD", page);
		host.await(() -> !host.received(BROADCAST + "ERROR").isEmpty());

		// The error's FILE extra names the refused MIME type.
		assertTrue(host.received(BROADCAST + "ERROR").get(0).getStringExtra("com.mivorio.dev86290.app256799.extra.FILE").contains("text/html"));
		assertEquals(DownloadStatus.ERROR, cache.getState(page));
		assertFalse(new File(cache.getString(page)).exists());
	}

	@Test
	public void savedCacheIsLoadedBackByANewService() throws Exception {
		download(EPISODE);
		Intent save = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.SAVE_CACHE").setPackage(host.app.getPackageName());
		save.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", "Podcast4795_cache.dat");
		host.app.startService(save);
		host.await(() -> !host.received(BROADCAST + "SAVED").isEmpty());

		// The new instance starts empty and only knows the episode after selectAudio reads the
		// saved file.
		host.stop(AudioCacheService.class);
		AudioCacheService fresh = host.service(AudioCacheService.class);
		assertFalse(fresh.isLoaded(EPISODE));
		fresh.selectAudio("Podcast4795_cache.dat");
		host.await(() -> !host.received(BROADCAST + "LOADED").isEmpty());

		assertEquals(DownloadStatus.DOWNLOADED, fresh.getState(EPISODE));
		assertTrue(fresh.isLoaded(EPISODE));
		// A loaded entry reports its download path as its stored string.
		assertEquals(fresh.getDownloadPath(EPISODE), fresh.getString(EPISODE));
	}

	@Test
	public void loadingAMissingCacheFileKeepsTheCurrentCache() throws Exception {
		download(EPISODE);
		cache.selectAudio("missing_cache.dat");
		// A missing cache file produces ERROR and no LOADED, and the entries already held survive.
		host.await(() -> !host.received(BROADCAST + "ERROR").isEmpty());

		assertTrue(cache.isLoaded(EPISODE));
		assertTrue(host.received(BROADCAST + "LOADED").isEmpty());
	}
}
