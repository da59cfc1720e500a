// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer), a renderer no registry serves: only the members this app calls.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

/**
 * A parsed animation. The animations this build meets are plain images: the entity holds the image and
 * plays it as a still for FRAMES frames at FPS.
 */
public class SVGAVideoEntity {
    /**
     * These are fixed in this stub; SVGAPlayer reads the fps and frame count from the parsed file.
     */
    public static final int FPS = 20;
    public static final int FRAMES = 40;

    final Bitmap image;

    SVGAVideoEntity(Bitmap image) {
        this.image = image;
    }

    public int getFPS() {
        return FPS;
    }

    public int getFrames() {
        return FRAMES;
    }
}
