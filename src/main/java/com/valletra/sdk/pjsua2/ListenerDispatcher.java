/*
 * Fans out SIP stack events to application listeners and posts every callback to the main looper,
 * so listeners run on the UI thread after the process method has returned. Listeners are
 * registered and removed through the add and remove methods. Most process methods take a snapshot
 * of the matching list through getListeners and post one runnable per listener. Message send
 * status works differently: listeners queue per message uid, and each status event consumes one of
 * them. Every registry is created lazily on first add, so each reader checks it for null.
 */
package com.valletra.sdk.pjsua2;

import android.os.Handler;
import android.os.Looper;

import com.valletra.sdk.listener.CallInfoMessageListener;
import com.valletra.sdk.listener.CallListener;
import com.valletra.sdk.listener.ReceiveDTMFListener;
import com.valletra.sdk.listener.ReceiveMsgListener;
import com.valletra.sdk.listener.RegistrationListener;
import com.valletra.sdk.listener.SendMsgStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.pjsip_status_code;

public class ListenerDispatcher {

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread in the order it was
     * posted, whichever thread reported the event.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Each list stays null until its first add; after a clear it is empty but still allocated.
     */
    private ArrayList<RegistrationListener> mRegListeners;
    private ArrayList<ReceiveDTMFListener> mReceiveDTMFListeners;
    /**
     * Maps a message uid to a queue of status listeners; processMessageState serves the queue head
     * first and drops the key once the queue is empty.
     */
    private HashMap<String, List<SendMsgStatusListener>> mMsgStatusListeners;
    private ArrayList<ReceiveMsgListener> mReceiveMsgListeners;
    private ArrayList<CallListener> mCallListeners;
    private ArrayList<CallInfoMessageListener> mCallInfoMessageListener;


    /**
     * 根据类型获取监听器列表
     */
    private <T> List getListeners(Class<T> clazz) {
        // Returns a shallow copy, so the caller can iterate while listeners are added or removed.
        // Null means there is nothing to notify: the list is unset, the list is empty, or the
        // class is not listed below (SendMsgStatusListener, for example).
        if (clazz == null)
            return null;
        // The class is matched by name rather than by identity, with one branch per listener kind.
        String name = clazz.getName();
        if (name.equals(RegistrationListener.class.getName())) {
            if (mRegListeners == null || mRegListeners.isEmpty())
                return null;
            return (List) mRegListeners.clone();
        } else if (name.equals(ReceiveDTMFListener.class.getName())) {
            if (mReceiveDTMFListeners == null || mReceiveDTMFListeners.isEmpty())
                return null;
            return (List) mReceiveDTMFListeners.clone();
        } else if (name.equals(ReceiveMsgListener.class.getName())) {
            if (mReceiveMsgListeners == null || mReceiveMsgListeners.isEmpty())
                return null;
            return (List) mReceiveMsgListeners.clone();
        } else if (name.equals(CallListener.class.getName())) {
            if (mCallListeners == null || mCallListeners.isEmpty())
                return null;
            return (List) mCallListeners.clone();
        }else if (name.equals(CallInfoMessageListener.class.getName())) {
            if (mCallInfoMessageListener == null || mCallInfoMessageListener.isEmpty())
                return null;
            return (List) mCallInfoMessageListener.clone();
        }
        return null;
    }

    /**
     * Registration is lazy and idempotent: the list is created on first use, and a listener
     * already present (by equals) is not added again. The other add methods follow the same rule.
     */
    public void addCallInfoMessageListener(CallInfoMessageListener listener) {
        if (mCallInfoMessageListener == null)
            mCallInfoMessageListener = new ArrayList<CallInfoMessageListener>();
        if (!mCallInfoMessageListener.contains(listener))
            mCallInfoMessageListener.add(listener);
    }

    public void addCallListener(CallListener listener) {
        if (mCallListeners == null)
            mCallListeners = new ArrayList<CallListener>();
        if (!mCallListeners.contains(listener))
            mCallListeners.add(listener);
    }

    public void addDTMFReceiveListener(ReceiveDTMFListener listener) {
        if (mReceiveDTMFListeners == null)
            mReceiveDTMFListeners = new ArrayList<ReceiveDTMFListener>();
        if (!mReceiveDTMFListeners.contains(listener))
            mReceiveDTMFListeners.add(listener);
    }

