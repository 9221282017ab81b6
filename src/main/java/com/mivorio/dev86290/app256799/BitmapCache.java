package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;

/**
 * Callers check both contains and get, since an entry may hold no bitmap.
 */
public interface BitmapCache
{
    Bitmap get(String url);
    void put(String url, Bitmap bitmap);
    boolean contains(String url);

    /**
     * The one cache the photo grid's Volley image loaders share.
     */
    public static MemoryBitmapCache getInstance()
    {
        return MemoryBitmapCache.SHARED;
    }
}
