/*
 * Holds video settings: frame size, color format, preview flag, and socket, frame-log and
 * jitter-buffer options. It implements Parcelable, so an instance can be written to and rebuilt
 * from an Android Parcel.
 */
package com.valletra.sdk.pjsua2;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoParams implements Parcelable {
    private int videoWidth;
    private int videoHeight;
    /**
     * -1 when built with the no-argument constructor; the three-argument constructor,
     * setVidColorFormat or a parcel supply other values.
     */
    private int vidColorFormat = -1;
    private boolean isPreviewVideo;
    private boolean vidHyteraSocket = false;
    private boolean vidFrmLogRecord = false;
    private int jitterBufferEnableType = 0;

    static final int DEFAULT_VID_COLOR_FORMAT = 19;

    protected VideoParams() {
    }

    protected VideoParams(int videoWidth, int videoHeight, int colorFormat) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.vidColorFormat = colorFormat;
    }

    /**
     * Reads fields in the order writeToParcel writes them: width, height, color format, then
     * preview as a byte. vidHyteraSocket, vidFrmLogRecord and jitterBufferEnableType are not in
     * the parcel, so a rebuilt instance has false, false and 0.
     */
    private VideoParams(Parcel in) {
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        vidColorFormat = in.readInt();
        isPreviewVideo = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the private Parcel
     * constructor.
     */
    public static final Creator<VideoParams> CREATOR = new Creator<VideoParams>() {
        @Override
        public VideoParams createFromParcel(Parcel in) {
            return new VideoParams(in);
        }

        @Override
        public VideoParams[] newArray(int size) {
            return new VideoParams[size];
        }
    };

    public boolean getVidHyteraSocket() {
        return vidHyteraSocket;
    }

    public void setVidFrmLogRecord(boolean vidFrmLogRecord) {
        this.vidFrmLogRecord = vidFrmLogRecord;
    }

    public boolean getVidFrmLogRecord() {
        return vidFrmLogRecord;
    }

    public void setVidHyteraSocket(boolean vidHyteraSocket) {
        this.vidHyteraSocket = vidHyteraSocket;
    }

    public int getVidColorFormat() {
        return vidColorFormat;
    }

    public void setVidColorFormat(int vidColorFormat) {
        this.vidColorFormat = vidColorFormat;
    }

    public int getJitterBufferEnableType() {
        return jitterBufferEnableType;
    }

    public void setJitterBufferEnableType(int jitterBufferEnableType) {
        this.jitterBufferEnableType = jitterBufferEnableType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(vidColorFormat);
        dest.writeByte((byte) (isPreviewVideo ? 1 : 0));
    }

    public boolean isPreviewVideo() {
        return isPreviewVideo;
    }

    public void setPreviewVideo(boolean previewVideo) {
        isPreviewVideo = previewVideo;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * The width and height setters return this for chaining, e.g.
     * params.setVideoWidth(480).setVideoHeight(640).
     */
    public VideoParams setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public VideoParams setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }
}
