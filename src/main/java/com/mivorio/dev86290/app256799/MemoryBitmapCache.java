package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache
    implements BitmapCache, ImageLoader.ImageCache
{
    static final MemoryBitmapCache SHARED = new MemoryBitmapCache();

    /**
     * Values are soft references, so bitmaps can be reclaimed under memory pressure while their
     * keys remain.
     */
    private final HashMap map = new HashMap();

    public MemoryBitmapCache()
    {
    }

    @Override
    public final Bitmap get2(String s)
    {
        // An unknown key throws NullPointerException; check contains first.
        return (Bitmap)((SoftReference)map.get(s)).get();
    }

    @Override
    public final void put(String s, Bitmap bitmap)
    {
        map.put(s, new SoftReference(bitmap));
    }

    @Override
    public final boolean contains(String s)
    {
        return map.containsKey(s);
    }

    /**
     * Volley's read: null when the key is unknown or its bitmap was reclaimed.
     */
    @Override
    public final Bitmap getBitmap(String url)
    {
        return contains(url) ? get2(url) : null;
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap)
    {
        put(url, bitmap);
    }
}
