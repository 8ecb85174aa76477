// AAC-LC encoder of the call's PCM audio for PjMediaMuxer (MediaCodec).
package org.pjsip.mediarecord;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * The false flag makes the muxer treat this output as the audio track.
 */
public class PjAACEncoder extends PjEncoder {

    public PjAACEncoder(int sampleRate, int channelCount, int bitRate) throws IOException {
        super(format(sampleRate, channelCount, bitRate), false);
    }

    private static MediaFormat format(int sampleRate, int channelCount, int bitRate) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        // The output is AAC Low Complexity at the given bit rate, with sampleRate and channelCount
        // matching the PCM that is fed in.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    /**
     * This is null until offerEncoder has drained the encoder's first output-format change.
     */
    public MediaFormat getAACEncodeOutFormat() {
        return getOutFormat();
    }
}
