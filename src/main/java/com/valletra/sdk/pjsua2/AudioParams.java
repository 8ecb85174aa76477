/*
 * Holds a set of audio settings, starting from the defaults set in the protected constructor, and
 * moves them between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order and encoding, or every later field is misread.
 * getCodecDec turns the integer codecId, expected to be one of the CODEC_TYPE constants, into a
 * "name/clock-rate/channels" codec string.
 */
package com.valletra.sdk.pjsua2;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioParams implements Parcelable {

    // 系统音频相关设置
    private int options;
    private int tailLength;

    private float rxLevel;

    private float txLevel;

    private int vadThredshold;

    private int micSource; // 麦克风资源

    private int streamSource; // 声音播放的流

    private boolean noVad;

    private int codecId; // 编码格式


    // 音频录音设置
    private boolean audRecordEnable; // 音频录制开关

    // JITTER 配置
    private int jbInit;
    private int jbMinPre;
    private int jbMaxPre;
    private int jbMax;


    private boolean isVibration;

    //FEC
    private boolean audFecEnable;//音频冗余开关
    private int audFecProtectRTPNum;
    private int audFecRTPNum;
    private boolean audFecLogEnable;//冗余log打印开关

    /**
     * These are the defaults. The codec is G711, the levels are 1.0, and the mic is the
     * voice-communication source played on the music stream. Recording and FEC start disabled, and
     * vibration starts enabled.
     */
    protected AudioParams() {

        options = 4;
        tailLength = 200;
        rxLevel = 1f;
        txLevel = 1f;
        vadThredshold = 350;
        micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        streamSource = AudioManager.STREAM_MUSIC;
        noVad = false;
        codecId = CODEC_TYPE.G711;

        audRecordEnable = false;

        // All four jitter-buffer settings start at -1. No code here validates them or relates them
        // to each other.
        jbInit = -1;
        jbMinPre = -1;
        jbMaxPre = -1;
        jbMax = -1;


        audFecEnable = false;
        // The FEC counts start at 6 and 3 even though FEC itself starts disabled.
        audFecProtectRTPNum = 6;
        audFecRTPNum = 3;
        audFecLogEnable = false;


        isVibration = true;
    }

    /**
     * Reads fields in the order writeToParcel writes them. A boolean is restored as true whenever
     * its byte is nonzero, except isVibration, which has its own encoding.
     */
    protected AudioParams(Parcel in) {
        options = in.readInt();
        tailLength = in.readInt();
        rxLevel = in.readFloat();
        txLevel = in.readFloat();
        vadThredshold = in.readInt();
        micSource = in.readInt();
        streamSource = in.readInt();
        noVad = in.readByte() != 0;
        codecId = in.readInt();
        audRecordEnable = in.readByte() != 0;
        jbInit = in.readInt();
        jbMinPre = in.readInt();
        jbMaxPre = in.readInt();
        jbMax = in.readInt();
        audFecEnable = in.readByte() != 0;
        audFecProtectRTPNum = in.readInt();
        audFecRTPNum = in.readInt();
        audFecLogEnable = in.readByte()!= 0;
        // 写入时 true 记为 0
        isVibration = in.readByte() == 0;
    }

    /**
     * The Android Parcelable machinery uses this factory to rebuild instances, and it delegates to
     * the Parcel constructor.
     */
    public static final Creator<AudioParams> CREATOR = new Creator<AudioParams>() {
        @Override
        public AudioParams createFromParcel(Parcel in) {
            return new AudioParams(in);
        }

        @Override
        public AudioParams[] newArray(int size) {
            return new AudioParams[size];
        }
    };

    public int getOptions() {
        return options;
    }

    public int getTailLength() {
        return tailLength;
    }

    public float getRxLevel() {
        return rxLevel;
    }

    public float getTxLevel() {
        return txLevel;
    }

    public int getVadThredshold() {
        return vadThredshold;
    }

    public int getMicSource() {
        return micSource;
    }

    public int getStreamSource() {
        return streamSource;
    }

    public boolean isNoVad() {
        return noVad;
    }

    /**
     * Each call logs the current codecId at error level before mapping it.
     */
    public String getCodecDec(){
        Logger.e("codecId","----"+codecId);
        // For example, codecId 4 (OPUS) yields "opus/48000/2" and 6 (G722) yields "G722/16000/1".
        switch (codecId){
            case CODEC_TYPE.iLBC:
                return "iLBC/8000/1";
            case CODEC_TYPE.SILK:
                return "SILK/8000/1";
            case CODEC_TYPE.AMR_NB:
                return "AMR/8000/1";
            case CODEC_TYPE.OPUS:
                return "opus/48000/2";
            case CODEC_TYPE.LPCM16M:
                return  "L16/16000/1";
            case CODEC_TYPE.G722:
                return  "G722/16000/1";
            // G711 (0) and any value outside the CODEC_TYPE constants, such as 7 or -1, both map
            // to "PCMA/8000/1".
            default:
                return "PCMA/8000/1";
        }
    }

    public int getCodecId() {
        return codecId;
    }

    public boolean isAudRecordEnable() {
        return audRecordEnable;
    }

    public int getJbInit() {
        return jbInit;
    }

    public int getJbMinPre() {
        return jbMinPre;
    }

    public int getJbMaxPre() {
        return jbMaxPre;
    }

    public int getJbMax() {
        return jbMax;
    }

    public boolean getAudFecEnable(){
        return audFecEnable;
    }

    public int getAudFecProtectRTPNum(){
        return audFecProtectRTPNum;
    }

    public int getAudFecRTPNum(){
        return audFecRTPNum;
    }

    public boolean getAudFecLogEnable(){
        return audFecLogEnable;
    }

    public boolean isVibration() {
        return isVibration;
    }

    /**
     * The first six setters return this, so calls can be chained. From setStreamSource onward the
     * setters return void and cannot be chained.
     */
    public AudioParams setOptions(int options) {
        this.options = options;
        return this;
    }

    public AudioParams setTailLength(int tailLength) {
        this.tailLength = tailLength;
        return this;
    }

    public AudioParams setRxLevel(float rxLevel) {
        this.rxLevel = rxLevel;
        return this;
    }

    public AudioParams setTxLevel(float txLevel) {
        this.txLevel = txLevel;
        return this;
    }

    public AudioParams setVadThredshold(int vadThredshold) {
        this.vadThredshold = vadThredshold;
        return this;
    }

    public AudioParams setMicSource(int micSource) {
        this.micSource = micSource;
        return this;
    }

    public void setStreamSource(int streamSource) {
        this.streamSource = streamSource;
    }

    public void setNoVad(boolean noVad) {
        this.noVad = noVad;
    }

    public void setCodecId(int codecId) {
        this.codecId = codecId;
    }

    public void setAudRecordEnable(boolean audRecordEnable) {
        this.audRecordEnable = audRecordEnable;
        
    }

    public void setJbInit(int jbInit) {
        this.jbInit = jbInit;
    }

    public void setJbMinPre(int jbMinPre) {
        this.jbMinPre = jbMinPre;
    }

    public void setJbMaxPre(int jbMaxPre) {
        this.jbMaxPre = jbMaxPre;
    }

    public void setJbMax(int jbMax) {
        this.jbMax = jbMax;
    }

    public void setAudFecEnable(boolean audFecEnable){
        this.audFecEnable=audFecEnable;
    }

    public void setAudFecProtectRTPNum(int audFecProtectRTPNum){
        this.audFecProtectRTPNum=audFecProtectRTPNum;
    }

    public void setAudFecRTPNum(int audFecRTPNum){
        this.audFecRTPNum=audFecRTPNum;
    }

    public void setAudFecLogEnable(boolean audFecLogEnable){
        this.audFecLogEnable=audFecLogEnable;
    }

    public void setVibration(boolean vibration) {
        isVibration = vibration;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format. A field added or moved must be changed in the Parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(options);

        dest.writeInt(tailLength);

        dest.writeFloat(rxLevel);

        dest.writeFloat(txLevel);

        dest.writeInt(vadThredshold);

        dest.writeInt(micSource);

        dest.writeInt(streamSource);

        dest.writeByte((byte) (noVad ? 1 : 0));

        dest.writeInt(codecId);

        dest.writeByte((byte) (audRecordEnable ? 1 : 0));

        dest.writeInt(jbInit);
        dest.writeInt(jbMinPre);
        dest.writeInt(jbMaxPre);
        dest.writeInt(jbMax);

        dest.writeByte((byte) (audFecEnable ? 1 : 0));
        dest.writeInt(audFecProtectRTPNum);
        dest.writeInt(audFecRTPNum);
        dest.writeByte((byte) (audFecLogEnable ? 1 : 0));
        // False is written as -1. The reader treats only a 0 byte as true, so both values survive
        // the round trip.
        dest.writeByte((byte) (isVibration ? 0 : -1));
    }

    /**
     * These integer ids are stored in codecId. getCodecDec gives a specific string for every id
     * except G711, which falls to the default.
     */
    public static class CODEC_TYPE{
        public static final int G711 = 0;
        public static final int iLBC = 1;
        public static final int SILK = 2;
        public static final int AMR_NB = 3;
        public static final int OPUS = 4;

        public static final int LPCM16M = 5;
        public static final int G722 = 6;
    }

}
