// Stand-in for pjsua2's AudioMediaPlayer: no audio flows, so the file counts as played at once (onEof).
package org.pjsip.pjsua2;

public class AudioMediaPlayer extends AudioMedia {
    String file; long pos;

    public void createPlayer(String file, long options) { this.file = file; }
    public void setPos(long v) { pos = v; }
    public void delete() {}
    public boolean onEof() { return true; }

    @Override
    public void startTransmit(AudioMedia sink) {
        super.startTransmit(sink);
        Endpoint.post(this::onEof);
    }
}
