/*
 * Reads the clicked item from the intent and fills the title, description and photo views, then
 * asks the image loader for the photo. A drawable returned at once is shown right away; otherwise
 * the photo appears once onDrawableLoaded is called. The loaded bitmap is kept in photo for the
 * wallpaper action, and textShown tracks the text panel for the toggle. Saving fetches the file
 * again on its own thread.
 */
package com.mivorio.dev86290.app256799;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * One photo of a feed (RSSActivityBase's extras), zoomable, with its title and description in a
 * sliding panel. The PHOTO_TEXT, PHOTO_WALLPAPER and PHOTO_DOWNLOAD extras offer the menu actions
 * that show or hide the text, set the photo as wallpaper and save it to Pictures.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements DrawableCallback {
	private final ImageLoader imageLoader = ImageLoader.create();
	final Handler handler = new Handler();
	private ImageViewTouch photoView;
	private SlidingPanel textPanel;
	/**
	 * Null until a drawable arrives; setWallpaper does nothing but show a toast while it is null.
	 */
	private Bitmap photo = null;
	/**
	 * Mirrors the panel: true when PHOTO_TEXT opened it at start, and flipped by each toggle.
	 */
	private boolean textShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_photo_content);
		String title = getIntent().getStringExtra(RSSActivityBase.EXTRA_TITLE);
		String description = getIntent().getStringExtra(RSSActivityBase.EXTRA_DESCRIPTION);
		ActionBarHelper.setDisplayHomeAsUp(getSupportActionBar(), true);
		// A missing title gives an empty action bar title rather than null.
		ActionBarHelper.setTitle(getSupportActionBar(), title != null ? title : "");

		photoView = (ImageViewTouch) findViewById(R.id.photo);
		textPanel = (SlidingPanel) findViewById(R.id.text_panel);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.description)).setText(description != null ? Html.fromHtml(description) : "");
		if (getIntent().getBooleanExtra("PHOTO_TEXT", false)) {
			textShown = true;
			// The panel opens at start, so textShown must be true as well; otherwise the first
			// toggle would leave the panel open.
			textPanel.setOpen(true, false);
		}

		String url = getIntent().getStringExtra(RSSActivityBase.EXTRA_PHOTO_URL);
		if (url != null) {
			// A non-null result is shown at once; with null, the photo waits for onDrawableLoaded,
			// since this activity is passed as the callback.
			Drawable cached = imageLoader.loadDrawable(url, this);
			if (cached != null) {
				onDrawableLoaded(cached);
			}
		}
	}

	@Override
	public void onDrawableLoaded(Drawable drawable) {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		photo = ((BitmapDrawable) drawable).getBitmap();
		photoView.setImageBitmapReset(photo, 0, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_photo_content_menu, menu);
		// The three extra actions stay hidden unless their intent flags are true.
		menu.findItem(R.id.photo_text).setVisible(getIntent().getBooleanExtra("PHOTO_TEXT", false));
		menu.findItem(R.id.photo_wallpaper).setVisible(getIntent().getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.photo_download).setVisible(getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false));
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up is the feed this photo was opened from.
			finish();
		} else if (id == R.id.photo_text) {
			textShown = !textShown;
			textPanel.setOpen(textShown, true);
		} else if (id == R.id.photo_wallpaper) {
			setWallpaper();
		} else if (id == R.id.photo_download) {
			savePhoto();
		} else {
			// Any other item goes to ActionBarHelper and then to the superclass, and their answer
			// is returned instead of true.
			return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setWallpaper() {
		if (photo == null) {
			Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Runs on the main thread; an IOException from the wallpaper manager gives an error
			// toast.
			WallpaperManager.getInstance(this).setBitmap(photo);
			Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.wallpaper_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches the photo's file again into the Pictures folder of external storage, off the main
	 * thread, and tells where it went.
	 */
	private void savePhoto() {
		String url = getIntent().getStringExtra(RSSActivityBase.EXTRA_PHOTO_URL);
		// A missing photo address, or external storage that is not mounted, stops here before any
		// thread starts.
		if (url == null || !FileUtils.isStorageMounted()) {
			Toast.makeText(this, R.string.photo_save_error, Toast.LENGTH_LONG).show();
			return;
		}
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The file is named after the URL's last path segment: ".../photos/cat.jpg?size=l" gives
		// "cat.jpg", because Uri.getLastPathSegment leaves out the query.
		File file = new File(folder, Uri.parse(url).getLastPathSegment());
		// The fetch and the write run on a new thread so they do not block the main thread.
		new Thread(new PhotoSaveRunnable(this, url, file)).start();
	}
}
