/*
 * Runs the SDK's SIP core end to end against the pjsua2 Endpoint and the FarEnd peer, covering
 * registration, calls in and out with their log rows, messages, DTMF and INFO, mute and hold,
 * preview, restart after a failed start, and VideoParams parcelling. Listener callbacks append to
 * the shared events and states lists, and await polls those lists while pumping the main looper.
 * startStack builds a fresh core before each test, and destroy waits until the library is back at
 * NULL.
 */
package com.valletra.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Parcel;
import android.view.Surface;

import com.valletra.sdk.listener.RegistrationListener;
import com.valletra.sdk.listener.SendMsgStatusListener;
import com.valletra.sdk.listener.SimpleCallListener;
import com.valletra.sdk.manager.CallLogManager;
import com.valletra.sdk.pjsua2.CallLog;
import com.valletra.sdk.pjsua2.ISipCore;
import com.valletra.sdk.pjsua2.LocalAccountBuilder;
import com.valletra.sdk.pjsua2.Message;
import com.valletra.sdk.pjsua2.SipAccountBuilder;
import com.valletra.sdk.pjsua2.SipCall;
import com.valletra.sdk.pjsua2.SipConfigSetting;
import com.valletra.sdk.pjsua2.VideoParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.FarEnd;
import org.pjsip.pjsua2.pjsua_state;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The SDK's SIP jobs as the app calls them, against the pjsua2 stand-in and its far end. */
@RunWith(RobolectricTestRunner.class)
public class SipJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, because SIP callbacks add to them from other threads while await reads
     * them on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private ISipCore core;
    /**
     * Set by onIncomingCall or onOutgoingCall and read by the tests once await sees it non-null.
     */
    private SipCall call;

    /**
     * Polls for up to 30 s, idling the main looper each round so work posted there runs; the 10 ms
     * sleep gives other threads time, and a timeout fails the test instead of hanging it.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes an AssertionError so await needs no throws clause and works
                // inside lambdas.
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void startStack() {
        // The default manager is cleared first so that init builds a new core for this test.
        SipStackHandler.clearDefaultSipManager();
        core = SipStackHandler.init(app);
        // The init listener is set before start so the result is not missed.
        core.setInitStackListener(ok -> events.add("stack " + ok));
        core.addCallListener(new SimpleCallListener() {
            @Override public void onIncomingCall(SipCall c) { call = c; }
            @Override public void onOutgoingCall(SipCall c) { call = c; }
            @Override public void onStateChanged(SipCall c, int state, int code, String reason) { states.add(state); events.add("state " + state + " " + code); }
        });
        SipStackHandler.getDefault().start();
        // Start reports through the init listener; the test waits for "stack true".
        await(() -> events.contains("stack true"));
    }

    @After
    public void destroy() {
        // Destruction completes asynchronously, so the wait for PJSUA_STATE_NULL keeps the next
        // startStack from meeting a running library.
        core.destroy();
        await(() -> core.libGetState() == pjsua_state.PJSUA_STATE_NULL);
    }

    /**
     * Each test logs in its own user, so lastLog only sees rows for that account.
     */
    private void login(String user) {
        core.login(new SipAccountBuilder().setUsername(user).setPassword("secret").setHost("sip.test"), new RegistrationListener() {
            @Override public void onSuccessful(String accountId) { events.add("registered " + accountId); }
            @Override public void onFailed(String accountId, Message msg) { events.add("failed " + accountId + " " + msg.getCode() + " " + msg.getMsg()); }
        });
    }

    /**
     * Waits for the first row to appear, then reads the list again and takes index 0, the newest.
     */
    private CallLog lastLog(String user) {
        await(() -> !CallLogManager.getCallLog(user, null, app).isEmpty());
        return CallLogManager.getCallLog(user, null, app).get(0);
    }

    @Test
    public void stackStartsAndRegisters() {
        assertEquals(pjsua_state.PJSUA_STATE_RUNNING, core.libGetState());
        login("1001");
        await(() -> events.contains("registered 1001"));
    }

    @Test
    public void registrationFailureReachesOnFailed() {
        // Armed before login so the REGISTER is answered 403 and onFailed receives that code and
        // reason.
        FarEnd.replyToRegister(403, "Forbidden");
        login("1002");
        await(() -> events.contains("failed 1002 403 Forbidden"));
    }

    @Test
    public void outgoingCallRunsToDisconnectedAndIsLoggedAsOutgoing() {
        login("1003");
        await(() -> events.contains("registered 1003"));
        core.makeCall("Door", "8001", false);
        // The call object comes from onOutgoingCall and the state from onStateChanged, so both are
        // awaited.
        await(() -> call != null && states.contains(SipCall.State.CONFIRMED));
        assertEquals("8001@sip.test", call.getCalleeUri());
        call.hangUp();
        await(() -> states.contains(SipCall.State.DISCONNECTED));
        // The whole list shows every state callback in order, with none repeated or skipped.
        assertEquals("[1, 3, 4, 5, 6]", states.toString());
        CallLog log = lastLog("1003");
        assertEquals(2, log.getType());
        assertEquals("8001", log.getNumber());
        assertEquals("Door", log.getName());
    }

    @Test
    public void incomingCallAnsweredIsLoggedAsIncoming() {
        login("1004");
        await(() -> events.contains("registered 1004"));
        // FarEnd.call returns the far side's id, which is later used to hang up.
        int id = FarEnd.call("\"Door\" <sip:8001@sip.test>", false);
        await(() -> call != null);
        assertTrue(call.isIncoming());
        // Display name and number are both taken from the quoted From value.
        assertEquals("Door", call.getCalleeName());
        assertEquals("8001", call.getSipNum());
        call.answer();
        await(() -> states.contains(SipCall.State.CONFIRMED));
        FarEnd.hangUp(id);
        await(() -> states.contains(SipCall.State.DISCONNECTED));
        CallLog log = lastLog("1004");
        assertEquals(1, log.getType());
        assertEquals("8001", log.getNumber());
    }

    @Test
    public void unansweredIncomingCallIsLoggedAsMissed() {
        login("1005");
        await(() -> events.contains("registered 1005"));
        int id = FarEnd.call("<sip:8002@sip.test>", false);
        await(() -> call != null);
        FarEnd.hangUp(id);
        // Ending before answer disconnects with 487; that call is logged as type 3 and counted as
        // missed.
        await(() -> events.contains("state 6 487"));
        assertEquals(3, lastLog("1005").getType());
        assertEquals(1, CallLogManager.getMissedCallLog(null, "1005", app).size());
    }

    @Test
    public void sendMessageReportsItsStatus() {
        login("1006");
        await(() -> events.contains("registered 1006"));
        SendMsgStatusListener listener = new SendMsgStatusListener() {
            @Override public void onSuccessful(String to, String content) { events.add("sent " + to + " " + content); }
            @Override public void onFailed(String to, String content, Message msg) { events.add("not sent " + to + " " + content + " " + msg.getCode()); }
        };
        core.sendMessage("8001", "{\"msgtype\":\"pass\"}", listener);
        await(() -> events.contains("sent 8001 {\"msgtype\":\"pass\"}"));
        // The JSON body reaches the far end unchanged, inside a MESSAGE to the user at the
        // registered host.
        assertTrue(FarEnd.received.contains("MESSAGE sip:8001@sip.test {\"msgtype\":\"pass\"}"));
        // The reply is armed before sending, so the next message fails and onFailed reports 404.
        FarEnd.replyToMessage(404, "Not Found");
        core.sendMessage("8009", "open", listener);
        await(() -> events.contains("not sent 8009 open 404"));
    }

    @Test
    public void dtmfAndInfoGoBothWaysDuringACall() {
        login("1007");
        await(() -> events.contains("registered 1007"));
        core.addDTMFReceiveListener(digit -> events.add("dtmf " + digit));
        core.makeCall("8001", false);
        await(() -> call != null && states.contains(SipCall.State.CONFIRMED));
        // Keeps only the text after the last newline of the received message, which is the INFO
        // body.
        call.addCallInfoMessageListener(message -> events.add("info " + message.substring(message.lastIndexOf('\n') + 1)));
        call.sendDTMF("1");
        call.sendInfoRequest("unlock");
        await(() -> FarEnd.received.contains("DTMF 1") && FarEnd.received.contains("INFO unlock"));
        // The far end addresses the call by the same id the local call reports.
        FarEnd.dtmf(call.getCallId(), "5");
        FarEnd.info(call.getCallId(), "door open");
        await(() -> events.contains("dtmf 5") && events.contains("info door open"));
        FarEnd.hangUp(call.getCallId());
        await(() -> states.contains(SipCall.State.DISCONNECTED));
    }

    @Test
    public void toggleMuteAndHoldReturnTheRequestedState() {
        login("1008");
        await(() -> events.contains("registered 1008"));
        core.makeCall("8001", false);
        await(() -> call != null && states.contains(SipCall.State.CONFIRMED));
        // A job blocks the core's queue so that toggleMute and toggleHold run while earlier work
        // is pending; both still return the new state at once instead of waiting for the queue.
        CountDownLatch busy = new CountDownLatch(1); // the core's queue is still at an earlier job
        core.enqueueJob(() -> {
            try {
                // A bounded wait, so the job ends after 5 s even if countDown never comes.
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        assertTrue(call.toggleMute());
        assertTrue(call.toggleHold());
        // Releasing the latch lets the queue drain before hangUp.
        busy.countDown();
        call.hangUp();
        await(() -> states.contains(SipCall.State.DISCONNECTED));
    }

    @Test
    public void previewSetWhileRingingStartsWithTheVideo() {
        login("1009");
        await(() -> events.contains("registered 1009"));
        int id = FarEnd.call("<sip:8001@sip.test>", true);
        await(() -> call != null);
        // The preview surface is set while the call is still ringing; answering then starts
        // capture, seen as device 1 becoming active.
        call.setPreviewSurface(new Surface(new SurfaceTexture(0)));
        call.answer();
        await(() -> core.getVidDevManager().isCaptureActive(1));
        FarEnd.hangUp(id);
        await(() -> states.contains(SipCall.State.DISCONNECTED));
    }

    @Test
    public void failedStartLeavesNoLibraryAndARestartTakesTheLocalAccountAgain() {
        LocalAccountBuilder local = new LocalAccountBuilder();
        local.setPort(5070);
        // A local account on port 5070 logs in on the running stack first.
        assertTrue(core.localAccountLogin(local));
        // Calls the @After method by hand to stop the stack; JUnit runs it again once the test
        // ends.
        destroy();
        core.setInitStackListener(ok -> events.add("restart " + ok));
        // The next transport creation fails, so start reports false and leaves the library at
        // NULL.
        Endpoint.nextTransportFails = true;
        core.start();
        await(() -> events.contains("restart false"));
        assertEquals(pjsua_state.PJSUA_STATE_NULL, core.libGetState());
        // A second start with no failure armed succeeds, and the same local account can log in
        // again.
        core.start();
        await(() -> events.contains("restart true"));
        assertTrue(core.localAccountLogin(local));
    }

    @Test
    public void videoParamsComeBackFromAParcel() {
        // The default video params are written with writeParcelable and read back; the colour
        // format survives the round trip.
        VideoParams params = SipConfigSetting.with().getVideoParams();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(params, 0);
        // The position is reset to 0, otherwise reading would begin after the written data.
        parcel.setDataPosition(0);
        VideoParams back = parcel.readParcelable(VideoParams.class.getClassLoader());
        assertEquals(params.getVidColorFormat(), back.getVidColorFormat());
    }
}
