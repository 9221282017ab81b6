/*
 * Runnable posted when the requested bitmap was already cached; run reads the cache again at
 * delivery time and hands a new BitmapDrawable to the callback.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDelivery implements Runnable {
	final ImageRequest request;
	final LoaderWorker worker;

	CachedDelivery(LoaderWorker worker, ImageRequest request) {
		this.worker = worker;
		this.request = request;
	}

    @Override
	public final void run() {
		if (request.callback != null) {
			// If the soft reference was cleared after the worker's check, get returns null here
			// and the callback is not called.
			Bitmap bitmap = worker.loader.cache.get(request.url);
			if (bitmap != null) {
				request.callback.onDrawableLoaded(new BitmapDrawable(bitmap));
			}
		}
	}
}
