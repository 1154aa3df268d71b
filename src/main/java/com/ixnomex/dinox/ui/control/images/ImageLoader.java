package com.ixnomex.dinox.ui.control.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the UI thread, scaled down to the size asked for, and keeps
 * them in a memory cache. release() empties the cache and stops the loader; the next getInstance
 * makes a new one.
 */
public class ImageLoader {

    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in kilobytes to match the limit. A 1000x1000 ARGB_8888 bitmap
                // counts as 3906.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    private static synchronized void clearInstance(ImageLoader loader) {
        // A released loader that has already been replaced does not clear its successor.
        if (sInstance == loader) {
            sInstance = null;
        }
    }

    public void release() {
        // Queued loads are dropped, and later loadImage calls on this loader only clear the view.
        mExecutor.shutdownNow();
        mCache.evictAll();
        clearInstance(this);
    }

    /**
     * Shows the picture at path in the view, decoded so that its shorter side is not much more
     * than reqSize pixels. The view is cleared first; a view reused for another path meanwhile
     * keeps the other picture.
     */
    public void loadImage(final ImageView view, final String path, final int reqSize) {
        // The tag records the path the view now waits for. A result for any other path is not
        // shown.
        view.setTag(path);
        view.setImageBitmap(null);
        if (path == null) {
            return;
        }
        // The size is part of the key, so one file decoded at two sizes is cached twice.
        final String key = path + "@" + reqSize;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, reqSize);
                if (bitmap == null) {
                    return;
                }
                mCache.put(key, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be read or is not an image gives no size, and nothing is loaded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample size doubles while both sides stay at or above reqSize. A 4000x3000 picture
        // with reqSize 270 gives sample 8 (500x375). A reqSize of 0 or less decodes at full size.
        while (reqSize > 0 && options.outWidth / (sample * 2) >= reqSize
                && options.outHeight / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
