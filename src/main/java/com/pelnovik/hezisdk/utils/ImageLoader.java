/*
 * Fetches pictures with blocking GET requests through its own OkHttpClient and returns them as an
 * in-memory stream or a decoded, optionally scaled Bitmap.
 */
package com.pelnovik.hezisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the SDK's pictures (float icons, banners). Blocking: callers run it off the main thread.
 * A failed download gives null.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * The context is not used, and one instance serves the whole process.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** The picture's bytes as a stream (read whole, so the connection is closed). */
    public InputStream getStream(String url) {
        byte[] bytes = download(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /** The picture, scaled to width x height when both are above 0, else at its own size. */
    public Bitmap getBitmap(String url, int width, int height) {
        byte[] bytes = download(url);
        if (bytes == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Scaling ignores aspect ratio: a 300x200 picture asked for at 100x100 is stretched to
        // 100x100, while 100x0 keeps it at 300x200.
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private byte[] download(String url) {
        // A null or malformed URL throws inside the try and gives null; a non-2xx answer also
        // gives null but writes no log line, since only exceptions are logged.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // bytes() reads the whole body into memory before the response closes.
                return response.body().bytes();
            }
        } catch (Exception e) {
            Logger.log("HdhzSDK image", url + " " + e);
        }
        return null;
    }
}
