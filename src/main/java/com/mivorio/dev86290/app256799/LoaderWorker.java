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
			// Drains the queue until it is empty. A cached entry whose bitmap was reclaimed is
			// fetched again, and failed fetches get no callback.
			while (true) {
				Bitmap bitmap;
				ImageRequest imagerequest;
				synchronized (loader.queue) {
					loader.working = loader.queue.size() > 0;
					if (!loader.working) break;
					imagerequest = (ImageRequest)loader.queue.remove(0);
				}

				if (!loader.cache.contains(imagerequest.url) || loader.cache.get2(imagerequest.url) == null) {
					bitmap = ImageFetcher.fetchBitmap(imagerequest.url);
					if (bitmap != null) {
						loader.cache.put(imagerequest.url, bitmap);
						loader.handler.post(new BitmapDelivery(this, imagerequest, bitmap));
					}
				} else {
					loader.handler.post(new CachedDelivery(this, imagerequest));
				}
			}
        }
    }
}
