/*
 * Keeps the audio-processing options (high-pass filter, speech enhancement, beam forming, echo
 * cancellation, noise suppression, gain control, speaker and mic levels) as an in-memory copy
 * backed by the private SharedPreferences file "pjsip_configs". The constructor opens that file
 * and runs load, which takes each option from its stored key or else from a static default. The
 * chainable setters change only the in-memory fields, and nothing reaches the native engine or
 * disk until setToPjSDK or save runs. save first applies every field through the native setters
 * and the audio params from SipConfigSetting, then writes them all back to the file. The static
 * default setters and clearApmOption act on state shared by every instance: the defaults and the
 * preference file itself.
 */
package com.valletra.sdk.sound;

import android.content.Context;
import android.content.SharedPreferences;

import com.valletra.sdk.pjsua2.SipConfigSetting;

public class ApmOption {
    /**
     * Each key names one entry in the preference file. Renaming a key orphans the value stored
     * under the old name, so load then silently falls back to the matching default.
     */
    private static final String KEY_HIGH_PASS_FILTER = "key_high_pass_filter";
    private static final String KEY_SPEECH_ENHANCE = "key_speech_enhance";
    private static final String KEY_BEAM_FORMING = "key_beam_forming";

    private static final String KEY_AEC_ENABLE = "key_aec_enable";
    private static final String KEY_AEC_EXTEND_FILTER = "key_aec_extend_filter";
    private static final String KEY_AEC_DELAY_AGNOSTIC = "key_aec_delay_agnostic";
    private static final String KEY_AEC_NEXT_GENERATION = "key_aec_next_generation";
    private static final String KEY_AEC_LEVEL = "key_aec_level";

    private static final String KEY_NS_ENABLE = "key_ns_enable";
    private static final String KEY_NS_EXPERIMENTAL = "key_ns_experimental";
    private static final String KEY_NS_LEVEL = "key_ns_level";

    private static final String KEY_AGC_ENABLE = "key_agc_enable";
    private static final String KEY_AGC_EXPERIMENTAL = "key_agc_experimental";
    private static final String KEY_AGC_MODE = "key_agc_mode";
    private static final String KEY_AGC_TARGET_LEVEL = "key_agc_target_level";
    private static final String KEY_AGC_COMPRESSION_GAIN = "key_agc_compression_gain";


    /**
     * These two keys are written with putFloat and read with getFloat. SharedPreferences throws
     * ClassCastException if a key is read as a type other than the one it was stored with, so the
     * put and get types for every key must stay paired.
     */
    private static final String KEY_AGC_SPEAKER_LEVEL = "key_agc_speaker_level";
    private static final String KEY_AGC_MIC_LEVEL = "key_agc_mic_level";


    /**
     * The constructor and clearApmOption both open this file. Clearing it removes every key in the
     * file, not only the keys declared here.
     */
    private static final String SP_NAME = "pjsip_configs";

    /******
     * 以下使用保存到本地配置的参数
     */
    private static boolean DEFAULT_HIGH_PASS_FILTER = true;
    /**
     * The defaults are static and non-final, so they are shared by all instances and can be
     * changed by the setDefault methods. A default only matters when its key is absent from the
     * file at the time load runs.
     */
    private static boolean DEFAULT_SPEECH_ENHANCE = true;
    private static boolean DEFAULT_BEAM_FORMING = false;

    private static boolean DEFAULT_AEC_ENABLE = true;
    private static boolean DEFAULT_AEC_EXTEND_FILTER = false; //Enable AEC extended filter
    private static boolean DEFAULT_AEC_DELAY_AGNOSTIC = true;
    private static boolean DEFAULT_AEC_NEXT_GENERATION = false;
    private static int DEFAULT_AEC_LEVEL = 1;//1 aec_mode

    private static boolean DEFAULT_NS_ENABLE = true;
    private static boolean DEFAULT_NS_EXPERIMENTAL = false;
    private static int DEFAULT_NS_LEVEL = 1; //1 ns_level

    private static boolean DEFAULT_AGC_ENABLE = true;
    private static boolean DEFAULT_AGC_EXPERIMENTAL = false;
    private static int DEFAULT_AGC_MODE = 2; //2 agc_mode
    private static int DEFAULT_AGC_TARGET_LEVEL = 9; //9 agc_target_level
    private static int DEFAULT_AGC_COMPRESSION_GAIN = 6; //init 6 agc_compression_gain

