/*
 * Shows remote images in ImageViews. A cached bitmap is set at once; otherwise the placeholder is
 * shown, and one of three shared worker threads downloads, decodes and caches the image, then
 * posts it to the main thread. The view's tag records the URL last requested for it, so a late
 * result for an earlier URL leaves a reused view alone.
 */
package com.calrolia.android.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads URL images in the background into ImageViews (placeholder at once), with a memory cache. */
public class ImageLoader {
    /**
     * Shared by all instances. Capacity is 4 MiB counted in bitmap bytes, so the least recently
     * used images are evicted first.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView, int placeholderResId) {
        // The tag is set before anything else, so any earlier download still running for this view
        // finds a different tag and skips it.
        imageView.setTag(url);
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderResId);
        if (url == null || url.isEmpty()) return;
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream is = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception ignored) {
            }
            // A failed connection or undecodable data leaves the placeholder in place and caches
            // nothing.
            if (bitmap == null) return;
            memoryCache.put(url, bitmap);
            final Bitmap b = bitmap;
            // a view that asked for another URL meanwhile is left alone
            handler.post(() -> {
                if (url.equals(imageView.getTag())) imageView.setImageBitmap(b);
            });
        });
    }
}
