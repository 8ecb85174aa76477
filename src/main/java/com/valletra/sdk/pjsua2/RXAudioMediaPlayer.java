/*
 * Lets an audio player's end-of-file behaviour be overridden: when a listener is set, its return
 * value replaces the default onEof result; otherwise pjsua2's default applies.
 */
package com.valletra.sdk.pjsua2;

import org.pjsip.pjsua2.AudioMediaPlayer;

class RXAudioMediaPlayer extends AudioMediaPlayer {
    private AudioPlayerEndListener mAudioPlayerEndListener;

    @Override
    public boolean onEof() {
        if(mAudioPlayerEndListener!=null){
            return mAudioPlayerEndListener.onPlayerEnd();
        }
        return super.onEof();
    }

    public void setAudioPlayerEndListener(AudioPlayerEndListener audioPlayerEndListener) {
        mAudioPlayerEndListener = audioPlayerEndListener;
    }

    interface AudioPlayerEndListener {
        boolean onPlayerEnd();
    }
}
