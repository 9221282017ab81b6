package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class ImageLoader
{
    private static final String TAG = ImageLoader.class.getName();
    final BitmapCache cache;
    final ArrayList queue;
    final Handler handler = new Handler();
    private final Runnable loaderRunnable = new LoaderWorker(this);

    private Thread thread;
    boolean working;

    private ImageLoader(BitmapCache cache) {
        thread = new Thread(loaderRunnable);
        this.cache = cache;
        queue = new ArrayList();
    }

    public static ImageLoader create() {
        return new ImageLoader(new MemoryBitmapCache());
    }

    /**
     * Returns a cached drawable at once. Otherwise it queues the request, makes sure the worker
     * runs, and returns null; the result arrives through the callback.
     */
    public final Drawable loadDrawable(String url, DrawableCallback callback) {
        if(cache.contains(url)) {
            Bitmap bitmap = cache.get(url);
            if(bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        ImageRequest request = new ImageRequest(this);
        request.url = url;
        request.callback = callback;
        // The queue is shared with the worker, which drops working under the same lock once it
        // finds the queue empty. A Thread can start only once, so a worker that has finished is
        // replaced by a new thread over the same runnable.
        synchronized (queue) {
            queue.add(request);
            if(thread.getState() == Thread.State.NEW)
                thread.start();
            else
            if(!working) {
                thread = new Thread(loaderRunnable);
                thread.start();
            }
            working = true;
        }
        return null;
    }


}
