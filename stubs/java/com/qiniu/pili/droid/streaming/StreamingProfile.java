// Stand-in for Qiniu PLDroid Media Streaming (a device: camera capture and RTMP push); only the members the app calls.
package com.qiniu.pili.droid.streaming;

public class StreamingProfile {
    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }
    public enum ENCODING_ORIENTATION { PORT, LAND }
    public enum H264Profile { BASELINE, MAIN, HIGH }

    public static class AudioProfile {
        public final int sampleRate;
        public final int bitrate;
        public AudioProfile(int sampleRate, int bitrate) { this.sampleRate = sampleRate; this.bitrate = bitrate; }
    }

    public static class VideoProfile {
        public final int fps;
        public final int bitrate;
        public final int maxKeyFrameInterval;
        public final H264Profile profile;
        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval, H264Profile profile) {
            this.fps = fps; this.bitrate = bitrate; this.maxKeyFrameInterval = maxKeyFrameInterval; this.profile = profile;
        }
    }

    public static class AVProfile {
        public final VideoProfile video;
        public final AudioProfile audio;
        public AVProfile(VideoProfile video, AudioProfile audio) { this.video = video; this.audio = audio; }
    }

    public static class StreamStatus {
        public int totalAVBitrate;
    }

    private String publishUrl;
    int videoQuality;
    int audioQuality;
    int encodingSizeLevel;
    EncoderRCModes rcMode = EncoderRCModes.QUALITY_PRIORITY;
    ENCODING_ORIENTATION orientation = ENCODING_ORIENTATION.PORT;
    AVProfile avProfile;

    /**
     * The quality, size, mode and AV profile setters only store their values, which nothing in
     * this stub reads. The SDK turns them into encoder settings.
     */
    public StreamingProfile setVideoQuality(int q) { videoQuality = q; return this; }
    public StreamingProfile setAudioQuality(int q) { audioQuality = q; return this; }
    public StreamingProfile setEncodingSizeLevel(int level) { encodingSizeLevel = level; return this; }
    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) { rcMode = mode; return this; }
    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION o) { orientation = o; return this; }
    public StreamingProfile setAVProfile(AVProfile profile) { avProfile = profile; return this; }

    /**
     * Accepts any string without a check. The SDK's setPublishUrl parses the URL and declares
     * URISyntaxException.
     */
    public StreamingProfile setPublishUrl(String url) {
        publishUrl = url;
        return this;
    }

    public String getPublishUrl() { return publishUrl; }
}
