/*
 * DisplayImage records the URL each view last asked for, serves a cached bitmap at once, or shows
 * the placeholder and queues a download on a shared pool. A finished download is cached, then
 * posted to the main thread and set only if the view still wants that URL. The cache and pool are
 * static and shared across instances, while the view-to-URL map belongs to each instance.
 */
package official.pie.com.imagedownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import official.pie.com.volleyRequest.SingletonRequestQueue;

/**
 * Shows the placeholder at once, fetches the image off the main thread, keeps it in memory and
 * sets it on the main thread, unless the view has been given another URL since.
 */
public class ImageLoader {
    /**
     * Keyed by full URL and never evicted, so every decoded bitmap stays until the process ends.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Three threads are shared by all loaders; further requests wait in the queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Weak keys let views that are gone drop out; each value is the latest URL asked for that
     * view.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView, int placeholder) {
        // Recorded before the cache check, so an older download that is still pending cannot
        // overwrite what is shown now.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(placeholder);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap downloaded = download(url);
                // A failed download leaves the placeholder and caches nothing, so the next request
                // tries again.
                if (downloaded == null) {
                    return;
                }
                // Cached even when the view has moved on, so later requests for this URL skip the
                // network.
                memoryCache.put(url, downloaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a recycled view asked for A and then B ignores A when A
                        // finishes later.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(downloaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SingletonRequestQueue.route(url)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try (InputStream inputStream = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, which counts as a
                // failure.
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
