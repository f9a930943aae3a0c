/*
 * Downloads images on a pool of three background threads and passes each decoded bitmap to the
 * main thread. There the bitmap is set only if the view's tag still holds the URL it was requested
 * for. One shared instance serves the whole process, and the view's tag is the only state that
 * ties a request to its view.
 */
package com.qualevel.gamesdk.function.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载图片，在主线程设置到ImageView
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * The Context is not used. The first call creates the instance and later calls return it, and
     * synchronized keeps two concurrent first calls from creating two instances.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void load(final String url, final ImageView imageView) {
        // Rows of a grid are reused, so the view remembers the last url asked for it and a late
        // picture for an earlier url is dropped.
        imageView.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed or non-200 download gives null, and then the view keeps whatever image
                // it already showed.
                if (bitmap == null)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag()))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 15000 ms. The timeout exception is caught
            // below and turned into null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                InputStream in = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, and load treats that the
                // same as a failed download.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
