// H.264 encoder of the camera's YUV420 semi-planar frames for PjMediaMuxer (MediaCodec).
package org.pjsip.mediarecord;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * The true flag makes the muxer treat this output as the video track, and each MP4 file starts at
 * one of its key frames.
 */
public class PjH264Encoder extends PjEncoder {

    public PjH264Encoder(int width, int height, int frameRate, int bitRate, int iFrameInterval) throws IOException {
        super(format(width, height, frameRate, bitRate, iFrameInterval), true);
    }

    private static MediaFormat format(int width, int height, int frameRate, int bitRate, int iFrameInterval) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Each frame must be semi-planar YUV 4:2:0 at width × height: 640 × 480 needs 640 × 480 ×
        // 3 / 2 = 460800 bytes.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // The key-frame interval is in seconds, and it bounds how long a new muxer file waits for
        // its first video sample.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        return format;
    }

    /**
     * This is null until the encoder has reported its output format.
     */
    public MediaFormat getH264EncodeOutFormat() {
        return getOutFormat();
    }
}
