// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer), a renderer no registry serves: only the members this app calls.
package com.opensource.svgaplayer;

/** What an SVGAImageView reports about its animation. */
public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
