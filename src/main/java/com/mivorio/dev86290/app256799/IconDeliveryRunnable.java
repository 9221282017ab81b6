/*
 * Posted when the requested icon was already cached. It reads the drawable from the cache again
 * when it runs, so nothing is delivered if the cache no longer returns it.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;

final class IconDeliveryRunnable implements Runnable {
	final IconLoadTask task;
	final IconRequest request;

	IconDeliveryRunnable(IconLoadTask task, IconRequest iconRequest) {
		this.task = task;
		this.request = iconRequest;
	}
	
	@Override
	public final void run() {
		if (request.target != null) {
			Drawable drawable = task.owner.cache.getDrawable(request.iconId);
			if (drawable != null) {
				request.target.onDrawableLoaded(drawable);
			}
		}
	}
}
