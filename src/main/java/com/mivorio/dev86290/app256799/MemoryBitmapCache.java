/*
 * In-memory cache mapping URLs to bitmaps through SoftReferences, serving both the app's
 * BitmapCache and Volley's ImageLoader.ImageCache over one HashMap. Entries stay after the system
 * reclaims their bitmap, so contains can be true while get returns null.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache
    implements BitmapCache, ImageLoader.ImageCache
{
    static final MemoryBitmapCache SHARED = new MemoryBitmapCache();

    private final HashMap map = new HashMap();

    @Override
    public final Bitmap get(String url)
    {
        // Requires contains(url) to be true: for an unknown key map.get returns null and the
        // dereference throws.
        return (Bitmap)((SoftReference)map.get(url)).get();
    }

    @Override
    public final void put(String url, Bitmap bitmap)
    {
        map.put(url, new SoftReference(bitmap));
    }

    @Override
    public final boolean contains(String url)
    {
        return map.containsKey(url);
    }

    /**
     * Volley's read: null when the key is unknown or its bitmap was reclaimed.
     */
    @Override
    public final Bitmap getBitmap(String url)
    {
        return contains(url) ? get(url) : null;
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap)
    {
        put(url, bitmap);
    }
}
