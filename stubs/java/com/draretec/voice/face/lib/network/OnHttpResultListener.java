// Stand-in for the Baidu face-online module (com.draretec.voice.face.lib: live face capture, a camera device, and the face-match server), which is not in the tree: only the members this app calls.
package com.draretec.voice.face.lib.network;

/** The answer of a face server call, on the main thread. */
public interface OnHttpResultListener<T> {
    void onResult(T result);

    void onError(FaceException exc);
}
