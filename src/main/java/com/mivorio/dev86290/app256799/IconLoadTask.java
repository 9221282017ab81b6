/*
 * Drains the loader's request queue on the loader's thread. Each icon is served from the cache or
 * else read from the icons typed array and cached. Delivery to the request's target is then posted
 * to the loader's handler, so targets are called on that handler's thread rather than the worker.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {
	final IconLoader owner;
	
	IconLoadTask(IconLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		synchronized (this) {
			// Keeps looping until the queue is empty, so requests added while it runs are handled
			// in the same pass.
			while (owner.queue.size() > 0) {
				IconRequest iconRequest = (IconRequest) owner.queue.remove(0);

				if (iconRequest != null) {
					// Both checks are needed: with LruIconCache, getDrawable also needs a live
					// context, so a cached bitmap can still give null.
					if (owner.cache.hasDrawable(iconRequest.iconId) && owner.cache.getDrawable(iconRequest.iconId) != null) {
						owner.handler.post(new IconDeliveryRunnable(this, iconRequest));
					} else {
						Context context = null;
						TypedArray typedArray = null;
		
						if (owner.contextRef != null) {
							context = (Context) owner.contextRef.get();
						}
						if (owner.iconsRef != null) {
							typedArray = (TypedArray) owner.iconsRef.get();
						}
	
						// The typed array is held only weakly; if it has been collected, it is
						// obtained again from the context's resources.
						if (typedArray == null && context != null) {
							owner.reloadIcons(context.getResources());
							if (owner.iconsRef != null) {
								typedArray = (TypedArray) owner.iconsRef.get();
							}
						}
						
						if (context != null && typedArray != null) {
							if (iconRequest != null) {
								// The id must be in 0..length-1 and below 0xFFFFFF; with 10 icons,
								// ids -1 and 10 are skipped without any call to the target.
								if (iconRequest.iconId >= 0 && iconRequest.iconId < 0xFFFFFF && iconRequest.iconId < typedArray.length()) {
									// A missing resource is swallowed, and the target gets no
									// call.
									try {
										Drawable drawable = typedArray.getDrawable(iconRequest.iconId);
										if (drawable != null) {
											owner.cache.putDrawable(iconRequest.iconId, drawable);
											owner.handler.post(new DrawableDelivery(this, iconRequest, drawable));
										}
									} catch (Resources.NotFoundException e) {
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
