package org.pjsip.mediarecord;

import android.media.MediaFormat;

/**
 * Feeds one MP4 muxer from an AAC and an H.264 encoder; offer, close and next-file calls skip an
 * encoder that was not created.
 */
public class PjMediaMuxer{


    private final static String TAG = "PjMediaMuxer.java";

    private String videoPath;

    private PjMP4Muxer muxer;
    private PjAACEncoder aacEncoder;
    private PjH264Encoder h264Encoder;

    private Thread mThread;
    private volatile boolean stopThreadRun = false;

    native int mediaRecordMuxerMP4Durations(long presentationTimeMs);

    public PjMediaMuxer(String videoPath){

        this.videoPath = videoPath;
        muxer = new PjMP4Muxer(videoPath);

        stopThreadRun = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Busy loop with no sleep: it reports the muxer's presentation time to native code
                // as fast as it can until closeEncoder sets the flag.
                while(!stopThreadRun)
                {
                    long presentationTimeMs = PjMP4Muxer.getPresentationTimeMs();
                    mediaRecordMuxerMP4Durations(presentationTimeMs);
                }
            }
        });

        if(mThread != null) {
            mThread.start();
        }
    }

    public void aacOfferEncoder(byte[] audioBuf, int offset) {

        synchronized (this) {
            if(aacEncoder != null) aacEncoder.offerEncoder(audioBuf, offset);
        }
    }

    public void closeEncoder(){

        // The stop flag is set before the muxer and encoders close, so the polling thread stops
        // reporting times; it may still run one more iteration.
        synchronized (this) {
            stopThreadRun = true;
            muxer.close();
            if(h264Encoder != null) h264Encoder.close();
            if(aacEncoder != null) aacEncoder.close();
        }

    }

    /**
     * A failed construction is only printed, leaving aacEncoder null or at its previous value.
     */
    public void createAacEncoder(int sampleRate, int channelCount, int bitRate){

        try {
            aacEncoder = new PjAACEncoder(sampleRate, channelCount, bitRate);

            aacEncoder.setMuxer(muxer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createH264Encoder(int width, int height, int frameRate, int bitRate, int iFrameInterval){

        try {
            h264Encoder = new PjH264Encoder(width, height, frameRate, bitRate, iFrameInterval);
            h264Encoder.setMuxer(muxer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void h264OfferEncoder(byte[] videoBuf, int offset){

        synchronized (this) {

            if(h264Encoder != null) h264Encoder.offerEncoder(videoBuf, offset);
        }
    }

    /**
     * Starts the next MP4 file only once both encoders exist and have an output format; until then
     * the call does nothing and no duration is reported.
     */
    public void recordMuxerNextMP4(String path){

        synchronized (this) {

            MediaFormat audioFormat = aacEncoder != null ? aacEncoder.getAACEncodeOutFormat() : null;
            MediaFormat videoFormat = h264Encoder != null ? h264Encoder.getH264EncodeOutFormat() : null;
            if(audioFormat != null && videoFormat != null) {

                muxer.muxerNextMP4(path, videoFormat, audioFormat);
                long time = PjMP4Muxer.getPresentationTimeMs();
                mediaRecordMuxerMP4Durations(time);
            }
        }
    }
}