    /**
     * With no stored value and no override, both levels come out as 1.0f. setToPjSDK passes them
     * to the audio params' transmit and receive levels.
     */
    private static float DEFAULT_AGC_SPEAKER_LEVEL = 1.0f;
    private static float DEFAULT_AGC_MIC_LEVEL = 1.0f;

    /**
     * The context is used only by the constructor, to open the preference file.
     */
    private Context mContext;
    private SharedPreferences sharedpreferences;

    /**
     * The fields below mirror the preference keys one to one. Adding an option means adding a
     * field, a key, a default, a line in load, a put in save and a call in setToPjSDK, or the new
     * option will not round-trip.
     */
    private boolean highPassFilter;
    private boolean speechIntelligibilityEnhance;
    private boolean beamForming;

    private boolean aecPCEnable;
    private boolean aecExtendFilter;
    private boolean delayAgnostic;
    private boolean nextGenerationAEC;
    private int aecPCLevel;

    private boolean nsEnable;
    private boolean experimentalNS;
    private int nsLevel;

    private boolean agcEnable;
    private boolean experimentalAGC;
    private int agcMode;

    private int agcTargetLevel;
    private int agcCompressionGain;

    private float agcSpeakerLevel;
    private float agcMicLevel;

    /**
     * After construction, each field holds either its stored value or the default in effect at
     * that moment. Nothing is pushed to the native side here.
     */
    public ApmOption(Context context) {
        this.mContext = context;
        sharedpreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        load();
    }


    /**
     * Overrides take effect only for load calls made after them, so set them before constructing
     * an ApmOption. A stored value still wins: if key_high_pass_filter is stored as false,
     * setDefaultHighPassFilter(true) followed by load still gives false.
     */
    public static void setDefaultHighPassFilter(boolean defaultHighPassFilter) {
        DEFAULT_HIGH_PASS_FILTER = defaultHighPassFilter;
    }

    public static void setDefaultSpeechEnhance(boolean defaultSpeechEnhance) {
        DEFAULT_SPEECH_ENHANCE = defaultSpeechEnhance;
    }

    public static void setDefaultBeamForming(boolean defaultBeamForming) {
        DEFAULT_BEAM_FORMING = defaultBeamForming;
    }

    public static void setDefaultAecEnable(boolean defaultAecEnable) {
        DEFAULT_AEC_ENABLE = defaultAecEnable;
    }

    public static void setDefaultAecExtendFilter(boolean defaultAecExtendFilter) {
        DEFAULT_AEC_EXTEND_FILTER = defaultAecExtendFilter;
    }

    public static void setDefaultAecDelayAgnostic(boolean defaultAecDelayAgnostic) {
        DEFAULT_AEC_DELAY_AGNOSTIC = defaultAecDelayAgnostic;
    }

    public static void setDefaultAecNextGeneration(boolean defaultAecNextGeneration) {
        DEFAULT_AEC_NEXT_GENERATION = defaultAecNextGeneration;
    }

    public static void setDefaultAecLevel(int defaultAecLevel) {
        DEFAULT_AEC_LEVEL = defaultAecLevel;
    }

    public static void setDefaultNsEnable(boolean defaultNsEnable) {
        DEFAULT_NS_ENABLE = defaultNsEnable;
    }

    public static void setDefaultNsExperimental(boolean defaultNsExperimental) {
        DEFAULT_NS_EXPERIMENTAL = defaultNsExperimental;
    }

    public static void setDefaultNsLevel(int defaultNsLevel) {
        DEFAULT_NS_LEVEL = defaultNsLevel;
    }

    public static void setDefaultAgcEnable(boolean defaultAgcEnable) {
        DEFAULT_AGC_ENABLE = defaultAgcEnable;
    }

    public static void setDefaultAgcExperimental(boolean defaultAgcExperimental) {
        DEFAULT_AGC_EXPERIMENTAL = defaultAgcExperimental;
    }

    public static void setDefaultAgcMode(int defaultAgcMode) {
        DEFAULT_AGC_MODE = defaultAgcMode;
    }

    public static void setDefaultAgcTargetLevel(int defaultAgcTargetLevel) {
        DEFAULT_AGC_TARGET_LEVEL = defaultAgcTargetLevel;
    }

    public static void setDefaultAgcCompressionGain(int defaultAgcCompressionGain) {
        DEFAULT_AGC_COMPRESSION_GAIN = defaultAgcCompressionGain;
    }

    public static void setDefaultAgcSpeakerLevel(float defaultAgcSpeakerLevel) {
        DEFAULT_AGC_SPEAKER_LEVEL = defaultAgcSpeakerLevel;
    }

