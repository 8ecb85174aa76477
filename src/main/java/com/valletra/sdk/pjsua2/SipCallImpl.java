/*
 * Wraps one pjsua2 call on a SIP account and turns public requests into jobs on the core's job
 * queue: dialing, answering, hanging up, hold, mute, DTMF, INFO, transfers and video surfaces.
 * pjsua2 callbacks update the cached state and forward events to this call's own dispatcher and to
 * the core's dispatcher. onCallState drives the lifecycle: local ringback in the early outgoing
 * state, a start time on confirm, and on disconnect it cleans up, writes the call log off-thread
 * and queues deletion of the native object. onCallMediaState wires audio ports between the sound
 * device and the call, sometimes playing a media file into an outgoing call first. It also
 * rebuilds the video window and preview and reattaches surfaces kept in fields. Many operations
 * check getCPtr against zero, which skips them once the native object has been deleted.
 */
package com.valletra.sdk.pjsua2;

import android.content.ContentValues;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.TextUtils;
import android.view.Surface;

import com.valletra.sdk.db.DBHelper;
import com.valletra.sdk.listener.CallInfoMessageListener;
import com.valletra.sdk.listener.CallListener;
import com.valletra.sdk.listener.VideoEnableListener;
import com.valletra.sdk.litego.SmartExecutor;
import com.valletra.sdk.manager.CallLogHelper;
import com.valletra.sdk.utils.CameraUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendDtmfParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallReplaceRequestParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnCallTxOfferParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.TsxStateEvent;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_orient;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_event_id_e;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;
import org.pjsip.pjsua2.pjsua_dtmf_method;

/**
 * The SIP Call Class.
 */
public class SipCallImpl extends Call implements SipCall, Serializable {
    private static final String TAG = "SipCallImpl";
    /**
     * Used both as the method of outgoing INFO requests and as the prefix that marks a received
     * raw message as an INFO request.
     */
    private static final String SIP_METHOD_INFO = "INFO";

    /**
     * Holds the pjsua call id once makeCall or the creator sets it; equals and hashCode rely on
     * it, so two wrappers with the same id count as the same call.
     */
    private int mId;
    /**
     *         保存呼叫状态
     */
    private int mState;
    /**
     * Stores the swig int value of the last status code, refreshed on each onCallState.
     */
    private int mCallLastStatusCode;
    private String mCallLastReason;
    /**
     *         来电本地sdk要显示的sip号码
     */
    private String mSipNum;
    /**
     *         对方的姓名
     */
    private String mCalleeName;
    /**
     *         对方的号码(sip账号)
     */
    private String mCalleeUri;
    /**
     * Holds raw request text set by the creator and returned unchanged by getRdataMessage.
     */
    private String mRdataMessage;
    private ISipCore mSipCore;
    /**
     * Flips only inside the queued jobs, after the native operation has run, so it lags a request
     * until the job queue reaches it.
     */
    private boolean localHold = false;
    /**
     * Changes only when at least one active audio stream is found; handleAudioMedia reads it so a
     * muted call does not get its microphone reconnected.
     */
    private boolean localMute = false;
    /**
     * Decides how many video streams setMediaParams requests, and whether the disabled-media flag
     * is added.
     */
    private boolean videoCall = false;
    private boolean isInComing = false;
    private SipCallSetting mSipCallSetting = new SipCallSetting();
    /**
     * Ensures the capture orientation taken from the display rotation is applied only on the first
     * successful preview start of this call.
     */
    private boolean mIsAlreadySetOrient;
    /**
     * Holds the default camera taken from the account settings; isFrontCamera may return something
     * else when several cameras exist.
     */
    private boolean mIsFrontCamera;
    private boolean mIsUseDefaultCameraOnly;
    /**
     * Set when a confirmed incoming call connects its audio; after that, onCallMediaState connects
     * audio even in preview mode.
     */
    public boolean isPlayAudio;
    /**
     * Assigned outside this class; when true, audio for an incoming call waits until the call is
     * confirmed instead of connecting on the first media update.
     */
    public boolean mIsVideoPreview;
    /**
     * Enables playing the configured media file into an outgoing call instead of connecting the
     * sound device right away.
     */
    private boolean mPlayMedia;
    /**
     * Becomes true when the media file finishes, so the file plays at most once per call.
     */
    private boolean isPlayed;

    /**
     * Both native video objects are deleted and recreated by handleVideoMedia whenever a video
     * stream becomes active.
     */
    private VideoWindow mVideoWindow;
    private VideoPreview mVideoPreview;

    /**
     * The surfaces are kept so handleVideoMedia can reattach them after the window or preview is
     * recreated.
     */
    private Surface mVideoSurface;
    private Surface mPreviewSurface;

    /**
     * Player and ports are kept in fields because the player's end callback must reconnect the
     * same ports later.
     */
    private RXAudioMediaPlayer mAudioMediaPlayer;
    private AudioMedia audioMedia;
    private AudDevManager audDevManager;

