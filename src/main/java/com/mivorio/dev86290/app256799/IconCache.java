/*
 * Stores drawables keyed by their index in the loader's icon typed array.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;

public interface IconCache {
	public boolean hasDrawable(int id);
	public Drawable getDrawable(int id);
	public void putDrawable(int id, Drawable drawable);
}
