// Stand-in for Hyphenate IM 3.x (com.hyphenate): the callback of an IM call (login, send, download).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
