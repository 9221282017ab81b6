/*
 * Receives the drawable that an image load produces, delivered through the loader's handler.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    void onDrawableLoaded(Drawable drawable);
}
