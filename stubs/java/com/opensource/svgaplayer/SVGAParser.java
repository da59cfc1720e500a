// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer), a renderer no registry serves: only the members this app calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/** Reads an animation file; here the file is a plain image, decoded as the animation's still. */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /** Decodes the stream now and reports on the main thread. */
    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        // This stub ignores cacheKey and decodes the stream as a bitmap on the calling thread.
        // SVGAPlayer parses the SVGA file away from the main thread.
        Bitmap image = null;
        try {
            image = BitmapFactory.decodeStream(inputStream);
        } catch (RuntimeException ignored) {
        }
        final Bitmap decoded = image;
        handler.post(() -> {
            if (decoded == null) callback.onError();
            else callback.onComplete(new SVGAVideoEntity(decoded));
        });
    }
}
