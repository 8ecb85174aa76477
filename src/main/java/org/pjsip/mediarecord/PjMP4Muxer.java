// Writes the encoders' H.264 and AAC output of PjMediaMuxer into MP4 files (MediaMuxer).
package org.pjsip.mediarecord;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PjMP4Muxer {

    // length of the file being written, polled by PjMediaMuxer
    private static volatile long presentationTimeMs;

    private String path;
    private MediaMuxer muxer;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * -1 until the first video key frame of the current file.
     */
    private long startUs = -1;

    public PjMP4Muxer(String path) {
        this.path = path;
    }

    public static long getPresentationTimeMs() {
        return presentationTimeMs;
    }

    /** An encoder hands on its output format; the first file starts once both are known. */
    synchronized void addTrack(MediaFormat format, boolean video) {
        if (video) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
        // muxer == null keeps this to the first file; later files go through muxerNextMP4.
        if (muxer == null && path != null && videoFormat != null && audioFormat != null) {
            start(path);
        }
    }

    /** Each file starts with a video key frame; config buffers are already in the track formats. */
    synchronized void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Config buffers are skipped because the track formats already carry them.
        if (muxer == null || info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        if (startUs < 0) {
            // Audio and video before the first key frame are dropped, so every file starts on a
            // key frame.
            if (!video || (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                return;
            }
            startUs = info.presentationTimeUs;
        }
        muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
        // Milliseconds since the file's start: start 2_000_000 µs, sample 5_500_000 µs gives 3500.
        // max keeps it from going back on an older audio sample. Static, so shared by all muxers.
        presentationTimeMs = Math.max(presentationTimeMs, (info.presentationTimeUs - startUs) / 1000);
    }

    public synchronized void muxerNextMP4(String path, MediaFormat videoFormat, MediaFormat audioFormat) {
        // The current file is finished before the next starts.
        close();
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
        start(path);
    }

    private void start(String path) {
        this.path = path;
        // Reset so the new file waits for a key frame and counts from 0.
        startUs = -1;
        presentationTimeMs = 0;
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Video is added first; track numbers are whatever MediaMuxer returns.
            videoTrack = muxer.addTrack(videoFormat);
            audioTrack = muxer.addTrack(audioFormat);
            muxer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (muxer != null) {
                muxer.release();
            }
            muxer = null;
        }
    }

    public synchronized void close() {
        // A second close does nothing.
        if (muxer == null) {
            return;
        }
        try {
            muxer.stop();
        } catch (IllegalStateException e) {
            // a file without samples can't be stopped
            e.printStackTrace();
        }
        // Released even when stop failed.
        muxer.release();
        muxer = null;
    }
}