    public static void setDefaultAgcMicLevel(float defaultAgcMicLevel) {
        DEFAULT_AGC_MIC_LEVEL = defaultAgcMicLevel;
    }

    /**
     * Every field is overwritten, so any setter changes made since the last save are discarded.
     * getBoolean, getInt and getFloat return the second argument only when the key is missing.
     */
    public void load(){
        highPassFilter = sharedpreferences.getBoolean(KEY_HIGH_PASS_FILTER, DEFAULT_HIGH_PASS_FILTER);
        speechIntelligibilityEnhance = sharedpreferences.getBoolean(KEY_SPEECH_ENHANCE,DEFAULT_SPEECH_ENHANCE);
        beamForming = sharedpreferences.getBoolean(KEY_BEAM_FORMING,DEFAULT_BEAM_FORMING);

        aecPCEnable = sharedpreferences.getBoolean(KEY_AEC_ENABLE,DEFAULT_AEC_ENABLE);
        aecExtendFilter = sharedpreferences.getBoolean(KEY_AEC_EXTEND_FILTER,DEFAULT_AEC_EXTEND_FILTER);
        delayAgnostic = sharedpreferences.getBoolean(KEY_AEC_DELAY_AGNOSTIC,DEFAULT_AEC_DELAY_AGNOSTIC);
        nextGenerationAEC = sharedpreferences.getBoolean(KEY_AEC_NEXT_GENERATION,DEFAULT_AEC_NEXT_GENERATION);
        aecPCLevel = sharedpreferences.getInt(KEY_AEC_LEVEL,DEFAULT_AEC_LEVEL);

        nsEnable = sharedpreferences.getBoolean(KEY_NS_ENABLE,DEFAULT_NS_ENABLE);
        experimentalNS = sharedpreferences.getBoolean(KEY_NS_EXPERIMENTAL,DEFAULT_NS_EXPERIMENTAL);
        nsLevel = sharedpreferences.getInt(KEY_NS_LEVEL,DEFAULT_NS_LEVEL);

        agcEnable = sharedpreferences.getBoolean(KEY_AGC_ENABLE,DEFAULT_AGC_ENABLE);
        experimentalAGC = sharedpreferences.getBoolean(KEY_AGC_EXPERIMENTAL,DEFAULT_AGC_EXPERIMENTAL);
        agcMode = sharedpreferences.getInt(KEY_AGC_MODE,DEFAULT_AGC_MODE);
        agcTargetLevel = sharedpreferences.getInt(KEY_AGC_TARGET_LEVEL,DEFAULT_AGC_TARGET_LEVEL);
        agcCompressionGain = sharedpreferences.getInt(KEY_AGC_COMPRESSION_GAIN,DEFAULT_AGC_COMPRESSION_GAIN);

        agcSpeakerLevel = sharedpreferences.getFloat(KEY_AGC_SPEAKER_LEVEL, DEFAULT_AGC_SPEAKER_LEVEL);
        agcMicLevel = sharedpreferences.getFloat(KEY_AGC_MIC_LEVEL, DEFAULT_AGC_MIC_LEVEL);

    }

    /**
     * The native engine is updated before the file is written. If setToPjSDK throws, for example
     * UnsatisfiedLinkError when the native library is not loaded, nothing is persisted. commit
     * writes synchronously on the calling thread, and its boolean result, like the native return
     * codes, is not checked.
     */
    public void save(){
        setToPjSDK();
        sharedpreferences.edit()
                .putBoolean(KEY_HIGH_PASS_FILTER,highPassFilter)
                .putBoolean(KEY_SPEECH_ENHANCE,speechIntelligibilityEnhance)
                .putBoolean(KEY_BEAM_FORMING,beamForming)

                .putBoolean(KEY_AEC_ENABLE,aecPCEnable)
                .putBoolean(KEY_AEC_EXTEND_FILTER,aecExtendFilter)
                .putBoolean(KEY_AEC_DELAY_AGNOSTIC,delayAgnostic)
                .putBoolean(KEY_AEC_NEXT_GENERATION,nextGenerationAEC)
                .putInt(KEY_AEC_LEVEL,aecPCLevel)

                .putBoolean(KEY_NS_ENABLE,nsEnable)
                .putBoolean(KEY_NS_EXPERIMENTAL,experimentalNS)
                .putInt(KEY_NS_LEVEL,nsLevel)

                .putBoolean(KEY_AGC_ENABLE,agcEnable)
                .putBoolean(KEY_AGC_EXPERIMENTAL,experimentalAGC)
                .putInt(KEY_AGC_MODE,agcMode)
                .putInt(KEY_AGC_TARGET_LEVEL,agcTargetLevel)
                .putInt(KEY_AGC_COMPRESSION_GAIN,agcCompressionGain)
                .putFloat(KEY_AGC_SPEAKER_LEVEL,agcSpeakerLevel)

                .putFloat(KEY_AGC_MIC_LEVEL,agcMicLevel).commit();

    }

