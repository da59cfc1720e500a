/*
 * Callback that reports through one boolean whether a data refresh succeeded.
 */
package com.letv.lepaysdk.callback;

public interface RefreshDataCallback {

    void onRefresh(boolean is_success);

}
