/*
 * Base for feed screens. Subclasses supply the feed address, the adapter, the layout and the click
 * behaviour through the abstract methods, while this class owns the fetch cycle and the one live
 * cursor. Each refresh runs on its own thread and is tagged with a fetch number. onFeedLoaded
 * accepts only the newest result, swaps it in, closes the previous cursor and updates the empty
 * message.
 */
package com.mivorio.dev86290.app256799;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

/**
 * A screen of an RSS feed's items. It fetches getFeedUrl() off the main thread, parses the items
 * into a cursor over COLUMNS and hands the subclass's adapter for it to setFeedAdapter. The
 * refresh menu item fetches again; a click opens the item as getItemAction() says, a long click
 * opens its link.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	/**
	 * Intent extra keys shared with the content screens, which read the clicked item's title,
	 * description and photo address back out under these names.
	 */
	static final String EXTRA_TITLE = "RSS_TITLE";
	static final String EXTRA_DESCRIPTION = "RSS_DESCRIPTION";
	static final String EXTRA_PHOTO_URL = "RSS_PHOTO_URL";

	/** The cursor's columns; "photo" is the item's media (its enclosure or media:content). */
	static final String[] COLUMNS = { "_id", "title", "link", "description", "date", "photo", "thumbnail" };
	/**
	 * Indexes into COLUMNS; they must change together with it, since load writes rows in that
	 * order and readers fetch values by these numbers.
	 */
	static final int COLUMN_TITLE = 1, COLUMN_LINK = 2, COLUMN_DESCRIPTION = 3, COLUMN_DATE = 4,
			COLUMN_PHOTO = 5, COLUMN_THUMBNAIL = 6;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 */
	final Handler handler = new Handler();
	/**
	 * The cursor now shown; only onFeedLoaded replaces it, and it is closed when replaced or in
	 * onDestroy.
	 */
	private Cursor cursor = null;
	private TextView emptyView = null;
	/**
	 * Counts refreshes; each fetch is compared with it so that results from older fetches are
	 * dropped.
	 */
	private int fetchCount = 0;
	/**
	 * Set in onDestroy so that results arriving later are closed instead of shown.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.showScreenTitle(getSupportActionBar(), ActionBarHelper.findScreenIndex(this));
		ActionBarHelper.setDisplayHomeAsUp(getSupportActionBar(), true);
		// Runs inside the subclass's super.onCreate, so getFeedUrl and isPhotoFeed must already
		// answer before the rest of the subclass's onCreate runs.
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onFeedResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onFeedPaused();
	}

	@Override
	protected void onDestroy() {
		// Set before the cursor is closed, so a fetch finishing afterwards takes the discard path
		// in onFeedLoaded.
		destroyed = true;
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh();
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the feed again. Only the latest fetch's result is shown; a failed one keeps the items
	 * shown so far and says so in a toast.
	 */
	protected final void refresh() {
		// fetchCount goes up before the thread starts. Two quick refreshes carry numbers 1 and 2,
		// and if fetch 1 returns last, its cursor is closed unseen. getFeedUrl and isPhotoFeed are
		// evaluated here, on the calling thread.
		new Thread(new FeedLoadRunnable(this, ++fetchCount, getFeedUrl(), isPhotoFeed())).start();
	}

	/**
	 * The feed's items as a cursor over COLUMNS. In a photo feed an item without a thumbnail uses
	 * its photo as one.
	 */
	static Cursor load(String url, boolean photos) throws IOException {
		ParseResult result = ItemDataParser.readFeed(url);
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (int i = 0; i < result.items.size(); i++) {
			ItemData item = (ItemData) result.items.get(i);
			// Example: in a photo feed, an item whose thumbnail is empty and whose path is
			// ".../a.jpg" gets ".../a.jpg" as its thumbnail; outside photo feeds the thumbnail is
			// kept as it is.
			String thumbnail = (photos && item.thumbnail.length() == 0) ? item.path : item.thumbnail;
			// _id is the row count before adding, so ids run 0, 1, 2 in feed order; CursorAdapter
			// needs an _id column.
			cursor.addRow(new Object[] { cursor.getCount(), item.title, item.link, item.description, item.date,
					item.path, thumbnail });
		}
		return cursor;
	}

	void onFeedLoaded(int fetch, Cursor loaded) {
		if (destroyed || fetch != fetchCount) {
			if (loaded != null) loaded.close();
			return;
		}
		// A null cursor counts as a failed fetch; the previous cursor and adapter stay, so the
		// list keeps its items.
		if (loaded == null) {
			Toast.makeText(this, getString(R.string.rss_feed_error, getFeedTypeName()), Toast.LENGTH_LONG).show();
		} else {
			// The new adapter is set before the old cursor is closed, so the list never holds a
			// closed cursor.
			Cursor old = cursor;
			cursor = loaded;
			setFeedAdapter(createAdapter(loaded));
			if (old != null) old.close();
		}
		// Uses the current cursor, so after a failed refresh the message follows the items still
		// shown, and it appears when nothing has ever loaded.
		if (shouldShowEmptyState()) {
			showEmptyState(cursor == null || cursor.getCount() == 0);
		}
	}

	/**
	 * A message over the screen while the feed shows nothing.
	 */
	private void showEmptyState(boolean show) {
		// Created once and laid over the content with addContentView; later calls only change its
		// text and visibility.
		if (emptyView == null) {
			emptyView = new TextView(this);
			emptyView.setGravity(Gravity.CENTER);
			addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		emptyView.setText(getString(R.string.rss_feed_empty, getFeedTypeName()));
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the item at position: its content screen (with the item's fields and
	 * addContentExtras) for SHOW_RSS_CONTENT, else its link.
	 */
	protected final void handleItemClick(int position) {
		// Positions outside the cursor, or a click before the first load, do nothing.
		if (cursor == null || !cursor.moveToPosition(position)) return;
		if (getItemAction() != ItemAction.SHOW_RSS_CONTENT) {
			openLink(cursor.getString(COLUMN_LINK));
			return;
		}
		// Extras come from the cursor row at position; addContentExtras runs last, so a subclass
		// can add keys or overwrite these.
		Intent intent = new Intent(this, getContentActivityClass());
		intent.putExtra(EXTRA_TITLE, cursor.getString(COLUMN_TITLE));
		intent.putExtra(EXTRA_DESCRIPTION, cursor.getString(COLUMN_DESCRIPTION));
		intent.putExtra(EXTRA_PHOTO_URL, cursor.getString(COLUMN_PHOTO));
		addContentExtras(intent);
		startActivity(intent);
	}

	/**
	 * Opens the link of the item at position in a browser.
	 */
	protected final void handleItemLongClick(int position) {
		if (cursor != null && cursor.moveToPosition(position)) {
			openLink(cursor.getString(COLUMN_LINK));
		}
	}

	private void openLink(String link) {
		// Null or empty links are ignored; when no app can view the URI, the exception is printed
		// and nothing opens.
		if (link == null || link.length() == 0) return;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the adapter; by default in getFeedListView().
	 */
	protected void setFeedAdapter(RssFeedAdapter adapter) {
		ListView list = getFeedListView();
		// A null list leaves the adapter unused, so a subclass that returns null must override
		// this method to show the adapter.
		if (list != null) {
			list.setAdapter(adapter);
		}
	}

	protected abstract String getFeedUrl();

	/** A name for the feed in messages, e.g. "RSS Photo Feed". */
	protected abstract String getFeedTypeName();

	protected abstract boolean isPhotoFeed();

	/** Whether a feed that shows nothing gets a message over the screen. */
	protected abstract boolean shouldShowEmptyState();

	protected abstract RssFeedAdapter createAdapter(Cursor cursor);

	/** The layout of one item's view. */
	protected abstract int getItemLayoutId();

	protected abstract ItemAction getItemAction();

	/** The screen that shows one item, for SHOW_RSS_CONTENT. */
	protected abstract Class getContentActivityClass();

	/** Adds the subclass's extras to the intent that opens an item. */
	protected abstract void addContentExtras(Intent intent);

	/** The list the default setFeedAdapter fills; null when the subclass shows the feed itself. */
	protected abstract ListView getFeedListView();

	protected abstract void onFeedResumed();

	protected abstract void onFeedPaused();
}
