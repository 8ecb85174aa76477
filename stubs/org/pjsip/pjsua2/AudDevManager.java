// Stand-in for pjsua2's AudDevManager: the sound device's capture and playback ports.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia capture = new AudioMedia(), playback = new AudioMedia();
    long sndDevMode;

    public void refreshDevs() {}
    public AudioMedia getCaptureDevMedia() { return capture; }
    public AudioMedia getPlaybackDevMedia() { return playback; }
    public void setSndDevMode(long v) { sndDevMode = v; }
}
