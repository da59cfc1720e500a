/*
 * Both methods follow one path: open an HttpURLConnection through NetworkUtils, decode the stream
 * into a Bitmap, scale it, then post the view update to the view's thread. The network work runs
 * on the calling thread and only the setter is posted. Any exception is logged with the url and
 * leaves the view as it was, and the connection is disconnected in finally either way.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.letv.lepaysdk.network.NetworkManager;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Loads a pay channel's icon from its url (callers run it off the main thread), scales it to the
 * given size and shows it in the view; an icon that cannot be loaded leaves the view as it is.
 */
public class BitmapUtils {
    public static void loadBitmap(NetworkManager networkManager, Context context, String url, int width, int height,
                                  final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = NetworkUtils.openHttpURLConnection(context, url);
            // Ten seconds each for connecting and for reading, so a stalled server ends in a
            // caught timeout instead of a blocked thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode as an image, which leads to a
            // quiet return below.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (bitmap == null) {
                return;
            }
            // Scales to exactly width by height with filtering, whatever the aspect ratio; a width
            // or height of 0 or less throws, and that exception is logged.
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // View setters must run on the UI thread, so the update is posted to the view; the
            // runnable captures the final scaled bitmap.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(scaled);
                }
            });
        } catch (Exception e) {
            LOG.logE("icon " + url + ": " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Loads the picture at url (off the main thread) and sets it, scaled, as the view's background. */
    public static void loadBitmapTB(NetworkManager networkManager, Context context, String url, int width, int height,
                                    final android.view.View view) {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = NetworkUtils.openHttpURLConnection(context, url);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (bitmap == null) {
                return;
            }
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The drawable is given the view's resources so its density matches the
                    // screen; it replaces any earlier background.
                    view.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(view.getResources(), scaled));
                }
            });
        } catch (Exception e) {
            LOG.logE("image " + url + ": " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
