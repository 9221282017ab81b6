/*
 * Sets a loaded drawable on an ImageView held through a SoftReference, so a pending load does not
 * keep the view alive.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback
		implements DrawableCallback {
	private final SoftReference viewRef;
	private final String url;

	public ImageViewCallback(ImageView imageView, String url) {
		viewRef = new SoftReference(imageView);
		this.url = url;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView imageView = (ImageView) viewRef.get();
		if (imageView == null) {
			return;
		}
		// The tag holds the URL the view wants now, so a recycled view tagged with another URL
		// keeps its image; an untagged view always takes the drawable, and the tag is cleared once
		// it is set.
		String tag = (String) imageView.getTag();
		boolean matches;
		if (tag != null) {
			matches = tag.equalsIgnoreCase(url);
		} else {
			matches = true;
		}
		if (matches) {
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}
