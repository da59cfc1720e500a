// Stand-in for the Agora RTC SDK (io.agora.rtc, the room's voice engine): the engine's event handler.
// Only the members the app overrides.
package io.agora.rtc;

/** Events of the voice engine; each does nothing unless overridden. */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** The background music file given to startAudioMixing has played to its end. */
    public void onAudioMixingFinished() {
    }
}
