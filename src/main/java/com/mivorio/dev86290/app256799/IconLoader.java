/*
 * Owns the state shared with IconLoadTask: the request queue, the icon cache, a handler and weak
 * references to the context and the icons typed array.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
	final IconCache cache;
	
	final ArrayList queue;
	/**
	 * Bound to the Looper of the constructing thread, so all deliveries run there.
	 */
	final Handler handler = new Handler();
	final IconLoadTask loaderRunnable = new IconLoadTask(this);
	
	WeakReference contextRef = null;
	WeakReference iconsRef = null;
	/**
	 * Created here but not started; when run, it executes the shared loader task.
	 */
	Thread loaderThread = new Thread(loaderRunnable);
	
	private int iconArrayId = 0;
	
	IconLoader(IconCache cache, Context context) {
		this.cache = cache;
		this.queue = new ArrayList();
		this.iconArrayId = R.array.activity_icons;
		
		this.contextRef = new WeakReference(context);

		Resources res = context.getResources();
		if (res != null) {
			// Held only weakly, so IconLoadTask may find it gone and call reloadIcons.
			this.iconsRef = new WeakReference(res.obtainTypedArray(R.array.activity_icons));
		}
	}

	public final void recycleIcons() {
		if (iconsRef != null) {
			TypedArray typedArray = (TypedArray) iconsRef.get();
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	public final void reloadIcons(Resources res) {
		// The old array, if still reachable, is recycled before a new one is obtained from the
		// same array resource.
		recycleIcons();
		if (res != null) {
			iconsRef = new WeakReference(res.obtainTypedArray(iconArrayId));
		}
	}
}
