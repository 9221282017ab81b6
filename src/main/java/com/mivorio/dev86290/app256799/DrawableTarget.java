/*
 * Receives a loaded icon drawable on the thread that created the loader.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
	public void onDrawableLoaded(Drawable drawable);
}