    /**
     * Holds listeners for this call only; processStateChanged also notifies the core's dispatcher.
     */
    private ListenerDispatcher mListenerDispatcher;
    /**
     * Created on the early state of an outgoing call and released by
     * checkAndStopLocalRingBackTone.
     */
    private ToneGenerator toneGenerator;

    private SipAccountImpl account;

    /**
     * Binds to no call id yet; pjsua2 assigns the id when makeCall runs, and makeCall then copies
     * it into mId.
     */
    public SipCallImpl(ISipCore sipCore, SipAccountImpl sipaccount) {
        super(sipaccount);
        this.account = sipaccount;
        this.mSipCore = sipCore;
        mListenerDispatcher = new ListenerDispatcher();
        initSetting();
    }

    /**
     * Binds the native call to an existing pjsua call id, but mId stays 0 until setCallId is
     * called.
     */
    public SipCallImpl(ISipCore sipCore, SipAccountImpl sipaccount, int callId) {
        super(sipaccount, callId);
        this.account = sipaccount;
        mSipCore = sipCore;
        mListenerDispatcher = new ListenerDispatcher();
        initSetting();
    }

    /**
     * 初始化配置
     */
    private void initSetting() {
        // The front-camera flag is true only when the account's default capture device equals the
        // front-camera constant.
        mIsFrontCamera = SipConstants.FRONT_CAMERA_CAPTURE_DEVICE == account.getSipAccountBuilder().getSipAccountSetting().getDefaultCaptureDevice();
        mIsUseDefaultCameraOnly = account.getSipAccountBuilder().getSipAccountSetting().isUseDefaultCaptureDeviceOnly();
    }

    protected void setCallId(int id) {
        mId = id;
    }

    protected void setCalleeUri(String calleeUri) {
        mCalleeUri = calleeUri;
    }

    protected void setCalleeName(String calleeName) {
        mCalleeName = calleeName;
    }

    public void setInComing(boolean inComing) {
        isInComing = inComing;
    }

    protected void setSipNum(String sipNum) {
        mSipNum = sipNum;
    }

    public void setRdataMessage(String rdataMessage) {
        mRdataMessage = rdataMessage;
    }

    @Override
    public String getRdataMessage() {
        return mRdataMessage;
    }

    @Override
    public void addCallInfoMessageListener(CallInfoMessageListener callInfoMessageListener) {
        mListenerDispatcher.addCallInfoMessageListener(callInfoMessageListener);
    }

    @Override
    public void removeCallInfoMessageListener(CallInfoMessageListener callInfoMessageListener) {
        mListenerDispatcher.removeCallInfoMessageListener(callInfoMessageListener);
    }

    @Override
    public void addCallListener(CallListener callListener) {
        mListenerDispatcher.addCallListener(callListener);
    }

    @Override
    public void removeCallListener(CallListener callListener) {
        mListenerDispatcher.removeCallListener(callListener);
    }

