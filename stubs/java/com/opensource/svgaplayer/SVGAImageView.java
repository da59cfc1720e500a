// Stand-in for SVGAPlayer 2.x (com.opensource.svgaplayer), a renderer no registry serves: only the members this app calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view an SVGA animation plays in. startAnimation shows the SVGADrawable set on it for its frames
 * (loops times; 0: until stopped), then reports onFinished to the callback.
 */
public class SVGAImageView extends ImageView {

    private int loops;
    private SVGACallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::onPlayed;
    private int played;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many times an animation plays (0: endless). */
    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Stops the animation and, when clear, removes its last frame. */
    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(finish);
        if (clear) {
            setImageDrawable(null);
        }
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Only a timer runs in this stub: no frames are drawn and onStep is never called. SVGAPlayer
     * steps through every frame and reports each one to onStep.
     */
    public void startAnimation() {
        handler.removeCallbacks(finish);
        played = 0;
        handler.postDelayed(finish, durationMillis());
    }

    public void stopAnimation() {
        stopAnimation(false);
    }

    private long durationMillis() {
        if (getDrawable() instanceof SVGADrawable) {
            SVGAVideoEntity e = ((SVGADrawable) getDrawable()).getVideoItem();
            return 1000L * e.getFrames() / e.getFPS();
        }
        return 0;
    }

    private void onPlayed() {
        played++;
        if (loops <= 0 || played < loops) {
            if (callback != null) callback.onRepeat();
            handler.postDelayed(finish, durationMillis());
        } else if (callback != null) {
            callback.onFinished();
        }
    }
}
