/*
 * Body of ImageLoader's background thread: it takes requests off the shared queue one at a time,
 * fetches and caches uncached bitmaps, and posts a delivery runnable to the loader's handler for
 * each.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;

final class LoaderWorker implements Runnable {
	final ImageLoader loader;

	LoaderWorker(ImageLoader loader) {
		this.loader = loader;
	}

    @Override
	public final void run() {
        synchronized (this) {
			while (true) {
				Bitmap bitmap;
				ImageRequest request;
				synchronized (loader.queue) {
					// Clearing working under the queue lock tells ImageLoader to start a new
					// thread for the next request.
					loader.working = loader.queue.size() > 0;
					if (!loader.working) break;
					request = (ImageRequest)loader.queue.remove(0);
				}

				// An entry whose soft bitmap was reclaimed counts as missing and is fetched again.
				if (!loader.cache.contains(request.url) || loader.cache.get(request.url) == null) {
					bitmap = ImageFetcher.fetchBitmap(request.url);
					// A failed fetch posts nothing, so its callback is never called.
					if (bitmap != null) {
						loader.cache.put(request.url, bitmap);
						loader.handler.post(new BitmapDelivery(this, request, bitmap));
					}
				} else {
					loader.handler.post(new CachedDelivery(this, request));
				}
			}
        }
    }
}
