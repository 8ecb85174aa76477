/*
 * Binds one configured SIP account to the pjsua2 Account callbacks. create() builds the native
 * account from the SipAccountBuilder's config. The stack then calls onRegState, onIncomingCall and
 * the instant-message hooks, which forward events to the ISipCore listener dispatcher. Outgoing
 * calls and messages are handed to mSipCore.enqueueJob, so their work runs as a queued job rather
 * than inside the caller. Calls sit in a copy-on-write list whose newest entry counts as current,
 * buddies sit in a map keyed by URI, and a single CallLog field is replaced for each new call.
 */
package com.valletra.sdk.pjsua2;

import android.text.TextUtils;

import com.valletra.sdk.listener.SendMsgStatusListener;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class SipAccountImpl extends Account implements SipAccount {
    protected SipAccountBuilder mSipBuilder;
    private static final String TAG = "SipAccountImpl";
    /**
     * Copy-on-write, so a caller iterating the list returned by getAllCalls keeps a stable
     * snapshot while calls are added or removed.
     */
    private CopyOnWriteArrayList<SipCall> activeCalls = new CopyOnWriteArrayList<>();
    protected ISipCore mSipCore;
    /**
     * Keyed by buddy URI. addBuddy returns the stored entry rather than creating a second buddy
     * for the same URI.
     */
    public HashMap<String, CustomBuddy> buddyMap = new HashMap<>();

    /**
     * Starts at DEFAULT_REGISTER (-1), which matches neither outcome, so the first registration
     * report always reaches listeners, whether it is a success or a failure.
     */
    protected int registerResult = DEFAULT_REGISTER;

    public SipAccountImpl(ISipCore mSipCore, SipAccountBuilder mSipBuilder) {
        this.mSipCore = mSipCore;
        this.mSipBuilder = mSipBuilder;
    }

    protected static final int REGISTER_SUCCESS = 0;
    protected static final int REGISTER_FAILURE = 1;
    protected static final int DEFAULT_REGISTER = -1;


    /**
     * Throws NullPointerException for a null config or an empty URI. For a URI already in the map,
     * it returns the stored buddy. If native create throws, the half-built buddy is deleted and
     * null is returned without touching the map. A failed presence subscription is swallowed, so
     * the buddy stays in the map without a subscription.
     */
    public CustomBuddy addBuddy(BuddyConfig config) {
        Objects.requireNonNull(config, "when addBuddy BuddyConfig can not be null");
        if (TextUtils.isEmpty(config.getUri())) {
            throw new NullPointerException("when addBuddy BuddyConfig's uri not be null");
        }
        if (buddyMap.get(config.getUri()) != null) {
            Logger.d(TAG, "this sip number " + config.getUri() + " has already add !");
            return buddyMap.get(config.getUri());
        }
        CustomBuddy customBuddy = new CustomBuddy(config);
        try {
            customBuddy.create(this, config);
        } catch (Exception e) {
            customBuddy.delete();
            customBuddy = null;
        }
        if (customBuddy != null) {
            buddyMap.put(config.getUri(), customBuddy);
            if (config.getSubscribe()) {
                try {
                    customBuddy.subscribePresence(true);
                } catch (Exception ignored) {
                }
            }
        }
        return customBuddy;
    }

    @Override
    public void create() {
        // Each call builds a fresh AccountConfig, so builder changes made before create() take
        // effect.
        create(mSipBuilder.build());
    }

    public void deleteBuddy(CustomBuddy buddy) {
        // Removes the entry by the buddy's own config URI before the native object is deleted.
        buddyMap.remove(buddy.cfg.getUri());
        buddy.delete();
    }

    /**
     * Does nothing when the URI has no buddy.
     */
    public void deleteBuddy(String uri) {
        CustomBuddy buddy = buddyMap.get(uri);
        buddyMap.remove(uri);
        if (buddy != null) {
            buddy.delete();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SipAccountImpl that = (SipAccountImpl) o;
        return mSipBuilder.equals(that.mSipBuilder);
    }

    @Override
    public int hashCode() {
        // Uses the id URI and port, both of which the builder's equals compares, so equal accounts
        // produce equal hashes.
        return Objects.hash(mSipBuilder.getIdUri(), mSipBuilder.getPort());
    }

    @Override
    public List<SipCall> getAllCalls() {
        return activeCalls;
    }

    @Override
    public SipCall getCurrentCall() {
        // Returns the last call added, or null when the list is empty.
        SipCall currentCall = null;
        if (!activeCalls.isEmpty()) {
            currentCall = activeCalls.get(activeCalls.size() - 1);
        }
        return currentCall;
    }

    @Override
    public SipAccountBuilder getSipAccountBuilder() {
        return mSipBuilder;
    }

    @Override
    public ISipCore getSipCore() {
        return mSipCore;
    }

    @Override
    public void logout() {
        // Clears the core's account reference, then drops the message-status and registration
        // listeners, then deletes the native account. The cast means mSipCore must be a
        // SipManager, or this throws ClassCastException.
        Logger.d(TAG, "logout " + mSipBuilder.getIdUri());
        ((SipManager) mSipCore).resetSipAccount();
        mSipCore.getListenerDispatcher().clearMsgStatusListener();
        mSipCore.getListenerDispatcher().clearRegListener();
        delete();
    }

    /**
     * isIncoming and mCallLog are account-wide, so each new incoming or outgoing call overwrites
     * the previous call's values.
     */
    public boolean isIncoming;
    /*通话开始时间*/
    public long callStart;
    public CallLog mCallLog;

    private void setCallLog(String name, String number) {
        mCallLog.setName(name);
        mCallLog.setDate(System.currentTimeMillis());
        // Local accounts are logged under the device IP, and all others under the SIP username.
        mCallLog.setAccountId(mSipBuilder instanceof LocalAccountBuilder ? ((LocalAccountBuilder) mSipBuilder).getDeviceIp() : mSipBuilder.getUsername());
        mCallLog.setNumber(number);
    }

    @Override
    public void makeCall(final String displayName, final String numberToDial, final boolean isVideo, boolean isPlayMedia) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {

                // Single-call mode: a first call already in DISCONNECTED state is cleared and
                // dialing continues. Any other existing call makes the job return without dialing
                // and without notifying anyone.
                if (SipConfigSetting.with().getUaConfig().getMaxCalls() == 1) {
                    if (!activeCalls.isEmpty()) {
                        SipCall tempCall = activeCalls.get(0);
                        if (tempCall.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue()) {
                            activeCalls.clear();
                            Logger.d(TAG, "当前是单路通话，已经存在已关闭的call,remove 缓存后继续call");
                        } else if (tempCall != null) {
                            Logger.d(TAG, "当前是单路通话，已经存在已激活的call,不要再重复call，call state = " + tempCall.getCallState());
                            return;
                        }
                    }
                }
                SipAccountImpl.this.isIncoming = false;
                SipAccountImpl.this.mCallLog = new CallLog();
                SipCallImpl call = new SipCallImpl(mSipCore, SipAccountImpl.this);
                call.setCalleeName(displayName);
                call.setInComing(false);
                call.setSipNum(numberToDial);
                call.setPlayMedia(isPlayMedia);
                try {
                    // The call joins activeCalls before dialing. If makeCall throws, listeners get
                    // DISCONNECTED with code -1 and the exception message.
                    activeCalls.add(call);
                    call.makeCall(numberToDial, isVideo);
                    // Runs only when makeCall returns normally, so after a failed dial the fresh
                    // CallLog stays unfilled.
                    setCallLog(displayName, numberToDial);
                } catch (Exception e) {
                    mSipCore.getListenerDispatcher().processStateChanged(call, SipCall.State.DISCONNECTED, -1, e.getMessage());
                    Logger.e(TAG, "makeCall exception:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void makeCall(String numberToDial, boolean isVideo) {
        // Uses the number as the display name and turns media playback off.
        makeCall(numberToDial, numberToDial, isVideo, false);
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        isIncoming = true;
        mCallLog = new CallLog();
        SipCallImpl call = new SipCallImpl(mSipCore, this, prm.getCallId());
        try {
            CallInfo ci = call.getInfo();
            // Marked as video only when the remote side made the offer with at least one video
            // stream.
            call.setVideoCall(ci.getRemOfferer() && ci.getRemVideoCount() > 0);
            call.setInComing(true);
            call.setCallId(prm.getCallId());
            CallerInfo cInfo = new CallerInfo(ci);
            String calleeName = TextUtils.isEmpty(cInfo.getDisplayName()) ? cInfo.getRemoteUri() : cInfo.getDisplayName();
            call.setCalleeName(calleeName);
            String calleeUri = cInfo.getRemoteUri();
            call.setCalleeUri(calleeUri);
            // Keeps the user part of the remote URI, so sip:200@h becomes 200.
            call.setSipNum(calleeUri.replace("sip:", "").split("@")[0]);

            activeCalls.add(call);
            CallOpParam param = new CallOpParam();
            pjsip_status_code ringStatus;
            /**
             * 是否端对端的预览
             */
            if (SipConfigSetting.with().getVideoParams().isPreviewVideo()) {
                ringStatus = pjsip_status_code.PJSIP_SC_PROGRESS;
                call.mIsVideoPreview = true;
            } else {
                ringStatus = pjsip_status_code.PJSIP_SC_RINGING;
            }
            param.setStatusCode(ringStatus);
            call.answer(param);
            Logger.d(TAG, "Sending 180 ringing");
            if (prm.getRdata() != null) {
                call.setRdataMessage(prm.getRdata().getWholeMsg());
            }
            // The ringtone plays unless a ring filter listener exists and returns true for this
            // call.
            if (mSipCore.getRingFilterListener() == null || !mSipCore.getRingFilterListener().inComingCallRingFilter(call)) {//支持铃声过滤
                mSipCore.startRingtone(call.getId());
            }
            mSipCore.getListenerDispatcher().processIncomingCall(call);
            setCallLog(call.getCalleeName(), Utils.parseRemoteUri(call.getCalleeUri()));
        } catch (Exception e) {
            Logger.e(TAG, "Error while getting caller info", e);
        }

    }


    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        Logger.d(TAG, "onInstantMessage " + prm.getMsgBody());
        String remoteContact = Utils.parseSipContact(prm.getFromUri());
        // For local accounts the account port is appended to the sender contact, so contact c
        // becomes c:5060 with the default port.
        if (SipAccountImpl.this instanceof LocalSipAccountImpl) {
            remoteContact += ":" + mSipBuilder.getPort();
        }
        mSipCore.getListenerDispatcher().processInstantMessage(remoteContact, prm.getToUri(), prm.getMsgBody());
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        Logger.d(TAG, "onInstantMessageStatus " + prm.getMsgBody());
        // Forwards the numeric SIP code together with the message body, which the dispatcher uses
        // to find the sender's status listener.
        mSipCore.getListenerDispatcher().processMessageState(prm.getCode().swigValue(), prm.getReason(), prm.getToUri(), prm.getMsgBody());
    }


    @Override
    public void onRegState(OnRegStateParam prm) {
        // Success requires status 0, code 200 and a positive expiration. An expiration of 0 counts
        // as failure. Listeners hear only transitions: the sequence success, success, failure
        // notifies twice.
        if (prm.getStatus() == 0 && prm.getCode().swigValue() == pjsip_status_code.PJSIP_SC_OK.swigValue()
                && prm.getExpiration() > 0) {
            if (registerResult != REGISTER_SUCCESS) {
                mSipCore.getListenerDispatcher().processRegistrationState(mSipBuilder.getUsername(), prm.getCode().swigValue(), prm.getReason(), true);
            }
            registerResult = REGISTER_SUCCESS;
        } else {
            if (registerResult != REGISTER_FAILURE) {
                mSipCore.getListenerDispatcher().processRegistrationState(mSipBuilder.getUsername(), prm.getCode().swigValue(), prm.getReason(), false);
            }
            registerResult = REGISTER_FAILURE;
        }
    }

    protected void removeCall(SipCall call) {
        activeCalls.remove(call);
    }

    @Override
    public void sendMessage(String destinationNumber, String messageContent, SendMsgStatusListener statusListener) {
        sendMessage(destinationNumber, messageContent, null, statusListener);
    }

    @Override
    public void sendMessage(final String numberToDial, final String message, final String contentType, final SendMsgStatusListener sendMsgStatusListener) {
        mSipCore.enqueueJob(new Runnable() {
            @Override
            public void run() {
                // The status listener is registered under the message text before sending, so the
                // later status callback can be matched to it.
                mSipCore.getListenerDispatcher().addMsgStatusListener(message, sendMsgStatusListener);
                try {
                    // A bare number becomes sip:number@host, for example 300 becomes sip:300@h. A
                    // value already starting with sip: is used unchanged.
                    String uri = numberToDial.startsWith("sip:") ? numberToDial : "sip:" + numberToDial + "@" + getSipAccountBuilder().getHost();
                    BuddyConfig buddyConfig = new BuddyConfig();
                    buddyConfig.setUri(uri);
                    buddyConfig.setSubscribe(false);
                    // A temporary, non-subscribing Buddy exists only to send this message. The
                    // finally block deletes it even if create or send throws.
                    Buddy buddy = new Buddy();
                    SendInstantMessageParam prm = new SendInstantMessageParam();
                    if (contentType != null) {
                        prm.setContentType(contentType);
                    }
                    prm.setContent(message);
                    try {
                        buddy.create(SipAccountImpl.this, buddyConfig);
                        buddy.sendInstantMessage(prm);
                    } finally {
                        buddy.delete();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "send message exception " + e.getMessage());
                    // On failure the listener gets onFailed with code -1, and its message key is
                    // removed from the dispatcher.
                    if (sendMsgStatusListener != null) {
                        sendMsgStatusListener.onFailed(numberToDial, message, new Message(e.getMessage(), -1));
                        mSipCore.getListenerDispatcher().removeMsgStatusKey(message);
                    }

                }
            }
        });
    }

    /**
     * 向服务器注册，或退出当前服务器
     *
     * @param isReg true 向服务器注册，false退出服务器
     */
    public void setRegister(boolean isReg) {
        Logger.d(TAG, "setRegister " + isReg);
        try {
            // setRegistration is called only while the SWIG native pointer is non-zero. pjsua2
            // exceptions are logged, not rethrown.
            long ptr = getCPtr(this);
            if (ptr != 0) {
                setRegistration(isReg);
            }
        } catch (Exception e) {
            Logger.d(TAG, "setRegister exception " + e.getMessage());
        }
    }
}
