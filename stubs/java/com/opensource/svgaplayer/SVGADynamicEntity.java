// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer), a renderer no registry serves: only the members this app calls.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Images that replace the animation's named image slots (e.g. an avatar). */
public class SVGADynamicEntity {
    final Map<String, Bitmap> images = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        images.put(forKey, bitmap);
    }
}
