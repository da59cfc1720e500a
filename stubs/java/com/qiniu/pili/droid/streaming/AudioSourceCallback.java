// Stand-in for Qiniu PLDroid Media Streaming (a device: camera capture and RTMP push); only the members the app calls.
package com.qiniu.pili.droid.streaming;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(java.nio.ByteBuffer audioSourceBuffer, int size, long timestamp, boolean isEof);
}
