/*
 * Gives process-wide access to one shared set of audio, video, log and user-agent configuration
 * objects through with().
 */
package com.valletra.sdk.pjsua2;

public class SipConfigSetting {

    private SipConfigSetting() {
    }

    public static SipConfigSetting with() {
        return HolderClass.INSTANCE;
    }

    public AudioParams getAudioParams() {
        return HolderClass.audioParams;
    }

    public LogConfig getLogConfig() {
        return HolderClass.logConfig;
    }

    public UaConfig getUaConfig() {
        return HolderClass.uaConfig;
    }

    public VideoParams getVideoParams() {
        return HolderClass.videoParams;
    }

    /**
     * The JVM initializes this holder, creating the singleton and all four config objects, on the
     * first with() call, with thread-safe class initialization. The getters hand out these same
     * mutable objects, so a change made by one caller is seen by all.
     */
    private static class HolderClass {
        private final static SipConfigSetting INSTANCE = new SipConfigSetting();
        private static AudioParams audioParams = new AudioParams();
        private static VideoParams videoParams = new VideoParams();
        private static LogConfig logConfig = new LogConfig();
        private static UaConfig uaConfig = new UaConfig();
    }

}
