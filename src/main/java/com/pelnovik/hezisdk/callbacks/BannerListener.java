/*
 * Two hooks for a banner host: a notice once loading ends, and a tap check whose return value
 * gates the SDK's own handling.
 */
package com.pelnovik.hezisdk.callbacks;

import android.view.View;

/**
 * HzSDKBannerViewNew's host: told when the banner loaded (isEmpty: no image came), asked on a tap
 * whether the SDK may open the image's page.
 */
public interface BannerListener {

    void onBannerLoaded(View banner, boolean isEmpty);

    boolean onBannerClick(View view, int position, String action);
}
