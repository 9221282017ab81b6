/*
 * Runs the photo grid and photo screen activities against feed and image routes served through
 * ServiceHost. Native graphics mode gives decoded bitmaps real pixels, which the tests read back.
 * The 480x640 dp qualifier fixes the screen size behind the column count and cell height the tests
 * assert. Helpers build the options menu the way the window does, open the grid and wait until
 * both its adapter and its laid-out children reach an expected count, and open a photo screen and
 * wait for its image. Each test builds a fresh host and shuts it down afterwards.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * The photo grid (Flickr3298) from the stand-in feed, and the photo screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h640dp")
public class PhotoFeedTest {
	ServiceHost host;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	/** Serves the stand-in feed changed by edit. */
	private void serveFeed(UnaryOperator<String> edit) throws Exception {
		// Reads the feed file as UTF-8, applies edit to the text and encodes it back. The last
		// argument to serveSlowly is the whole body length, not the small values the podcast tests
		// pass to keep a transfer open.
		byte[] body = edit.apply(new String(Files.readAllBytes(Paths.get("stubs/host/flickr3298/feed.xml")), "UTF-8")).getBytes("UTF-8");
		host.serveSlowly("/flickr3298/feed.xml", "application/rss+xml", body, body.length);
	}

	/** The options menu, built and prepared as the window does. */
	static Menu optionsMenu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Create runs before prepare, just as the window calls them. Any visibility or state the
		// activity sets while preparing is therefore in place before pick reads isVisible.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Picks the options menu's item, which must be shown. */
	static void pick(Activity activity, int id) {
		Menu menu = optionsMenu(activity);
		// pick fails on a hidden item, so a test cannot trigger an action the screen would not
		// offer.
		assertTrue(menu.findItem(id).isVisible());
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id)));
	}

	private GridView openGrid(int count) throws Exception {
		Flickr3298 feed = Robolectric.buildActivity(Flickr3298.class).setup().get();
		final GridView grid = (GridView) feed.findViewById(R.id.gridview);
		// Waits for the child count as well as the adapter count, because getChildAt only returns
		// cells once the grid has laid them out.
		host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() == count);
		return grid;
	}

	@Test
	public void gridFillsWithTheFeedsThumbnails() throws Exception {
		// Addresses new to the shared thumbnail cache, so each thumbnail is fetched.
		String run = "?run=" + System.nanoTime();
		// Appends the query to every address that ends in .png followed by a quote. For example,
		// thumb2.png" becomes thumb2.png?run=123" when run is ?run=123.
		serveFeed(feed -> feed.replace(".png\"", ".png" + run + "\""));
		GridView grid = openGrid(5);
		Flickr3298 feed = (Flickr3298) grid.getContext();
		// Four columns across 480 dp, with the cells asserted below at 120 px, which is 480 / 4.
		assertEquals(4, grid.getNumColumns());
		for (int i = 0; i < 5; i++) {
			final ImageView thumb = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
			host.await(() -> thumb.getDrawable() != null);
			assertEquals(16, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
			assertEquals(120, grid.getChildAt(i).getHeight());
		}
		assertEquals("Photos", feed.getSupportActionBar().getTitle());
	}

	@Test
	public void refreshFetchesTheFeedAgain() throws Exception {
		GridView grid = openGrid(5);
		// (?s) lets . cross lines. The first lazy <item>.*? consumes only the first item, the
		// group captures the next two items, and the greedy .*</channel> drops everything after
		// them. Five items become items 2 and 3, so the first thumbnail is thumb2.png.
		serveFeed(feed -> feed.replaceAll("(?s)<item>.*?(<item>.*?</item>\\s*<item>.*?</item>).*</channel>", "$1</channel>"));
		// The edited feed is served only after the grid has opened with the original one, so two
		// cells can only come from a fresh fetch that the refresh triggered.
		pick((Flickr3298) grid.getContext(), R.id.refresh);
		host.await(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		assertEquals("http://photos.example/flickr3298/thumb2.png", ((NetworkImageView) grid.getChildAt(0)).getImageURL());
		// The new adapter's cells take the column width too.
		assertEquals(120, grid.getChildAt(1).getHeight());
	}

	/**
	 * Collects the live Volley dispatcher threads. The test subtracts a snapshot taken before the
	 * screen opens, so queues that other code in the process started are not counted.
	 */
	private static Set<Thread> dispatchers() {
		Set<Thread> found = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) found.add(thread);
		}
		return found;
	}

	@Test
	public void closingTheGridStopsItsRequestQueue() throws Exception {
		Set<Thread> before = dispatchers();
		ActivityController<Flickr3298> screen = Robolectric.buildActivity(Flickr3298.class).setup();
		GridView grid = (GridView) screen.get().findViewById(R.id.gridview);
		host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		Set<Thread> started = dispatchers();
		started.removeAll(before);
		assertFalse(started.isEmpty());

		screen.pause().stop().destroy();
		for (Thread thread : started) {
			// Each new dispatcher gets up to 2 s to end after destroy, and a thread still alive
			// after that fails the test.
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void aFeedThatFailsSaysSo() throws Exception {
		// A length of -1 tells the HttpExchange that no response body follows the 500 status.
		host.web.route("/flickr3298/feed.xml", exchange -> exchange.sendResponseHeaders(500, -1));
		Flickr3298 feed = Robolectric.buildActivity(Flickr3298.class).setup().get();
		host.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Could not load the RSS Photo Feed.", ShadowToast.getTextOfLatestToast());
		// When the feed fails, the grid is left without any adapter at all.
		assertNull(((GridView) feed.findViewById(R.id.gridview)).getAdapter());
	}

	@Test
	public void tapOpensThePhotoAndLongPressItsLink() throws Exception {
		GridView grid = openGrid(5);
		Flickr3298 feed = (Flickr3298) grid.getContext();
		// Position 2 is the third item, so its photo and link are photo3.png and photo3.html.
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://photos.example/flickr3298/photo3.png", intent.getStringExtra(RSSActivityBase.EXTRA_PHOTO_URL));
		// The intent must carry the wallpaper flag set to true, and PHOTO_WALLPAPER is read with a
		// default of false.
		assertTrue(intent.getBooleanExtra("PHOTO_WALLPAPER", false));

		// getNextStartedActivity hands out started intents in order, and the tap's intent has
		// already been taken, so the next call returns the long press's view intent.
		grid.getChildAt(2).performLongClick();
		Intent view = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://photos.example/flickr3298/photo3.html", view.getDataString());

		// The tap's captured intent is replayed to build the photo screen, so the screen reads
		// exactly the extras the grid sent.
		RSSPhotoContentActivity photo = openPhoto(intent);
		assertEquals("Deep water", photo.getSupportActionBar().getTitle());
		assertEquals("Blue water past the breakwater.", ((TextView) photo.findViewById(R.id.description)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photo)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		// Under native graphics the pixel is the real decoded colour, which proves the served
		// photo itself was decoded and shown.
		assertEquals(Color.rgb(40, 80, 200), shown.getPixel(10, 10));
	}

	private RSSPhotoContentActivity openPhoto(Intent intent) throws Exception {
		RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
		final ImageView view = (ImageView) photo.findViewById(R.id.photo);
		host.await(() -> view.getDrawable() != null);
		return photo;
	}

	@Test
	public void photoActionsSetTheWallpaperSaveTheFileAndSlideTheText() throws Exception {
		// All three feature extras are set to true, so pick can find the wallpaper, download and
		// text items visible in the menu.
		Intent intent = new Intent(host.app, RSSPhotoContentActivity.class)
				.putExtra(RSSActivityBase.EXTRA_TITLE, "Storm front")
				.putExtra(RSSActivityBase.EXTRA_PHOTO_URL, "http://photos.example/flickr3298/photo5.png")
				.putExtra("PHOTO_WALLPAPER", true).putExtra("PHOTO_DOWNLOAD", true).putExtra("PHOTO_TEXT", true);
		RSSPhotoContentActivity photo = openPhoto(intent);

		pick(photo, R.id.photo_wallpaper);
		// Robolectric's WallpaperManager shadow keeps the bitmap that was set for the system
		// wallpaper.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(photo)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(Color.rgb(130, 50, 160), wallpaper.getPixel(0, 0));

		pick(photo, R.id.photo_download);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo5.png");
		// The save finishes asynchronously, and its toast starting with "Saved to" marks
		// completion. Only then are the saved bytes compared with the served file, byte for byte.
		host.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/host/flickr3298/photo5.png")), Files.readAllBytes(saved.toPath()));

		View panel = photo.findViewById(R.id.text_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		pick(photo, R.id.photo_text);
		// Hiding the panel is awaited, while showing it again is checked at once: the panel
		// becomes visible synchronously but goes to GONE only later.
		host.await(() -> panel.getVisibility() == View.GONE);
		pick(photo, R.id.photo_text);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