    @Override
    public void setMuteAndReleaseAud(final boolean mute) {
        if (localMute == mute) {
            return;
        }
        // The comparison above runs on the caller's thread against the current flag, so two
        // identical requests made before the job runs both get queued.
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                setMute(mute, true);
            }
        });
    }

    @Override
    public void setMute(final boolean mute) {
        if (localMute == mute) {
            return;
        }
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                setMute(mute, false);
            }
        });
    }

    @Override
    public boolean toggleMute() {
        if (localMute) {
            setMute(false);
            return false;
        } else {
            setMute(true);
            return true;
        }
    }

    /**
     * Runs on the job thread. For each active audio stream that has a Media object, it stops or
     * starts the capture device sending into the call's audio port, so the far end stops or
     * resumes hearing the microphone. Example: media [audio active, video active] touches only
     * index 0.
     */
    private void setMute(boolean mute, boolean releaseAudio) {
        // A zero native pointer means the pjsua call object is gone, so there is nothing to mute.
        if (SipCallImpl.this.getCPtr(SipCallImpl.this) == 0) {
            return;
        }
        CallInfo ci = null;
        try {
            ci = SipCallImpl.this.getInfo();
        } catch (Exception e) {
            Logger.e(TAG, "setMute: error while getting call info", e);
            return;
        }
        for (int mediaIndex = 0; mediaIndex < ci.getMedia().size(); mediaIndex++) {
            try {
                Media media = SipCallImpl.this.getMedia(mediaIndex);
                CallMediaInfo mediaInfo = ci.getMedia().get(mediaIndex);
                if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && media != null && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                    AudioMedia am = AudioMedia.typecastFromMedia(media);
                    // connect ports
                    AudDevManager mgr = mSipCore.getAudDevManager();
                    if (mute) {
                        mgr.getCaptureDevMedia().stopTransmit(am);
                        if (releaseAudio) {
                            //释放音频
                            mSipCore.getAudDevManager().setSndDevMode(1L);
                        }
                        localMute = true;
                    } else {
                        mgr.getCaptureDevMedia().startTransmit(am);
                        if (releaseAudio) {
                            mSipCore.getAudDevManager().setSndDevMode(0L);
                        }
                        localMute = false;
                    }
                }
            } catch (Exception e1) {
                Logger.e(TAG, "setMute: error while connecting audio media to sound device", e1);
            }
        }
    }

    /**
     * Stops and releases the ringback generator, then nulls the field so the next early state
     * builds a fresh generator; calling this with no generator does nothing.
     */
    private void checkAndStopLocalRingBackTone() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    @Override
    public boolean toggleHold() {
        if (localHold) {
            setHold(false);
            return false;
        } else {
            setHold(true);
            return true;
        }
    }

    @Override
    public void setHold(final boolean hold) {
        if (localHold == hold) {
            return;
        }
        // The native check runs before queuing, so a call that has already been deleted queues no
        // job.
        if (SipCallImpl.this.getCPtr(SipCallImpl.this) == 0) {
            return;
        }
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                CallOpParam param = new CallOpParam();
                try {
                    if (hold) {
                        Logger.d(TAG, "holding call with ID " + SipCallImpl.this.getCallId());
                        SipCallImpl.this.setHold(param);
                        localHold = true;
                    } else {
                        Logger.d(TAG, "un-holding call with ID " + SipCallImpl.this.getCallId());
                        setMediaParams(param);
                        param.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
                        SipCallImpl.this.reinvite(param);
                        localHold = false;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error while trying to " + (hold ? "hold" : "unhold") + " call", e);
                }
            }
        });
    }

    @Override
    public void makeCall(String number, boolean isVideoCall) {
        videoCall = isVideoCall;
        CallOpParam opParams = new CallOpParam();
        setMediaParams(opParams);
        if (!isVideoCall) {
            // For audio-only calls, pjsua is asked to keep the disabled media lines in the SDP
            // offer.
            opParams.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_INCLUDE_DISABLED_MEDIA.swigValue());
        }
        String target = "sip:" + number;
        if (!TextUtils.isEmpty(account.getSipAccountBuilder().getHost())) {
            target += "@" + account.getSipAccountBuilder().getHost();
        }
        SipCallImpl.this.makeCall(target, opParams);
        // The id is read only after makeCall because pjsua assigns it during that call.
        setCallId(SipCallImpl.this.getId());
        // Stores the target without its scheme, e.g. "1001@h"; replace removes every occurrence of
        // "sip:" in the string.
        setCalleeUri(target.replace("sip:", ""));
        mSipCore.getListenerDispatcher().processOutgoingCall(this);
    }

    @Override
    public void sendDTMF(final String dtmfDigit) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                CallSendDtmfParam param = new CallSendDtmfParam();
                param.setMethod(pjsua_dtmf_method.PJSUA_DTMF_METHOD_RFC2833);
                param.setDigits(dtmfDigit);
                try {
                    SipCallImpl.super.sendDtmf(param);
                    param.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送INFO消息
     *
     * @param msg info消息体
     */
    @Override
    public void sendInfoRequest(final String msg) {
        // Sends an INFO request inside the call's dialog with a text/plain body holding msg.
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                CallSendRequestParam param = new CallSendRequestParam();
                param.setMethod(SIP_METHOD_INFO);
                SipTxOption option = new SipTxOption();
                option.setContentType("text/plain");
                option.setMsgBody(msg);
                param.setTxOption(option);
                try {
                    sendRequest(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getSipNum() {
        return mSipNum;
    }

    @Override
    public int getCallId() {
        return mId;
    }

    @Override
    public String getCalleeName() {
        // Never returns null; a missing or empty name becomes "".
        if (!TextUtils.isEmpty(mCalleeName)) {
            return mCalleeName;
        }
        return "";
    }

    @Override
    public String getCalleeUri() {
        return mCalleeUri;
    }

    @Override
    public void answer() {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                // The account's call list is checked by equals, which compares call ids, because a
                // disconnect may already have removed this call before the job ran.
                if (!(account.getAllCalls().contains(SipCallImpl.this))) {
                    Logger.d(TAG, "不存在当前call，无法接听");
                    return;
                }
                CallOpParam prm = new CallOpParam();
                // Answers with 200 OK and the same media counts used for an outgoing call.
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                setMediaParams(prm);
                if (!isVideo()) {
                    prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_INCLUDE_DISABLED_MEDIA.swigValue());
                }
                try {
                    answer(prm);
                } catch (Exception e) {
                    // A failed answer is reported as DISCONNECTED with status -1 and the exception
                    // message, to both dispatchers.
                    processStateChanged(SipCallImpl.this, State.DISCONNECTED,
                            -1, e.getMessage());
                    Logger.e(TAG, "answer exception:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void hangUp() {
        // Declines with 603 unless a different status code is passed to the overload.
        hangUp(pjsip_status_code.PJSIP_SC_DECLINE);
    }

    @Override
    public void hangUp(final pjsip_status_code statusCode) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "hangUp:" + statusCode.swigValue());
                // Skips the hangup when the native call object has already been deleted; on an
                // exception the call is reported as DISCONNECTED with -1.
                if (SipCallImpl.this.getCPtr(SipCallImpl.this) != 0) {
                    CallOpParam param = new CallOpParam();
                    param.setStatusCode(statusCode);
                    try {
                        SipCallImpl.this.hangup(param);
                    } catch (Exception e) {
                        processStateChanged(SipCallImpl.this, State.DISCONNECTED,
                                -1, e.getMessage());
                        Logger.e(TAG, "hangUp exception:" + e.getMessage());
                    }
                }
            }
        });
    }

    public boolean isLocalHold() {
        return localHold;
    }

    public boolean isLocalMute() {
        return localMute;
    }

    protected boolean isPlayMedia() {
        return mPlayMedia;
    }

    protected void setPlayMedia(boolean playMedia) {
        mPlayMedia = playMedia;
    }

    @Override
    public int getCallState() {
        return mState;
    }

    private void setCallState(int state) {
        mState = state;
    }

    @Override
    public int getCallLastStatusCode() {
        return mCallLastStatusCode;
    }

    private void setCallLastStatusCode(int callLastStatusCode) {
        this.mCallLastStatusCode = callLastStatusCode;
    }

    @Override
    public String getCallLastReason() {
        return mCallLastReason;
    }

    private void setCallLastReason(String mCallLastReason) {
        this.mCallLastReason = mCallLastReason;
    }

    /**
     * This call's own listeners are notified first, then the core's.
     */
    private void processStateChanged(SipCall call, int state, int statusCode, String reason) {
        mListenerDispatcher.processStateChanged(call, state, statusCode, reason);
        mSipCore.getListenerDispatcher().processStateChanged(call, state, statusCode, reason);
    }

    @Override
    public ISipCore getSipCore() {
        return mSipCore;
    }

    @Override
    public boolean isIncoming() {
        return isInComing;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        CallInfo callInfo;
        try {
            callInfo = getInfo();
        } catch (Exception e1) {
            account.removeCall(this);
            Logger.e(TAG, "onCallState: error while getting call info", e1);
            processStateChanged(this, State.DISCONNECTED,
                    -1, "error while getting call info");
            return;
        }

        if (callInfo == null) {
            return;
        }
        pjsip_inv_state state = callInfo.getState();
        final pjsip_status_code callStatus = callInfo.getLastStatusCode();
        setCallState(state.swigValue());
        setCallLastStatusCode(callStatus.swigValue());
        setCallLastReason(callInfo.getLastReason());
        Logger.d(TAG, "onCallState state: " + state.swigValue() + " callStatus: " + callStatus.swigValue());
        // Disconnect stops tones and video, removes the call, and writes the call log on a worker
        // thread; the log, start time and direction are taken first and callStart is reset to 0,
        // so a next call on the account cannot change this row or lose its own start time.
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            mSipCore.stopRingtone(getCallId(), false);
            checkAndStopLocalRingBackTone();
            stopVideoFeeds();
            account.removeCall(this);
            // Records the numeric code as text, e.g. 486 becomes "486", plus the enum's name; the
            // guard falls back to "-1" and "".
            account.mCallLog.setStatusCode(callStatus != null ? callStatus.swigValue() + "" : "-1");
            account.mCallLog.setStatusText(callStatus != null ? callStatus.toString() : "");
            final CallLog callLog = account.mCallLog;
            final long callStart = account.callStart;
            final boolean incoming = account.isIncoming;
            account.callStart = 0;
            SmartExecutor.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = CallLogHelper.logValuesForCall(callLog, callStart, incoming);
                    DBHelper.getInstance(mSipCore.getContext()).insert("call_log", values);
                }
            });
        } else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            mSipCore.stopRingtone(getCallId(), true);
            checkAndStopLocalRingBackTone();
            // Start time stored on the account; the disconnect branch reads it for the log row and
            // then resets it.
            account.callStart = System.currentTimeMillis();
            // For an incoming call in preview mode, audio was held back until now; setting
            // isPlayAudio also lets later media updates connect audio.
            if (mIsVideoPreview && callInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                for (int mediaIndex = 0; mediaIndex < callInfo.getMedia().size(); mediaIndex++) {
                    Media media = SipCallImpl.this.getMedia(mediaIndex);
                    CallMediaInfo mediaInfo = callInfo.getMedia().get(mediaIndex);
                    // This snapshot is already CONFIRMED, so the test effectively requires an
                    // active audio stream that has a Media object.
                    if (callInfo.getState() != pjsip_inv_state.PJSIP_INV_STATE_INCOMING
                            && callInfo.getState() != pjsip_inv_state.PJSIP_INV_STATE_EARLY
                            && mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
                            && media != null && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                        Logger.d(TAG, "handleAudioMedia confirmed");
                        isPlayAudio = true;
                        handleAudioMedia(media);
                    }
                }
            }
        } else if (state == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
            // Ringback plays only for outgoing calls; if the ring filter returns true, local
            // ringback is skipped.
            if (callInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
                if (mSipCore.getRingFilterListener() != null && mSipCore.getRingFilterListener()
                        .outGoingCallRingFilter(this)) {
                } else {
                    // Any previous generator is released first, so repeated early states restart
                    // one tone rather than layering several.
                    checkAndStopLocalRingBackTone();
                    if (toneGenerator == null) {
                        toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
                    }
                    Logger.d(TAG, "播放主叫铃声");
                    toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
                }
            }
        }
        // Listeners are told after the branch work, so on DISCONNECTED the call has already been
        // removed from the account and its media stopped.
        processStateChanged(SipCallImpl.this, state.swigValue(), callStatus.swigValue(), callInfo.getLastReason());
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            // Deletion of the native object is queued after the listeners run, so they can still
            // use the call during the callback. After delete, getCPtr returns zero and the guarded
            // operations do nothing.
            mSipCore.enqueueJob(new Runnable() {
                @Override
                public void run() {
                    // A 403 on a still-valid account whose registration is inactive restarts
                    // registration before the call is deleted.
                    if (callStatus == pjsip_status_code.PJSIP_SC_FORBIDDEN && SipCallImpl.this.account != null && SipCallImpl.this.account.isValid()) {
                        try {
                            if (!SipCallImpl.this.account.getInfo().getRegIsActive()) {
                                SipCallImpl.this.account.setRegistration(true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.e(TAG, "onCallState: error while callStatus == pjsip_status_code.PJSIP_SC_FORBIDDEN", ex);
                            // A registration failure is reported to listeners as a second
                            // DISCONNECTED with status -1.
                            processStateChanged(SipCallImpl.this, State.DISCONNECTED,
                                    -1, "error while callStatus == pjsip_status_code.PJSIP_SC_FORBIDDEN");
                        }
                    }
                    SipCallImpl.this.delete();
                }
            });
        }
    }

    /**
     * Always asks for one audio stream; video is 1 for a video call and 0 otherwise.
     */
    private void setMediaParams(CallOpParam prm) {
        CallSetting opt = prm.getOpt();
        opt.setAudioCount(1);
        opt.setVideoCount(isVideo() ? 1 : 0);
    }

    @Override
    public void setPreviewSurface(Surface surface) {
        setPreviewSurface(surface, false);
    }

    /**
     * Skips a repeated surface unless isRefresh is true. The surface is stored even when no
     * preview exists yet, so handleVideoMedia can start the preview later with it.
     */
    private void setPreviewSurface(final Surface previewSurface, final boolean isRefresh) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                if (!isRefresh && mPreviewSurface != null && mPreviewSurface == previewSurface) {
                    return;
                }
                mPreviewSurface = previewSurface;
                if (mVideoPreview != null) {
                    try {
                        Logger.d(TAG, "setPreviewSurface start");
                        VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
                        videoWindowHandle.getHandle().setWindow(mPreviewSurface);
                        VideoPreviewOpParam vidPrevParam = new VideoPreviewOpParam();
                        vidPrevParam.setWindow(videoWindowHandle);
                        mVideoPreview.start(vidPrevParam);
                        if (!mIsAlreadySetOrient) {
                            mIsAlreadySetOrient = true;
                            // The first successful start sets the capture orientation on the
                            // current camera from the display rotation; later changes go through
                            // changeVideoOrientation.
                            mSipCore.getVidDevManager().setCaptureOrient((isFrontCamera() ? SipConstants.FRONT_CAMERA_CAPTURE_DEVICE : SipConstants.BACK_CAMERA_CAPTURE_DEVICE),
                                    CameraUtil.getDisplayRotation(mSipCore.getContext()), true);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Unable to start Video Preview", e);
                    }
                }
            }
        });
    }

    @Override
    public void setVideoSurface(Surface surface) {
        setVideoSurface(surface, false);
    }

    @Override
    public void setVideoSurface(final Surface surface,
                                final VideoEnableListener listener) {
        setVideoSurface(surface, false, listener);

    }

    private void setVideoSurface(Surface surface, final boolean isRefresh) {
        setVideoSurface(surface, isRefresh, null);
    }

    /**
     * Stores the surface and attaches it to the incoming video window. The listener hears true
     * when a window exists and false when no incoming window has been created yet. On an exception
     * it is not called at all.
     */
    private void setVideoSurface(final Surface videoSurface,
                                 final boolean isRefresh, final VideoEnableListener listener) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                // A repeated surface is ignored unless handleVideoMedia forces a refresh after
                // recreating the window.
                if (!isRefresh && mVideoSurface != null && mVideoSurface == videoSurface) {
                    return;
                }
                mVideoSurface = videoSurface;
                try {
                    VideoWindowHandle videoWindowHandle = new VideoWindowHandle();
                    videoWindowHandle.getHandle().setWindow(mVideoSurface);
                    if (mVideoWindow != null) {
                        mVideoWindow.setWindow(videoWindowHandle);
                        if (listener != null) {
                            listener.onVideoEnable(true);
                        }
                        Logger.d(TAG, "setVideoSurface setWindow");
                    } else {
                        if (listener != null) {
                            listener.onVideoEnable(false);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Unable to setup Incoming Video Feed", e);
                }
            }
        });
    }

    @Override
    public void changeVideoOrientation(final int rotation) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                pjmedia_orient orient;
                switch (rotation) {
                    case 0:
                        orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                        break;
                    case 1:
                        orient = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                        break;
                    case 2:
                        orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                        break;
                    case 3:
                        orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                        break;
                    default:
                        orient = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
                        break;
                }
                if (orient != pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN) {
                    try {
                        mSipCore.getVidDevManager().setCaptureOrient((isFrontCamera() ? SipConstants.FRONT_CAMERA_CAPTURE_DEVICE : SipConstants.BACK_CAMERA_CAPTURE_DEVICE),
                                orient, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void switchVideoCaptureDevice() {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                CallVidSetStreamParam prm = new CallVidSetStreamParam();
                prm.setCapDev(isFrontCamera() ? SipConstants.BACK_CAMERA_CAPTURE_DEVICE : SipConstants.FRONT_CAMERA_CAPTURE_DEVICE);
                try {
                    vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, prm);
                } catch (Exception e) {
                    Logger.e(TAG, "switchVideoCaptureDevice Exception", e);
                }
            }
        });
    }

    @Override
    public boolean isVideo() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;

    }

    /**
     * With more than one camera and default-only off, a camera id of 1 from the manager means
     * front and 0 means back. In every other case the account's default is used. mSipCore must be
     * a SipManager for the cast to work.
     */
    @Override
    public boolean isFrontCamera() {
        if (!mIsUseDefaultCameraOnly
                && Camera.getNumberOfCameras() > 1) {
            if (1 == ((SipManager) mSipCore).getCameraId()) {
                return true;
            } else if (((SipManager) mSipCore).getCameraId() == 0) {
                return false;
            }
        }
        return mIsFrontCamera;
    }

    @Override
    public void stopRing() {
        if (mSipCore != null) {
            mSipCore.stopRingtone(getCallId(), false);
        }
        checkAndStopLocalRingBackTone();
    }

    @Override
    public SipCallSetting getSipCallSetting() {
        return mSipCallSetting;
    }

    @Override
    public boolean equals(Object call) {
        if (this == call) {
            return true;
        }
        if (call == null || getClass() != call.getClass()) {
            return false;
        }
        return getCallId() == ((SipCallImpl) call).getCallId();
    }

    @Override
    public int hashCode() {
        // Matches equals by returning the call id.
        return getCallId();
    }


    @Override
    public long getCallAudioRxRtpPacketsCnt() {
        CallInfo ci = null;
        try {
            ci = SipCallImpl.this.getInfo();
        } catch (Exception e) {
            Logger.e(TAG, "getCallAudioRxRtpPacketsCnt: error while getting call info", e);
            return 0;
        }

        if (ci == null || ci.getMedia() == null) {
            return 0;
        }
        for (int mediaIndex = 0; mediaIndex < ci.getMedia().size(); mediaIndex++) {
            try {
                CallMediaInfo mediaInfo = ci.getMedia().get(mediaIndex);
                if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                    return mediaInfo.getAudioRxRtpPacketsCnt();
                }
            } catch (Exception e1) {
                Logger.e(TAG, "setMute: error while connecting audio media to sound device", e1);
            }
        }
        return 0;
    }

    @Override
    public long getCallAudioTxRtpPacketsCnt() {
        CallInfo ci = null;
        try {
            ci = SipCallImpl.this.getInfo();
        } catch (Exception e) {
            Logger.e(TAG, "getCallAudioRxRtpPacketsCnt: error while getting call info", e);

            return 0;
        }

        for (int mediaIndex = 0; mediaIndex < ci.getMedia().size(); mediaIndex++) {
            try {
                CallMediaInfo mediaInfo = ci.getMedia().get(mediaIndex);
                if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                    return mediaInfo.getAudioTxRtpPacketsCnt();
                }
            } catch (Exception e1) {
                Logger.e(TAG, "setMute: error while connecting audio media to sound device", e1);
            }
        }
        return 0;
    }

    @Override
    public List<StreamStat> getStreamStats() {
        List<StreamStat> statList = new ArrayList<>();
        if (SipCallImpl.this.getCPtr(SipCallImpl.this) == 0) {
            return statList;
        }
        CallInfo ci = null;
        try {
            ci = SipCallImpl.this.getInfo();
        } catch (Exception e) {
            Logger.e(TAG, "getStreamStats: error while getting call info", e);

            return statList;
        }
        for (int mediaIndex = 0; mediaIndex < ci.getMedia().size(); mediaIndex++) {
            try {
                StreamStat stat = SipCallImpl.this.getStreamStat(mediaIndex);
                if (stat != null) {
                    statList.add(stat);
                }
            } catch (Exception e1) {
                Logger.e(TAG, "getStreamStats: error while getting call info", e1);
            }
        }
        return statList;
    }

    @Override
    public void onCallMediaState(final OnCallMediaStateParam prm) {
        Logger.d(TAG, "onCallMediaState");
        CallInfo callInfo;
        try {
            callInfo = getInfo();
        } catch (Exception e1) {
            Logger.e(TAG, "onCallMediaState: error while getting call info", e1);
            return;
        }
        for (int mediaIndex = 0; mediaIndex < callInfo.getMedia().size(); mediaIndex++) {
            Media media = SipCallImpl.this.getMedia(mediaIndex);
            CallMediaInfo mediaInfo = callInfo.getMedia().get(mediaIndex);

            // With preview mode on and isPlayAudio still false, audio is left disconnected until
            // onCallState confirms the call.
            if (isPlayAudio || !mIsVideoPreview) {
                if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && media != null && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                    Logger.d(TAG, "handleAudioMedia");
                    handleAudioMedia(media);
                }
            }

            if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                Logger.d(TAG, "handleVideoMedia ");
                handleVideoMedia(mediaInfo);
            }
        }
    }

    /**
     * The preview is bound to the capture device reported in the media info, and a window is
     * created only when pjsua gives a valid incoming window id.
     */
    private void handleVideoMedia(CallMediaInfo mediaInfo) {
        // Any open window or preview is deleted before being recreated for the new media, and each
        // flag records whether a surface must be reattached afterwards, including one set before
        // the first media update.
        boolean windowClosedToReOpen = mVideoSurface != null;
        boolean previewClosedToReOpen = mPreviewSurface != null;
        if (mVideoWindow != null) {
            mVideoWindow.delete();
            mVideoWindow = null;
            windowClosedToReOpen = true;
        }

        if (mVideoPreview != null) {
            mVideoPreview.delete();
            mVideoPreview = null;
            previewClosedToReOpen = true;
        }

        mVideoPreview = new VideoPreview(mediaInfo.getVideoCapDev());
        if (mediaInfo.getVideoIncomingWindowId() != pjsua2.INVALID_ID) {
            mVideoWindow = new VideoWindow(
                    mediaInfo.getVideoIncomingWindowId());
        }
        // The surface is reattached through the queued setVideoSurface with refresh on, so the
        // same surface is applied again to the new window.
        if (windowClosedToReOpen) {
            if (mVideoSurface != null && mVideoWindow != null) {
                Logger.d(TAG, "handleVideoMedia setVideoSurface");
                setVideoSurface(mVideoSurface, true);
            }
        }

        if (previewClosedToReOpen && mPreviewSurface != null) {
            Logger.d(TAG, "handleVideoMedia setPreviewSurface");
            setPreviewSurface(mPreviewSurface, true);
        }
    }

    /**
     * Deletes the incoming window, but only stops the preview and keeps its object;
     * handleVideoMedia deletes it if video becomes active again.
     */
    private void stopVideoFeeds() {
        if (mVideoWindow != null) {
            mVideoWindow.delete();
            mVideoWindow = null;
        }
        try {
            if (mVideoPreview != null) {
                mVideoPreview.stop();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Unable to stop preview video feed", e);
        }
    }

    /**
     * Applies the configured receive and transmit levels, then connects the call audio to the
     * speaker and, unless muted, the microphone to the call. The exception is an unplayed media
     * file that is enabled for an outgoing call that is connecting or confirmed and exists on
     * disk: the file is streamed into the call first.
     */
    private void handleAudioMedia(final Media media) {
        audioMedia = AudioMedia.typecastFromMedia(media);
        try {
            audDevManager = mSipCore.getAudDevManager();
            if (audioMedia != null) {
                try {
                    audioMedia.adjustRxLevel(SipConfigSetting.with().getAudioParams().getRxLevel());
                    audioMedia.adjustTxLevel(SipConfigSetting.with().getAudioParams().getTxLevel());
                } catch (Exception e) {
                    Logger.e(TAG, "Error while adjusting levels", e);
                }
                String mediaPath = ((SipManager) mSipCore).getMediaPath();
                if (!isPlayed && isPlayMedia()
                        && getInfo().getRole() == pjsip_role_e.PJSIP_ROLE_UAC
                        && !TextUtils.isEmpty(mediaPath)
                        && new File(mediaPath).exists()
                        && (getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING
                        || getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)) {
                    // While the file plays, the speaker and microphone are disconnected from the
                    // call, so only the file is heard by the far end.
                    audioMedia.stopTransmit(audDevManager.getPlaybackDevMedia());
                    if (!isLocalMute()) {
                        audDevManager.getCaptureDevMedia().stopTransmit(audioMedia);
                    }
                    if (mAudioMediaPlayer == null) {
                        Logger.d(TAG, "create Player");
                        mAudioMediaPlayer = new RXAudioMediaPlayer();
                        mAudioMediaPlayer.createPlayer(mediaPath, 1);
                        mAudioMediaPlayer.setAudioPlayerEndListener(new RXAudioMediaPlayer.AudioPlayerEndListener() {
                            @Override
                            public boolean onPlayerEnd() {
                                Logger.d(TAG, "onPlayerEnd");
                                try {
                                    // Marks the file as played so later media updates take the
                                    // normal path, then frees the player.
                                    isPlayed = true;
                                    mAudioMediaPlayer.stopTransmit(audioMedia);
                                    mAudioMediaPlayer.delete();
                                    mAudioMediaPlayer = null;
                                    // Speaker and microphone are reconnected through a job delayed
                                    // by 50 ms on the core's queue; the microphone stays off if
                                    // the call is muted by then.
                                    mSipCore.enqueueDelayedJob(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.d(TAG, "PlaybackDevMedia startTransmit");
                                            try {
                                                audioMedia.startTransmit(audDevManager.getPlaybackDevMedia());
                                                if (!isLocalMute()) {
                                                    Logger.d(TAG, "CaptureDevMedia startTransmit");
                                                    audDevManager.getCaptureDevMedia().startTransmit(audioMedia);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, 50);
                                } catch (Exception e) {
                                    Logger.e(TAG, "Error while connecting audio media to sound device when mediaPlayer end", e);
                                }
                                return true;
                            }
                        });
                    }
                    // Rewinds on every entry, so a repeated media update with the player still
                    // alive restarts the file from the beginning.
                    mAudioMediaPlayer.setPos(0);
                    mAudioMediaPlayer.startTransmit(audioMedia);
                    Logger.d(TAG, "startTransmit");
                } else {
                    // Normal path: remote audio goes to the playback device, and the capture
                    // device feeds the call unless it is muted.
                    audioMedia.startTransmit(audDevManager.getPlaybackDevMedia());
                    if (!isLocalMute()) {
                        audDevManager.getCaptureDevMedia().startTransmit(audioMedia);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error while connecting audio media to sound device", e);
        }
    }

    @Override
    public void onCallTxOffer(OnCallTxOfferParam prm) {
    }

    @Override
    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
        super.onCallTransferRequest(prm);
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
        super.onCallTransferStatus(prm);
    }

    @Override
    public void onCallReplaced(OnCallReplacedParam prm) {
        super.onCallReplaced(prm);
    }

    @Override
    public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {
        super.onCallReplaceRequest(prm);
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm) {
        mSipCore.getListenerDispatcher().processDtmfDigit(prm.getDigit());
    }

    @Override
    public void transferTo(final String dest) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                String destinationUri = "<sip:" + dest + "@" + account.getSipAccountBuilder().getHost() + ">";
                CallOpParam callOpParam = new CallOpParam();
                try {
                    xfer(destinationUri, callOpParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void transferTo(final SipCall destinationCall) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                SipCallImpl destinationCallImpl = (SipCallImpl) destinationCall;
                if (destinationCallImpl != null) {
                    CallOpParam callOpParam = new CallOpParam();
                    try {
                        xferReplaces(destinationCallImpl, callOpParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void sendMessage(String destUri, String body, String mimeType) {
        if (!destUri.startsWith("sip:")) {
            destUri = "sip:" + destUri + "@" + account.getSipAccountBuilder().getHost();
        }
        BuddyConfig buddyCfg = new BuddyConfig();
        buddyCfg.setUri(destUri);
        buddyCfg.setSubscribe(false);
        Buddy buddy = new Buddy();
        SendInstantMessageParam prm = new SendInstantMessageParam();
        if (mimeType != null) {
            prm.setContentType(mimeType);
        }
        prm.setContent(body);
        try {
            buddy.create(account, buddyCfg);
            buddy.sendInstantMessage(prm);
        } finally {
            buddy.delete();
        }
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        Logger.i(TAG, "onCallTsxState");
        TsxStateEvent tsx = prm.getE().getBody().getTsxState();

        if (pjsip_event_id_e.PJSIP_EVENT_RX_MSG.swigValue() == tsx.getType().swigValue()) {
            String remoteMessage = tsx.getSrc().getRdata().getWholeMsg();
            if (!TextUtils.isEmpty(remoteMessage) && remoteMessage.startsWith(SIP_METHOD_INFO)) {
                mListenerDispatcher.processCallInfoMessage(remoteMessage);
            } else {
                Logger.d(TAG, "sip message is null or not info message");
            }
        }
    }
}
