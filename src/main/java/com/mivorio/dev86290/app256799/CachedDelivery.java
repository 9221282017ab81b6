package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDelivery implements Runnable {
	final ImageRequest request;
	final LoaderWorker worker;

	CachedDelivery(LoaderWorker loaderworker, ImageRequest imagerequest) {
		worker = loaderworker;
		request = imagerequest;
	}

    @Override
	public final void run() {
		if (request.callback != null) {
			// Reads the cache again at delivery time; if the soft reference was cleared meanwhile,
			// nothing is delivered.
			Bitmap bitmap = (Bitmap) worker.loader.cache.get2(request.url);
			if (bitmap != null) {
				request.callback.onDrawableLoaded(new BitmapDrawable(bitmap));
			}
		}
	}
}
