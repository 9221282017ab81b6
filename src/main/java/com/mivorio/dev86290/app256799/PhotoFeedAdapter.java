/*
 * Extends the RSS feed adapter so each bound row also loads the thumbnail URL from the cursor into
 * a NetworkImageView, through a loader shared by every instance.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A feed item per cell with its thumbnail, fetched by Volley through the image loader set last.
 */
public final class PhotoFeedAdapter extends RssFeedAdapter {
	/**
	 * Static, so setImageLoader has to be called before rows bind, and whichever loader was set
	 * last serves all adapters.
	 */
	private static ImageLoader imageLoader = null;

	public PhotoFeedAdapter(Context context, Cursor cursor, int layoutId) {
		super(context, cursor, layoutId);
	}

	public static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);
		// Rows whose layout has no thumbnail view keep just the base binding.
		if (thumbnail != null) {
			thumbnail.setImageUrl(cursor.getString(RSSActivityBase.COLUMN_THUMBNAIL), imageLoader);
		}
	}
}
