/*
 * Posted to the loader's handler to hand a newly loaded drawable to the request's target; a
 * request without a target is dropped.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
	final Drawable drawable;
	final IconLoadTask task;
	final IconRequest request;

	DrawableDelivery(IconLoadTask task, IconRequest iconRequest, Drawable drawable) {
		this.task = task;
		this.request = iconRequest;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.target != null) {
			request.target.onDrawableLoaded(drawable);
		}
	}
}
