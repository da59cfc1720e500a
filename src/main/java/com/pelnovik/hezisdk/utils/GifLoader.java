/*
 * Turns a downloaded float icon stream into the rule's bitmap; BitmapFactory decodes only a GIF's
 * first frame.
 */
package com.pelnovik.hezisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnovik.hezisdk.floatview.TriggerRule;

import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Decodes a gif float icon into the rule's icon bitmap (its first frame: the float views show one
 * picture).
 */
public class GifLoader {

    public GifLoader(Context context) {
    }

    public void decode(InputStream in, TriggerRule rule) {
        if (in == null || rule == null) {
            return;
        }
        Bitmap frame = BitmapFactory.decodeStream(in);
        if (frame != null) {
            // Held softly, so the garbage collector may clear it and readers must check get(); a
            // failed decode keeps the old bitmap and leaves the stream open for the caller.
            rule.iconBitmap = new SoftReference<Bitmap>(frame);
        }
    }
}
