/*
 * Feeds a list or grid from the feed cursor. newView inflates the given layout, and bindView sizes
 * the view when setItemSize has been called and fills in the title.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * One view per feed item (a cursor over RSSActivityBase.COLUMNS), made from layoutId; shows the
 * item's title in R.id.title when the layout has one.
 */
public class RssFeedAdapter extends CursorAdapter {
	private final int layoutId;
	private int itemWidth = 0;
	private int itemHeight = 0;

	public RssFeedAdapter(Context context, Cursor cursor, int layoutId) {
		// false turns auto-requery off; the activity builds a new adapter for each fetched cursor
		// instead.
		super(context, cursor, false);
		this.layoutId = layoutId;
	}

	/**
	 * Gives every item view this size in pixels, e.g. a grid's column width.
	 */
	public final void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
		// Rebinds the rows now showing so they take the new size at once.
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the view itself; parent is used only to
		// build layout params.
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Applies only when both sizes are positive; otherwise the view keeps the params it
		// already has, which a recycled view may carry over from an earlier size.
		if (itemWidth > 0 && itemHeight > 0) {
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			title.setText(cursor.getString(RSSActivityBase.COLUMN_TITLE));
		}
	}
}