    /**
     * This is static, so it needs no instance. Existing ApmOption objects keep their in-memory
     * values and can write them back with save. A later load or a new instance sees every key
     * missing and takes the current defaults.
     */
    public static void clearApmOption(Context context){
        SharedPreferences sharedPreferences =  context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
         sharedPreferences.edit().clear().commit();
    }
    /**
     * Getters return the in-memory copy, which may differ from the native engine until setToPjSDK
     * or save runs. The get_ natives further down read the native side directly.
     */
    public boolean isHighPassFilter() {
        return highPassFilter;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * ApmOption(ctx).setAecPCEnable(false).setNsLevel(2).save(). No setter checks ranges; values
     * go unchanged to the native calls and the file.
     */
    public ApmOption setHighPassFilter(boolean highPassFilter) {
        this.highPassFilter = highPassFilter;
        return this;
    }

    public boolean isSpeechIntelligibilityEnhance() {
        return speechIntelligibilityEnhance;
    }

    public ApmOption setSpeechIntelligibilityEnhance(boolean speechIntelligibilityEnhance) {
        this.speechIntelligibilityEnhance = speechIntelligibilityEnhance;
        return this;
    }

    public boolean isBeamForming() {
        return beamForming;
    }

    public ApmOption setBeamForming(boolean beamForming) {
        this.beamForming = beamForming;
        return this;
    }

    public boolean isAecPCEnable() {
        return aecPCEnable;
    }

    public ApmOption setAecPCEnable(boolean aecPCEnable) {
        this.aecPCEnable = aecPCEnable;
        return this;
    }

    public boolean isAecExtendFilter() {
        return aecExtendFilter;
    }

    public ApmOption setAecExtendFilter(boolean aecExtendFilter) {
        this.aecExtendFilter = aecExtendFilter;
        return this;
    }

    public boolean isDelayAgnostic() {
        return delayAgnostic;
    }

    public ApmOption setDelayAgnostic(boolean delayAgnostic) {
        this.delayAgnostic = delayAgnostic;
        return this;
    }

    public boolean isNextGenerationAEC() {
        return nextGenerationAEC;
    }

    public ApmOption setNextGenerationAEC(boolean nextGenerationAEC) {
        this.nextGenerationAEC = nextGenerationAEC;
        return this;
    }

    public int getAecPCLevel() {
        return aecPCLevel;
    }

    /**
     * The level is stored as an int and passed as-is to set_aecPCLevel. Any bounds are up to the
     * native side.
     */
    public ApmOption setAecPCLevel(int aecPCLevel) {
        this.aecPCLevel = aecPCLevel;
        return this;
    }

    public boolean isNsEnable() {
        return nsEnable;
    }

    public ApmOption setNsEnable(boolean nsEnable) {
        this.nsEnable = nsEnable;
        return this;
    }

    public boolean isExperimentalNS() {
        return experimentalNS;
    }

    public ApmOption setExperimentalNS(boolean experimentalNS) {
        this.experimentalNS = experimentalNS;
        return this;
    }

    public int getNsLevel() {
        return nsLevel;
    }

    public ApmOption setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
        return this;
    }

    public boolean isAgcEnable() {
        return agcEnable;
    }

    public ApmOption setAgcEnable(boolean agcEnable) {
        this.agcEnable = agcEnable;
        return this;
    }

    public boolean isExperimentalAGC() {
        return experimentalAGC;
    }

    public ApmOption setExperimentalAGC(boolean experimentalAGC) {
        this.experimentalAGC = experimentalAGC;
        return this;
    }

    public int getAgcMode() {
        return agcMode;
    }

    public ApmOption setAgcMode(int agcMode) {
        this.agcMode = agcMode;
        return this;
    }

    public int getAgcTargetLevel() {
        return agcTargetLevel;
    }

    /**
     * Passed unchanged to set_agcTargetLevel, whose parameter is named in dBFS. The default is 9.
     */
    public ApmOption setAgcTargetLevel(int agcTargetLevel) {
        this.agcTargetLevel = agcTargetLevel;
        return this;
    }

