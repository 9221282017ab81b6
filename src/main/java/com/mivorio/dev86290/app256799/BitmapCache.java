package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;

/**
 * Callers check both contains and get2, since an entry may hold no bitmap.
 */
public interface BitmapCache
{
    public abstract Bitmap get2(String s);
    public abstract void put(String s, Bitmap bitmap);
    public abstract boolean contains(String s);

    /**
     * The one cache the photo grid's Volley image loaders share.
     */
    public static MemoryBitmapCache getInstance()
    {
        return MemoryBitmapCache.SHARED;
    }
}
