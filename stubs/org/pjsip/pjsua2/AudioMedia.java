// Stand-in for pjsua2's AudioMedia: a conference port that keeps its sinks and levels (no audio flows).
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AudioMedia extends Media {
    final Set<AudioMedia> sinks = new CopyOnWriteArraySet<>();
    float rxLevel = 1, txLevel = 1;

    public static AudioMedia typecastFromMedia(Media media) { return (AudioMedia) media; }
    public void startTransmit(AudioMedia sink) { sinks.add(sink); }
    public void stopTransmit(AudioMedia sink) { sinks.remove(sink); }
    public void adjustRxLevel(float v) { rxLevel = v; }
    public void adjustTxLevel(float v) { txLevel = v; }
}
