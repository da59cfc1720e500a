// Stand-in for Tencent's QQ Connect SDK (com.tencent.tauth.IUiListener): the result callback of a QQ
// sign-in, with only the members the app uses.
package com.tencent.tauth;

/** Receives the result of {@link Tencent#login}. */
public interface IUiListener {

    /** The sign-in finished; the SDK passes a JSONObject with access_token and openid. */
    void onComplete(Object response);

    void onCancel();
}
