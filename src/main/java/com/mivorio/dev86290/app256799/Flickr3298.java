package com.mivorio.dev86290.app256799;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Flickr3298 extends RSSActivityBase implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final int columnCount = 4;
	private final boolean showThumbnails = true;
	private final boolean showDescriptions = true;
	private final boolean showLinks = true;
	
	private GridView gridView = null;
	boolean layedOut = false;
	// Set by GridLayoutListener from the grid's width.
	int columnWidth = 0;
	int numColumns = 0;

	private boolean autoLayout = true;
	
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the grid is wired before super.onCreate. That way the grid field
        // is already set if the base class supplies an adapter during its onCreate.
        super.setContentView(R.layout.photo_feed_grid);
        
        layedOut = false;
    	gridView = (GridView)findViewById(R.id.gridview); 
    	if (gridView != null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
    		gridView.setNumColumns(columnCount);
    		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
    				new GridLayoutListener(this));
    	}
    	
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	private boolean showEmptyState = false;
	
	@Override
	protected final boolean shouldShowEmptyState() {
    	// Always false; the field is private and never changed.
    	return showEmptyState;
    }
	
	private int scrollState = 0;
    private int firstVisible = 0;
    private boolean useTextLayout = false;
	
	RssFeedAdapter adapter = null;
	
	@Override
	protected final void setFeedAdapter(RssFeedAdapter adapter) {
		this.adapter = adapter;
		// Until layedOut is true, the adapter is only stored and is not attached to the grid;
		// once it is, the adapter's cells take the column width, as GridLayoutListener gives them.
		if (gridView != null && layedOut) {
			this.adapter.setItemSize(columnWidth, columnWidth);
			gridView.setAdapter(this.adapter);
		}
	}

	/**
	 * The grid has its columns (GridLayoutListener): adapters set from now on are attached at once.
	 * The listener itself attaches the one stored so far, right after this call.
	 */
	final void onGridSized() {
		layedOut = true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		handleItemClick(position);				
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		handleItemLongClick(position);
		// Returning true consumes the long click.
		return true;
	}
	
	private com.android.volley.toolbox.ImageLoader imageLoader = null;
	private com.android.volley.RequestQueue requestQueue = null;
	
	@Override
	protected final RssFeedAdapter createAdapter(Cursor c) {
		// One image loader and request queue are made per activity; onDestroy stops the queue. The
		// setter is static, so every PhotoFeedAdapter uses the loader set last.
		if (imageLoader == null) {
		    requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
		    imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, BitmapCache.getInstance());
		}
		RssFeedAdapter adapter = new PhotoFeedAdapter(this, c, getItemLayoutId());
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}

	@Override
	protected final int getItemLayoutId() {
		// useTextLayout never changes, so this always picks photo_feed_entry.
		return useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}

	@Override
	protected final Class getContentActivityClass() {
		return RSSPhotoContentActivity.class;
	}

	@Override
	protected final void addContentExtras(Intent intent) {
		if (intent != null) {
			// These flags are passed to RSSPhotoContentActivity with each opened item.
			intent.putExtra("PHOTO_WALLPAPER", true);
			intent.putExtra("PHOTO_DOWNLOAD", true);
			intent.putExtra("PHOTO_TEXT", true);
		}
	}

	@Override
	protected final ItemAction getItemAction() {
		return ItemAction.SHOW_RSS_CONTENT;
	}

	@Override
	protected final String getFeedTypeName() {
		return "RSS Photo Feed";
	}
	
	@Override
	protected final boolean isPhotoFeed() { 
		return true;
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr3298_rss_feed_url);
	}

	@Override
	protected final ListView getFeedListView() {
		// This feed is shown in a grid, not a ListView.
		return null;
	}

	int visibleCount = 0, totalCount = 0;
	
	@Override
	protected final void onFeedResumed() {
	}

	@Override
	protected final void onFeedPaused() {
	}
	
}
