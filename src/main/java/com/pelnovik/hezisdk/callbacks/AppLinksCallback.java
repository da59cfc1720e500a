/*
 * A single callback through which the host receives the parsed share bean.
 */
package com.pelnovik.hezisdk.callbacks;

import com.pelnovik.hezisdk.bean.HzSDKAppLinksBean;

/**
 * DeepLinkHandler's host: the share (inviter, token, scheme) the app was opened or installed from.
 */
public interface AppLinksCallback {

    void onAppLinks(HzSDKAppLinksBean bean);
}
