/*
 * Tests MainActivity after the launcher's sign-in: tabs, SIP registration and retries, incoming
 * calls, push handling, logout and the Bluetooth door. `start` and `stop` are static and keep the
 * single main-screen controller in a static field. This lets DevicesListActTest reuse them, and
 * means only one main screen exists at a time. Each test begins by fetching the backend and
 * dropping any default SIP stack, and ends with `stop`, which destroys the screen and waits for
 * the stack to reach the NULL state. `thrownBy` catches errors that RxJava would otherwise route
 * to its global handler, so callbacks arriving after a screen is gone can be checked.
 */
package com.dalvoza.ruihome.ui.main;

import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvoza.ble.DoorBleClient;
import com.dalvoza.ble.FakeDoorStation;
import com.dalvoza.ruihome.JobTestSupport;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.Bles;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.PushToken;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.receiver.PushMessageHandler;
import com.dalvoza.ruihome.ui.login.LoginAct;
import com.dalvoza.ruihome.ui.talk.InCallActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.haoge.easyandroid.easy.EasyPermissions;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.pjsua2.SipAccountBuilder;
import com.valletra.sdk.pjsua2.SipCall;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.pjsip.pjsua2.pjsua_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;

import backend.BackendServer;

/** The main screen: tabs, SIP registration and calls, the home tab's status, logout, push messages, the Bluetooth door. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * With all three granted before `start`, the screen registers SIP without asking.
     */
    private static final String[] SIP_PERMISSIONS = {Manifest.permission.USE_SIP, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Static because the static helpers `start` and `stop` set and clear it for both test classes.
     */
    private static ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        backend = JobTestSupport.backend();
        SipStackHandler.clearDefaultSipManager();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** Destroys the main screen and the SIP stack it started. */
    static void stop() {
        // a destroyed screen drops the replies still on their way
        if (controller != null) controller.pause().stop().destroy();
        // Nulled so a later `stop()` does not destroy the same screen a second time.
        controller = null;
        if (SipStackHandler.getDefault() != null) {
            SipStackHandler.getDefault().destroy();
            // The stack shuts down on its own time. Waiting for the NULL state keeps the next test
            // from starting a stack while this one still runs.
            waitFor(() -> SipStackHandler.getDefault().libGetState() == pjsua_state.PJSUA_STATE_NULL);
        }
    }

    /** Signs in and starts the main screen as the launcher does; with SIP permissions when asked. */
    static MainActivity start(boolean sipPermissions) {
        Intent intent = JobTestSupport.signIn();
        if (sipPermissions) {
            // Granted before the activity is built, so the start's own permission check already
            // passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SIP_PERMISSIONS);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // `start` returns only after the screen has stored the Bluetooth door list, so callers
        // begin after that reply.
        waitFor(() -> EasySharedPreferences.Companion.load(Bles.class).getBlelistString() != null);
        return main;
    }

    /** The row at this position of a list, laid out. */
    static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        // An exact 1080 by 4000 measure and layout give the list room to bind rows. Without a
        // layout, `findViewHolderForAdapterPosition` returns null and `.itemView` throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickMineTab(MainActivity main) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.ct_tab)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> true);
    }

    @Test
    public void showsBothTabsAndTheMineTabReloadsTheUser() {
        MainActivity main = start(false);
        CommonTabLayout tabs = main.findViewById(R.id.ct_tab);
        // Only the home and mine tabs exist.
        assertEquals(2, tabs.getTabCount());
        UserInfo user = EasySharedPreferences.Companion.load(UserInfo.class);
        user.setPersonName("old");
        user.apply();
        long settled = System.currentTimeMillis() + 500; // the start's own reload has answered
        // Half a second of wall time must pass before the click, so the stored "old" name is not
        // overwritten by the start's own reply instead of the tab's reload.
        waitFor(() -> System.currentTimeMillis() > settled);
        clickMineTab(main);
        // Only the mine tab's reload can replace the stored "old" name with the backend's user
        // name.
        waitFor(() -> "张三".equals(EasySharedPreferences.Companion.load(UserInfo.class).getPersonName()));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
        // back twice within two seconds leaves
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The second back press comes well within two seconds of the first, so it finishes the
        // screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sipRegistersWithTheBackendsSipInfoAndCallsReachTheCallScreen() {
        MainActivity main = start(true);
        waitFor(() -> "已登录".equals(homeStatus(main)));
        SipAccountBuilder account = SipStackHandler.getDefault().getSipAccountBuilder();
        // The three fields are joined into one string, so a mismatch shows all of them at once.
        assertEquals("1001001 sip1001001 127.0.0.1", account.getUsername() + " " + account.getPassword() + " " + account.getHost());
        // After registering, the app also registers its push target for this SIP number with the
        // backend.
        waitFor(() -> backend.pushTarget("1001001") != null);
        row(main.findViewById(R.id.rvHome), 1).performClick();
        // Clicking the home tab's second row passes the status text on to the next screen as
        // `sipLoginInfo`.
        assertEquals("已登录", nextStarted(main).getStringExtra("sipLoginInfo"));
        // an incoming call opens the call screen; a push then is ignored
        int id = FarEnd.call("\"Door\" <sip:9001@127.0.0.1>", false);
        Intent call = nextStarted(main);
        assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
        Robolectric.buildActivity(InCallActivity.class, call).setup();
        // Cleared so the next check sees only what the push itself starts.
        shadowOf(app).clearNextStartedActivities();
        // During a call, an online push must start nothing.
        PushMessageHandler.handleMessage(app, "{\"online\":1}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // the far end gives up: the call screen hears the state DISCONNECTED
        FarEnd.hangUp(id);
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // The call screen learns of DISCONNECTED through a new intent carrying the call
            // status. Each poll takes the next started intent until such an intent appears.
            return next != null && next.getIntExtra("intent_extra_call_status", 0) == SipCall.State.DISCONNECTED;
        });
    }

    /** Confirms the screen's ConfirmDialog. */
    private static void clickConfirm(FragmentActivity activity) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> true);
    }

    @Test
    public void withoutPermissionsADialogAsksAndTheGrantStartsSip() {
        MainActivity main = start(false);
        // Without permissions no SIP stack is created at start; the confirm dialog asks first.
        assertNull(SipStackHandler.getDefault());
        clickConfirm(main);
        shadowOf(app).grantPermissions(SIP_PERMISSIONS); // the user allows what the system asks
        // The result is handed straight to the library's headless permission fragment, as the
        // system would after its dialog. Each 0 is `PackageManager.PERMISSION_GRANTED`.
        main.getFragmentManager().findFragmentByTag(EasyPermissions.PermissionFragment.class.getName())
                .onRequestPermissionsResult(0x3E7, SIP_PERMISSIONS, new int[]{0, 0, 0});
        waitFor(() -> "已登录".equals(homeStatus(main)));
    }

    @Test
    public void aRefusedRegistrationShowsItsReasonAndRetriesTenSecondsLater() {
        // The far end refuses registration with this status and reason, and the home row shows the
        // reason text.
        FarEnd.replyToRegister(503, "Operation not permitted");
        MainActivity main = start(true);
        waitFor(() -> "Operation not permitted".equals(homeStatus(main)));
        FarEnd.replyToRegister(200, "OK");
        // Nine seconds after the refusal, the retry has not yet run, so the row still shows the
        // reason.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        waitFor(() -> true);
        assertEquals("Operation not permitted", homeStatus(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second makes ten. The retry registers again and now gets 200, so the row shows
        // the logged-in text.
        waitFor(() -> "已登录".equals(homeStatus(main)));
    }

    @Test
    public void aLongHouseNameWithoutSeparatorIsTheSipDisplayName() {
        MainActivity main = start(true);
        waitFor(() -> "已登录".equals(homeStatus(main)));
        String name = "九号大院1栋1单元101室朝南靠近花园和小区东门的那一户人家"; // 80 bytes, no "|"
        House house = EasySharedPreferences.Companion.load(House.class);
        house.setFullName(name);
        house.apply();
        // Registering again must read the new full name. A long name with no separator becomes the
        // display name unchanged.
        main.loginSip();
        waitFor(() -> name.equals(SipStackHandler.getDefault().getSipAccountBuilder().getDisplayName()));
    }

    @Test
    public void aFailedSipInfoReplyAfterLeavingIsDropped() {
        MainActivity main = start(false);
        // The SIP-number lookup reply is emptied so that it fails.
        backend.answer("api/encrypts/user/getSIPNo", null, null);
        assertNull(thrownBy(() -> {
            main.getPresenter().loadSipInfo(1001);
            // The screen is destroyed before the failing reply arrives. A callback that then
            // throws would be caught by `thrownBy`.
            stop();
            long settled = System.currentTimeMillis() + 1000;
            // One second of wall time gives the failed reply time to arrive.
            waitFor(() -> System.currentTimeMillis() > settled);
        }));
    }

    /** What the screens' request callbacks throw while the steps run (on a phone, a crash), or null. */
    static Throwable thrownBy(Runnable steps) {
        // A one-element array lets the lambda store the error it sees.
        Throwable[] thrown = new Throwable[1];
        // RxJava passes errors that cannot be delivered to this global handler; without one, they
        // are thrown and crash the thread.
        RxJavaPlugins.setErrorHandler(e -> thrown[0] = e);
        try {
            steps.run();
        } finally {
            // Reset in finally, so later tests get RxJava's default handling even when the steps
            // fail.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Only the last error is kept, or null when none was raised.
        return thrown[0];
    }

    static String homeStatus(MainActivity main) {
        // The subtitle of the home tab's second row holds the SIP registration status.
        return ((TextView) row(main.findViewById(R.id.rvHome), 1).findViewById(R.id.tvSubTitle)).getText().toString();
    }

    @Test
    public void pushOnlineBringsTheMainScreenUp() {
        PushMessageHandler.handleMessage(app, "{\"online\":0}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // An online value of 1 starts MainActivity even with no screen open; 0 starts nothing.
        PushMessageHandler.handleMessage(app, "{\"online\":1}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheStoresAndReturnsToLogin() {
        MainActivity main = start(true);
        // Logout is tried only after the push target is stored, so clearing it is observable.
        waitFor(() -> EasySharedPreferences.Companion.load(PushToken.class).getTarget() != null);
        clickMineTab(main);
        main.findViewById(R.id.ulogin).performClick();
        assertEquals(LoginAct.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Each store is reset: strings to empty and the project id to 0.
        assertEquals("", EasySharedPreferences.Companion.load(User.class).getPassword());
        assertEquals("", EasySharedPreferences.Companion.load(Bles.class).getBlelistString());
        assertEquals(Long.valueOf(0), EasySharedPreferences.Companion.load(House.class).getProjectId());
        assertEquals("", EasySharedPreferences.Companion.load(SipInfo.class).getSipNo());
        assertEquals("", EasySharedPreferences.Companion.load(PushToken.class).getTarget());
    }

    @Test
    public void theBluetoothDoorReportsTheResultItGets() throws Exception {
        MainActivity main = start(false);
        // The fake station needs Bluetooth permissions. `release` resets the client singleton so
        // it finds this station anew.
        FakeDoorStation.grantPermissions(app);
        DoorBleClient.getInstance().release();
        // a door station near by that answers the open packet as told
        FakeDoorStation door = new FakeDoorStation("C8:47:8C:00:00:01", "JS-RX0001");

        // The fourth home row asks for confirmation through GlobalDialogActivity before opening
        // the Bluetooth door.
        row(main.findViewById(R.id.rvHome), 3).performClick();
        Intent ask = nextStarted(main);
        GlobalDialogActivity dialog = Robolectric.buildActivity(GlobalDialogActivity.class, ask).setup().get();
        clickConfirm(dialog);
        assertTrue(dialog.isFinishing());
        // Robolectric does not route results between activities, so the dialog's result is passed
        // to main by hand.
        shadowOf(main).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        waitFor(() -> { // the door's "opened", told again until the client listens
            door.answer(new byte[]{0x56, 0x42, 0x44, 0x43, 0, 1, 0});
            return "开锁成功".equals(ShadowToast.getTextOfLatestToast());
        });
        // After the local success, the pass is also reported to the backend with the door's device
        // code and the user's code.
        waitFor(() -> !backend.commands().isEmpty());
        assertEquals("RX0001", backend.commands().get(0).get("deviceCode").getAsString());
        assertEquals("1001", backend.commands().get(0).get("userCode").getAsString());
    }

    @Test
    public void theBluetoothPassTimeIsUtcInAnyTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Shanghai is eight hours ahead of UTC, so a pass time written in local time would fall
        // outside the window below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // Truncated to whole seconds, so a second-precision pass time is not earlier than
            // `before`. For example, 10.700 s becomes 10.000 s.
            long before = System.currentTimeMillis() / 1000 * 1000;
            theBluetoothDoorReportsTheResultItGets();
            // `Instant.parse` accepts only ISO-8601 instants, so a time without a UTC designator
            // fails here.
            long passed = Instant.parse(backend.commands().get(0).get("passTime").getAsString()).toEpochMilli();
            assertTrue(passed >= before && passed <= System.currentTimeMillis());
        } finally {
            // The default zone is restored in finally so other tests keep the host's zone.
            TimeZone.setDefault(zone);
        }
    }
}
