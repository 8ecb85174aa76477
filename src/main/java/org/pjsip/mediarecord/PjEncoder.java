// Shared part of PjAACEncoder and PjH264Encoder: feeds raw frames to a MediaCodec encoder, hands its output to the muxer.
package org.pjsip.mediarecord;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

abstract class PjEncoder {

    /**
     * The codec is started in the constructor, and offerEncoder and close share it under this
     * object's lock.
     */
    private final MediaCodec codec;
    private final boolean video;
    /**
     * One BufferInfo is reused for every dequeue, and it is handed to the muxer while it holds the
     * current sample.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private PjMP4Muxer muxer;
    private MediaFormat outFormat;

    PjEncoder(MediaFormat format, boolean video) throws IOException {
        this.video = video;
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        // No surface or crypto is given, so frames come only through offerEncoder's byte buffers.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    public void setMuxer(PjMP4Muxer muxer) {
        // Output drained while no muxer is set is released unwritten, and a format change seen
        // then is never added as a track.
        this.muxer = muxer;
    }

    /** The encoder's output format, null until it has produced one. */
    MediaFormat getOutFormat() {
        return outFormat;
    }

    /** Encodes the frame held in buf from offset to its end. */
    public synchronized void offerEncoder(byte[] buf, int offset) {
        // Waits up to 10 ms (10000 µs) for a free input buffer. If none is free, the frame is
        // dropped, but ready output is still drained.
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer input = codec.getInputBuffer(in);
            input.clear();
            // A frame larger than the buffer is cut: 6000 bytes from offset 0 into 4096 free bytes
            // queues only 4096.
            int size = Math.min(buf.length - offset, input.remaining());
            input.put(buf, offset, size);
            // The presentation time in microseconds comes from nanoTime, which the muxer offsets
            // by the first key frame's time.
            codec.queueInputBuffer(in, 0, size, System.nanoTime() / 1000, 0);
        }
        int out;
        // Drains every ready output without waiting (timeout 0). Other negative codes are skipped.
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outFormat = codec.getOutputFormat();
                if (muxer != null) {
                    muxer.addTrack(outFormat, video);
                }
            } else if (out >= 0) {
                if (muxer != null) {
                    muxer.writeSample(video, codec.getOutputBuffer(out), info);
                }
                // Every output buffer is returned, whether written or not, so the codec can fill
                // it again.
                codec.releaseOutputBuffer(out, false);
            }
        }
    }

    public synchronized void close() {
        try {
            // A failure to stop is only printed, so release always runs.
            codec.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        codec.release();
    }
}