    /**
     * Listeners for one uid queue in insertion order. The same listener is kept only once per uid,
     * but it may wait under several uids.
     */
    public void addMsgStatusListener(String uid, SendMsgStatusListener listener) {
        if (mMsgStatusListeners == null)
            mMsgStatusListeners = new HashMap<String, List<SendMsgStatusListener>>();
        List<SendMsgStatusListener> listeners;
        if (mMsgStatusListeners.containsKey(uid))
            listeners = mMsgStatusListeners.get(uid);
        else
            listeners = new ArrayList<>();
        if (!listeners.contains(listener))
            listeners.add(listener);
        // The put is needed for a new uid; for an existing uid it stores the same list again.
        mMsgStatusListeners.put(uid, listeners);
    }

    public void addReceiveMsgListener(ReceiveMsgListener listener) {
        if (mReceiveMsgListeners == null)
            mReceiveMsgListeners = new ArrayList<ReceiveMsgListener>();
        if (!mReceiveMsgListeners.contains(listener))
            mReceiveMsgListeners.add(listener);
    }

    public void addRegistrationListener(RegistrationListener listener) {
        if (mRegListeners == null)
            mRegListeners = new ArrayList<RegistrationListener>();
        if (!mRegListeners.contains(listener))
            mRegListeners.add(listener);
    }

    /**
     * 清除所有监听
     */
    public void clearAllListener() {
        // Empties every registry, including pending message-status queues. The lists stay
        // allocated, and getListeners treats them as empty, so later events are dropped until new
        // listeners are added.
        if (mRegListeners != null)
            mRegListeners.clear();
        if (mReceiveMsgListeners != null)
            mReceiveMsgListeners.clear();
        if (mMsgStatusListeners != null)
            mMsgStatusListeners.clear();
        if (mReceiveDTMFListeners != null)
            mReceiveDTMFListeners.clear();
        if (mCallListeners != null)
            mCallListeners.clear();
        if(mCallInfoMessageListener!=null)
            mCallInfoMessageListener.clear();
    }

    /**
     * Discards every pending send-status listener, so status events still in flight for those uids
     * reach no one.
     */
    public void clearMsgStatusListener() {
        if (mMsgStatusListeners != null)
            mMsgStatusListeners.clear();
    }

    public void clearRegListener() {
        if (mRegListeners != null)
            mRegListeners.clear();
    }

