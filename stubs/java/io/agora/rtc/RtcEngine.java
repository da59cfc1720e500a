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
        if (sInstance != null && sInstance.mMixingTimer != null) sInstance.mMixingTimer.cancel();
        sInstance = null;
    }

    /** Joins at once and reports it to the handler; returns 0 (success). */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // The token and optionalInfo go unchecked, and success reaches the handler on the caller's
        // thread before this method returns; the SDK joins asynchronously and reports
        // onJoinChannelSuccess later on its own callback thread.
        mChannel = channelName;
        if (mHandler != null) {
            // optionalUid is reported as given, so 0 stays 0 here; the SDK assigns a uid when
            // given 0 and reports that one.
            mHandler.onJoinChannelSuccess(channelName, optionalUid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        mChannel = null;
        stopAudioMixing();
        return 0;
    }

    /**
     * The stand-in plays no sound: a file "plays" for some ms of the wall clock (the system property
     * agora.mixing.ms, default 5000), pauses stop that clock, and at its end the handler hears
     * onAudioMixingFinished (on the engine's timer thread), as the SDK reports a file played out.
     */
    private static int mixingMs() {
        return Integer.getInteger("agora.mixing.ms", 5000);
    }

    private long mMixingStarted;
    private int mMixingVolume = 100;
    private java.util.Timer mMixingTimer;

    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // loopback, replace and cycle are ignored, so a file always ends once after mixingMs; the
        // SDK plays it cycle times and, for -1, loops it without end.
        mMixingFile = filePath;
        mMixingPaused = false;
        mMixingPosition = 0;
        mMixingStarted = System.currentTimeMillis();
        if (mMixingTimer == null) {
            mMixingTimer = new java.util.Timer("agora-mixing", true);
            mMixingTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    checkMixingEnd();
                }
            }, 50, 50);
        }
        return 0;
    }

    private void checkMixingEnd() {
        synchronized (this) {
            if (mMixingFile == null || mMixingPaused || getAudioMixingCurrentPosition() < mixingMs()) return;
            mMixingFile = null;
            mMixingPosition = 0;
        }
        if (mHandler != null) {
            mHandler.onAudioMixingFinished();
        }
    }

    public synchronized int pauseAudioMixing() {
        mMixingPosition = getAudioMixingCurrentPosition();
        mMixingPaused = true;
        return 0;
    }

    public synchronized int resumeAudioMixing() {
        mMixingPaused = false;
        mMixingStarted = System.currentTimeMillis();
        return 0;
    }

    public synchronized int stopAudioMixing() {
        mMixingFile = null;
        mMixingPaused = false;
        mMixingPosition = 0;
        return 0;
    }

    public synchronized int setAudioMixingPosition(int pos) {
        mMixingPosition = pos;
        mMixingStarted = System.currentTimeMillis();
        return 0;
    }

    /** The playing file's position, in ms (0 when none plays). */
    public synchronized int getAudioMixingCurrentPosition() {
        if (mMixingFile == null) return 0;
        return mMixingPosition + (mMixingPaused ? 0 : (int) (System.currentTimeMillis() - mMixingStarted));
    }

    /** The playing file's length, in ms (0 when none plays). */
    public synchronized int getAudioMixingDuration() {
        return mMixingFile == null ? 0 : mixingMs();
    }

    /** 0 to 100. */
    public synchronized int adjustAudioMixingVolume(int volume) {
        mMixingVolume = volume;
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
