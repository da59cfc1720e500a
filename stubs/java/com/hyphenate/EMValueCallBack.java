// Stand-in for Hyphenate IM 3.x (com.hyphenate): the callback of an IM call that answers a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