    /**
     * Posts one runnable per listener from the snapshot, so a listener removed after this call
     * still receives this message. The other per-listener process methods behave the same way.
     */
    public void processCallInfoMessage(final String message) {
        List listeners = getListeners(CallInfoMessageListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (final CallInfoMessageListener listener : (List<CallInfoMessageListener>) listeners) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCallInfoMessage(message);
                    }
                });
            }
        }
    }

    /**
     * Delivers the digit string unchanged to each DTMF listener on the UI thread.
     */
    public void processDtmfDigit(final String digit) {
        List listeners = getListeners(ReceiveDTMFListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (final ReceiveDTMFListener listener : (List<ReceiveDTMFListener>) listeners) {
                try {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceiveDTMF(digit);
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Incoming and outgoing calls go to the same CallListener registry and differ only in the
     * callback invoked.
     */
    public void processIncomingCall(final SipCall sipCall) {
        List listeners = getListeners(CallListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (final CallListener listener : (List<CallListener>) listeners) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIncomingCall(sipCall);
                    }
                });
            }
        }
    }

    public void processInstantMessage(final String subject, final String toUri, final String message) {
        List listeners = getListeners(ReceiveMsgListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (final ReceiveMsgListener listener : (List<ReceiveMsgListener>) listeners) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toUri argument is not passed on; listeners receive only the subject
                        // and message.
                        listener.onReceiveMessage(subject, message);
                    }
                });
            }
        }
    }

    /**
     * Completes one send attempt for uid: only the oldest listener queued under it is told, and
     * then it is dequeued. Example: two sends are queued under "m1" and two status events arrive.
     * The first event goes to the first listener and the second to the second, and then the uid
     * key is removed.
     */
    public void processMessageState(final int code, final String reason, final String sipContact, final String uid) {
        if (mMsgStatusListeners != null && mMsgStatusListeners.size() > 0) {
            // The target address handed to the listener, derived from the SIP contact of the
            // status event.
            final String toStr = Utils.parseSipContact(sipContact);
            List<SendMsgStatusListener> listeners = mMsgStatusListeners.get(uid);
            if (listeners != null && listeners.size() > 0) {
                final SendMsgStatusListener listener = listeners.get(0);
                if (listener == null)
                    return;
                // Both 200 OK and 202 Accepted count as delivered. Any other code, including
                // provisional ones, is reported as a failure, with the reason and code wrapped in
                // a Message.
                if (code == pjsip_status_code.PJSIP_SC_OK.swigValue() || code == pjsip_status_code.PJSIP_SC_ACCEPTED.swigValue()) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccessful(toStr, uid);
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(toStr, uid, new Message(reason, code));
                        }
                    });
                }
                // Dequeues right away, not inside the runnable, so the next status for this uid
                // goes to the next listener even before the UI thread has run this callback.
                listeners.remove(0);
                // Dropping the empty queue keeps spent uids out of the map; a later
                // addMsgStatusListener creates the queue again.
                if (listeners.size() == 0)
                    mMsgStatusListeners.remove(uid);

            }
        }
    }

    public void processOutgoingCall(final SipCall sipCall) {
        List listeners = getListeners(CallListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (final CallListener listener : (List<CallListener>) listeners) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOutgoingCall(sipCall);
                    }
                });
            }
        }
    }

    /**
     * Only active decides the outcome: true reports onSuccessful with the subject alone, and false
     * reports onFailed with the reason and code.
     */
    public void processRegistrationState(final String subject, final int registrationStateCode,
                                  final String registrationStateReason, final boolean active) {
        List listeners = getListeners(RegistrationListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (final RegistrationListener listener : (List<RegistrationListener>) listeners) {
                // Null entries in the snapshot are skipped.
                if (listener != null) {
                    if (active)
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccessful(subject);
                            }
                        });
                    else
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(subject, new Message(registrationStateReason,
                                        registrationStateCode));
                            }
                        });
                }
            }
        }
    }

    /**
     * Unlike the other call events, a single runnable notifies every listener, so all of them see
     * the same decoded code and reason.
     */
    public void processStateChanged(final SipCall call, int state, int stateCode, String reason) {
        final List listeners = getListeners(CallListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    int statusCode = stateCode;
                    String statusReason = reason;
                    // A code of -1 means reason carries a JSON object whose optional "code" and
                    // "msg" fields replace the code and reason; the parsing runs on the UI thread.
                    // Example: -1 with {"code":486,"msg":"Busy Here"} gives listeners 486 and
                    // "Busy Here". With only "msg" present, the code stays -1.
                    if (stateCode == -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(reason);
                            if (jsonObject.has("code"))
                                statusCode = jsonObject.optInt("code");
                            if (jsonObject.has("msg"))
                                statusReason = jsonObject.optString("msg");
                        } catch (JSONException e) {
                            // Unparsable JSON leaves -1 and the raw reason text unchanged.
                            e.printStackTrace();
                        }
                    }
                    for (final CallListener listener : (List<CallListener>) listeners) {
                        listener.onStateChanged(call, state, statusCode, statusReason);
                    }
                }
            });
        }
    }

    /**
     * Removal matches by equals and drops the first match; removing a listener that was never
     * added does nothing. The other remove methods behave the same way.
     */
    public void removeCallInfoMessageListener(CallInfoMessageListener listener) {
        if (mCallInfoMessageListener != null && mCallInfoMessageListener.contains(listener))
            mCallInfoMessageListener.remove(listener);
    }

    public void removeCallListener(CallListener listener) {
        if (mCallListeners != null && mCallListeners.contains(listener)) {
            mCallListeners.remove(listener);
        }
    }

    public void removeDTMFReceiveListener(ReceiveDTMFListener listener) {
        if (mReceiveDTMFListeners != null && mReceiveDTMFListeners.contains(listener)) {
            mReceiveDTMFListeners.remove(listener);
        }
    }

    /**
     * Drops all status listeners still queued for uid at once, unlike processMessageState, which
     * dequeues one per event.
     */
    public void removeMsgStatusKey(String uid) {
        if (mMsgStatusListeners != null)
            mMsgStatusListeners.remove(uid);
    }

    public void removeReceiveMsgListener(ReceiveMsgListener listener) {
        if (mReceiveMsgListeners != null && mReceiveMsgListeners.contains(listener)) {
            mReceiveMsgListeners.remove(listener);
        }
    }

    public void removeRegistrationListener(RegistrationListener listener) {
        if (mRegListeners != null && mRegListeners.contains(listener)) {
            mRegListeners.remove(listener);
        }
    }
}
