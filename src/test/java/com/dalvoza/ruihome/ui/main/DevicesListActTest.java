/*
 * Tests the door list reached from the first row of the main screen's home tab. It covers opening
 * doors, the SIP pass sent along for a door with an RX code, calling a door, and the pass QR code.
 * `open` starts the main screen through `MainActivityTest.start`, optionally with SIP. It waits
 * for registration when SIP is used, then opens the list from the intent main starts. The
 * `backend` and `controller` fields are shared with setUp and tearDown. Before each test, setUp
 * drops any default SIP stack; after it, tearDown destroys the list and then the main screen with
 * its stack.
 */
package com.dalvoza.ruihome.ui.main;

import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static com.dalvoza.ruihome.ui.main.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.JobTestSupport;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.QRCode;
import com.google.gson.JsonObject;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.valletra.sdk.SipStackHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** Opening doors and the pass QR code, from the home tab's first entry. */
@RunWith(RobolectricTestRunner.class)
public class DevicesListActTest {
    private BackendServer backend;
    /**
     * Kept so tearDown can drive the list screen through pause, stop and destroy.
     */
    private ActivityController<DevicesListAct> controller;

    @Before
    public void setUp() {
        backend = JobTestSupport.backend();
        // The SIP stack is a process-wide default; clearing it keeps a registration from another
        // test out of this one.
        SipStackHandler.clearDefaultSipManager();
    }

    @After
    public void tearDown() {
        // The list goes first. `MainActivityTest.stop` then destroys the main screen, resets its
        // controller and shuts the SIP stack down.
        if (controller != null) controller.pause().stop().destroy();
        MainActivityTest.stop();
    }

    /** Starts the door list from the home tab and waits for its devices. */
    private DevicesListAct open(boolean sip) {
        MainActivity main = MainActivityTest.start(sip);
        // Rows are clicked only once the home status shows the logged-in text, so a SIP-enabled
        // list finds a registered stack.
        if (sip) waitFor(() -> "已登录".equals(MainActivityTest.homeStatus(main)));
        row(main.findViewById(R.id.rvHome), 0).performClick();
        Intent intent = nextStarted(main);
        controller = Robolectric.buildActivity(DevicesListAct.class, intent).setup();
        DevicesListAct list = controller.get();
        // The adapter is set only once the devices have arrived, so a non-null adapter marks the
        // list as loaded.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter() != null);
        return list;
    }

    private String deviceAt(DevicesListAct list, int position) {
        // `row` measures and lays out the list first, so positions such as 3 have a view holder.
        return ((TextView) row(list.findViewById(R.id.recyclerView), position).findViewById(R.id.tvName)).getText().toString();
    }

    private void openDoorAt(DevicesListAct list, int position) {
        row(list.findViewById(R.id.recyclerView), position).findViewById(R.id.ivOpen).performClick();
    }

    @Test
    public void openingADoorSendsTheCommandAndShowsTheResult() {
        DevicesListAct list = open(false);
        // Position 2 is an online door. Its command reaches the backend with the device code and
        // the signed-in person's code.
        assertEquals("南门 小区大门", deviceAt(list, 2));
        openDoorAt(list, 2);
        waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> commands = backend.commands();
        assertEquals("V0002", commands.get(0).get("deviceCode").getAsString());
        assertEquals("1001", commands.get(0).get("personCode").getAsString());
        // an offline door is refused
        assertEquals("北门 地库门", deviceAt(list, 3));
        // Position 3 is offline. It is refused without a request, so the backend still holds
        // exactly the one command.
        openDoorAt(list, 3);
        waitFor(() -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.commands().size());
    }

    @Test
    public void anRxDoorAlsoGetsTheSipPass() {
        DevicesListAct list = open(true);
        assertEquals("1栋1单元 单元门", deviceAt(list, 1));
        openDoorAt(list, 1);
        // The SIP message and the backend command travel separately, so both are awaited before
        // either is checked.
        waitFor(() -> !FarEnd.received.isEmpty() && !backend.commands().isEmpty());
        assertEquals("RX0001", backend.commands().get(0).get("deviceCode").getAsString());
        String pass = FarEnd.received.get(0);
        // The pass is a SIP MESSAGE to the door's number. Its JSON body carries the type and the
        // device's key.
        assertTrue(pass, pass.startsWith("MESSAGE sip:9001@127.0.0.1"));
        assertTrue(pass, pass.contains("\"msgtype\":\"pass\"") && pass.contains("\"key\":\"RX0001KEY\""));
        waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only one success toast appears, although the pass goes out two ways.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anRxDoorThatNeitherWayOpensSaysSo() {
        DevicesListAct list = open(false);
        // Both routes fail: the command request and the lookup of the door's SIP number. The only
        // result is the network error toast.
        backend.answer("app/1.1/device/sendCommand", null, null);
        backend.answer("api/encrypts/device/getSIPNo", null, null);
        openDoorAt(list, 1);
        waitFor(() -> "NETWORK_ERROR".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog must be closed after the failure, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lookingAtAnRxDoorCallsIt() {
        DevicesListAct list = open(true);
        row(list.findViewById(R.id.recyclerView), 1).findViewById(R.id.tvLook).performClick();
        // The look dialog's video option starts the call screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVideoCall).performClick();
        Intent call = nextStarted(list);
        while (call.getIntExtra("intent_call_type", 0) != 2) call = nextStarted(list); // newest first: back past the states
        // The call intent carries the door's SIP number, 9001, and the video flag set.
        assertEquals("9001", call.getStringExtra("intent_extra_number"));
        assertTrue(call.getBooleanExtra("intent_extra_is_video", false));
    }

    @Test
    public void theQrCodeLoadsAndRefreshes() {
        DevicesListAct list = open(false);
        ImageView qr = list.findViewById(R.id.ivQrCode);
        waitFor(() -> EasySharedPreferences.Companion.load(QRCode.class).getQrCode() != null);
        String first = EasySharedPreferences.Companion.load(QRCode.class).getQrCode();
        assertTrue(first.startsWith("Q1001"));
        assertNotNull(qr.getDrawable());
        // Main-looper time moves 58 seconds. The stored code must then change, with `waitFor`
        // polling until the refreshed code is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        waitFor(() -> !first.equals(EasySharedPreferences.Companion.load(QRCode.class).getQrCode()));
    }

    @Test
    public void aQrCodeReplyWithoutACodeShowsNone() {
        // The reply reports success with code "0" but carries no code. `thrownBy` returns null
        // only if no request callback throws while the list opens and no image is drawn.
        backend.answer("app/1.1/qrCode/getCode", "0", "成功");
        assertNull(MainActivityTest.thrownBy(() -> {
            DevicesListAct list = open(false);
            // The dialog closing marks that the reply has been handled, so the drawable check does
            // not run too early.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(((ImageView) list.findViewById(R.id.ivQrCode)).getDrawable());
        }));
    }
}
