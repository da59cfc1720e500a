/*
 * A single no-argument callback, so each implementer decides what a retry reloads.
 */
package com.letv.lepaysdk.callback;

/**
 *  付款方式，等fragment点击重试接口
 */
public interface ReTryFragmentListener {
    void reTry();
}
