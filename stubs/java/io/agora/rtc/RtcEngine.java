// Stand-in for the Agora RTC SDK (io.agora.rtc, the room's voice engine): a device with native code that
// does not run on the JVM. Only the members the app calls. It joins no audio channel and plays no sound.
package io.agora.rtc;

import android.content.Context;

/** The voice engine: one per process, made by create and released by destroy. */
public class RtcEngine {

    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private String mMixingFile;
    private boolean mMixingPaused;
    private int mMixingPosition;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    /** Joins at once and reports it to the handler; returns 0 (success). */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        mChannel = channelName;
        if (mHandler != null) {
            mHandler.onJoinChannelSuccess(channelName, optionalUid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        mChannel = null;
        stopAudioMixing();
        return 0;
    }

    /** Records the file as playing; the stand-in never finishes it. */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        mMixingFile = filePath;
        mMixingPaused = false;
        mMixingPosition = 0;
        return 0;
    }

    public int pauseAudioMixing() {
        mMixingPaused = true;
        return 0;
    }

    public int resumeAudioMixing() {
        mMixingPaused = false;
        return 0;
    }

    public int stopAudioMixing() {
        mMixingFile = null;
        mMixingPaused = false;
        mMixingPosition = 0;
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        mMixingPosition = pos;
        return 0;
    }

    private String mToken;
    private int mClientRole = 2;
    private boolean mLocalAudioMuted;

    /** A new token for the channel joined (the mic token changes when the user goes up or down a mic). */
    public int renewToken(String token) {
        mToken = token;
        return 0;
    }

    /** 1 speaks (broadcaster), 2 listens (audience). */
    public int setClientRole(int role) {
        mClientRole = role;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }
}
