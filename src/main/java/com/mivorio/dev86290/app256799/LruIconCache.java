/*
 * Implements IconCache on top of Picasso's LruCache by storing every drawable as a bitmap under
 * the id's decimal string. Writes turn non-bitmap drawables into bitmaps. Reads wrap the bitmap in
 * a BitmapDrawable with the context's resources, so a read can fail even when hasDrawable is true.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * a cache which leverages Picasso's LruCache class
 */
public final class LruIconCache implements IconCache {
	private final LruCache cache;
	private WeakReference contextRef = null;
	
	public LruIconCache(Context context) {
		this.cache = new LruCache(context);
		this.contextRef = new WeakReference(context);
	}
	
	@Override
	public final Drawable getDrawable(int id) {
		Drawable drawable = null;
		Context context = null;
		Resources res = null;

		// Keys are the id in decimal; id 12 is stored under "12".
		Bitmap bitmap = cache.get(Integer.toString(id));

		if (contextRef != null) {
			context = (Context) contextRef.get();
			if (context != null) {
				res = context.getResources();
			}
		}

		// Null when the bitmap is absent or the context is gone.
		if (bitmap != null && res != null) {
			drawable = new BitmapDrawable(res, bitmap);
		}
		
		return drawable;
	}

	@Override
	public final void putDrawable(int id, Drawable drawable) {
		Bitmap bitmap = null;
		
		// Bitmap drawables are stored with their own bitmap; any other drawable is rendered into a
		// new ARGB_8888 bitmap.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			// A drawable with no intrinsic size, such as a color drawable reporting -1, gets 1
			// pixel, because createBitmap rejects sizes of zero or less.
			if (width <= 0) {
				width = 1;
			}
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds cover the whole canvas, so the drawable is scaled to fill the bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		if (bitmap != null) {
			cache.set(Integer.toString(id), bitmap);
		}
	}
	
	@Override
	public final boolean hasDrawable(int id) {
		return cache.get(Integer.toString(id)) != null;
	}
}
