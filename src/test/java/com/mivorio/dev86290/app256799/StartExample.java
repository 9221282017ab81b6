/*
 * Runs three screens in turn over one ServiceHost: builds the launcher screen and waits for its
 * list, prints and captures its rows, clicks the first row and builds the screen it started, then
 * fires the photos menu item on the list screen and builds the grid screen, waiting for every
 * thumbnail. Robolectric records a started activity instead of launching it, so each later screen
 * is built from the intent popped by getNextStartedActivity, and the steps must run in this order.
 * Text goes to standard output and each capture to a PNG; shutdown at the end stops the services
 * and the web host.
 */
package com.mivorio.dev86290.app256799;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as a device would, with ServiceHost playing the system and the stand-in
 * host serving the feeds. Opens the manifest's launcher screen, prints the episode rows, opens the
 * first episode and prints its texts, opens the photo feed from the screens menu, and saves a
 * screenshot of each screen in target/start/.
 * Not part of the test run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		ServiceHost host = new ServiceHost();
		// Every media source the player is given, the live stream included, reports a duration of
		// 60000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast holds only while the manifest's launcher is Podcast4795; setup takes the screen
		// through create, start, resume and making it visible.
		Podcast4795 list = (Podcast4795) Robolectric.buildActivity(launcher, launch).setup().get();
		// The list fills only after the feed arrives from the web host, so the loop below would
		// see no rows without this wait.
		host.await(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);

		System.out.println("== " + list.getSupportActionBar().getTitle());
		ListView rows = list.getListView();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Passing null instead of a recycled view makes the adapter inflate a new row each
			// time, whether or not that row is on screen.
			View row = list.getListAdapter().getView(i, null, rows);
			System.out.println(text(row, R.id.row_title) + " | " + text(row, R.id.row_date) + " | " + text(row, R.id.row_status));
		}
		screenshot(list, "podcast4795");

		shadowOf(rows).performItemClick(0);
		// Pops the intent the click recorded; the screen is then built and set up from it.
		Podcast4795_Episode episode = Robolectric.buildActivity(Podcast4795_Episode.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Waits until the episode screen's audioService field is set.
		host.await(() -> episode.audioService != null);
		System.out.println("== " + episode.getSupportActionBar().getTitle());
		for (int id : new int[] { R.id.title_text, R.id.track_text, R.id.date_text, R.id.description_text }) {
			System.out.println(text(episode.getWindow().getDecorView(), id));
		}
		screenshot(episode, "podcast4795_episode");

		// The item is built by hand rather than taken from an inflated menu; only its id, group
		// and order are set, so any other field a handler reads has RoboMenuItem's default.
		RoboMenuItem photos = new RoboMenuItem(R.id.screen_photos);
		photos.setGroupId(R.id.app_screens);
		photos.setOrder(1);
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, photos);
		Flickr3298 feed = Robolectric.buildActivity(Flickr3298.class, shadowOf(list).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) feed.findViewById(R.id.gridview);
		// Becomes true only once every adapter item has a child view, that is when the whole feed
		// fits in the laid-out grid.
		host.await(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
			// Thumbnails load one by one after the grid is laid out, so each one is awaited
			// separately.
			host.await(() -> thumbnail.getDrawable() != null);
		}
		System.out.println("== " + feed.getSupportActionBar().getTitle() + ": " + grid.getAdapter().getCount() + " photos");
		screenshot(feed, "flickr3298");
		host.shutdown();
	}

	private static String text(View root, int id) {
		// Throws if the id is absent under root or its view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// Measures and lays out the window at exactly 480 by 800 before drawing, so every capture
		// has the same size whatever the emulated screen is.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Real pixels are drawn only because the class runs in native graphics mode.
		view.draw(new Canvas(bitmap));
		File file = new File("target/start/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
