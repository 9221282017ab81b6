/*
 * Runnable posted to the loader's handler after a bitmap has been fetched; run wraps that bitmap
 * in a new BitmapDrawable and passes it to the request's callback, and does nothing when no
 * callback was set.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapDelivery implements Runnable {
	final ImageRequest request;
	final Bitmap bitmap;
	final LoaderWorker worker;

	BitmapDelivery(LoaderWorker worker, ImageRequest request, Bitmap bitmap) {
		this.worker = worker;
		this.request = request;
		this.bitmap = bitmap;
	}

    @Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(new BitmapDrawable(bitmap));
		}
    }
}
