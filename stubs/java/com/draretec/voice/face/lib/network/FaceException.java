// Stand-in for the Baidu face-online module (com.draretec.voice.face.lib: live face capture, a camera device, and the face-match server), which is not in the tree: only the members this app calls.
package com.draretec.voice.face.lib.network;

/** A failed face check: its code and message. */
public class FaceException extends Exception {
    public static final int NO_FACE = 222202;
    public static final int IMAGE_UNREADABLE = 222203;

    private final int errorCode;

    public FaceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