    public int getAgcCompressionGain() {
        return agcCompressionGain;
    }

    public ApmOption setAgcCompressionGain(int agcCompressionGain) {
        this.agcCompressionGain = agcCompressionGain;
        return this;
    }

    public float getAgcSpeakerLevel() {
        return agcSpeakerLevel;
    }

    /**
     * Unlike the other options, this level is not sent to the native APM. setToPjSDK applies it
     * through SipConfigSetting's audio params.
     */
    public ApmOption setAgcSpeakerLevel(float agcSpeakerLevel) {
        this.agcSpeakerLevel = agcSpeakerLevel;
        return this;
    }

    public float getAgcMicLevel() {
        return agcMicLevel;
    }

    public ApmOption setAgcMicLevel(float agcMicLevel) {
        this.agcMicLevel = agcMicLevel;
        return this;
    }

    /**
     * This applies the current fields without persisting them, so the effect lasts until the
     * engine is reset or reconfigured. The calls go in a fixed order: filters, AEC, NS, AGC, then
     * the two levels. Each native int result is discarded. The audio params are fetched again
     * through SipConfigSetting.with() for each level.
     */
    public void setToPjSDK(){
        set_highPassFilter(highPassFilter);
        set_speechIntelligibilityEnhance(speechIntelligibilityEnhance);
        set_beamForming(beamForming);

        set_aecPCEnable(aecPCEnable);
        set_aecExtendFilter(aecExtendFilter);
        set_delayAgnostic(delayAgnostic);
        set_nextGenerationAEC(nextGenerationAEC);
        set_aecPCLevel(aecPCLevel);
        set_nsEnable(nsEnable);
        set_experimentalNS(experimentalNS);
        set_nsLevel(nsLevel);
        set_agcEnable(agcEnable);
        set_experimentalAGC(experimentalAGC);
        set_agcMode(agcMode);
        set_agcTargetLevel(agcTargetLevel);
        set_agcCompressionGain(agcCompressionGain);

        // speaker and mic levels go to the audio params, not the native APM
        SipConfigSetting.with().getAudioParams().setTxLevel(agcSpeakerLevel);
        SipConfigSetting.with().getAudioParams().setRxLevel(agcMicLevel);
    }

    //native APM bindings in the pj sdk
    public native int set_aecPCEnable(boolean enable);
    /**
     * These are instance natives, so the native side receives this object as the receiver. Each
     * returns an int status that setToPjSDK does not inspect.
     */
    public native int set_aecExtendFilter(boolean extendFilterEnabled);
    public native int set_delayAgnostic(boolean delayAgnostic);
    public native int set_nextGenerationAEC(boolean nextGenerationAEC);
    public native int set_aecPCLevel(int level);

    public native int set_nsEnable(boolean enable);
    public native int set_experimentalNS(boolean experimentalNsEnabled);
    public native int set_nsLevel(int level);

    public native int set_agcEnable(boolean enable);
    public native int set_experimentalAGC(boolean experimentalAgcEnabled);
    public native int set_agcMode(int agcMode);
    public native int set_agcTargetLevel(int targetLevelDbfs);
    public native int set_agcCompressionGain(int compressionGainDb);

    //filter
    public native int set_highPassFilter(boolean enable);
    /**
     * The filter toggles are applied first in setToPjSDK, before echo cancellation, noise
     * suppression and gain control.
     */
    public native int set_speechIntelligibilityEnhance(boolean enable);
    public native int set_beamForming(boolean enable);

    /**
     * The getters read back the state held by the native engine, independently of the Java fields
     * and the preference file. load never consults them; it reads only SharedPreferences.
     */
    public native boolean get_aecPCEnable();
    public native boolean get_aecExtendFilter();
    public native boolean get_delayAgnostic();
    public native boolean get_nextGenerationAEC();
    public native int get_aecPCLevel();

    public native boolean get_nsEnable();
    public native boolean get_experimentalNS();
    public native int get_nsLevel();

    public native boolean get_agcEnable();
    public native boolean get_experimentalAGC();
    public native int get_agcMode();
    public native int get_agcTargetLevel();
    /**
     * The compression gain is read back as the int the native side holds. The Java default for it
     * is 6.
     */
    public native int get_agcCompressionGain();

    public native boolean get_highPassFilter();
    public native boolean get_speechIntelligibilityEnhance();
    /**
     * There are no native getters for the speaker and mic levels, since those are applied through
     * the audio params rather than the APM.
     */
    public native boolean get_beamForming();


}
