/*
 * Drives the intercom screens end to end under Robolectric against the test backend and a running
 * SIP stack, with FarEnd acting as the remote party. Each test starts signed in through
 * MainActivity, waits for the SIP status flag and empties the call_log table. Teardown destroys
 * every activity still alive, then the SIP stack. Call intents that MainActivity starts reach
 * InCallActivity only through deliverCallIntents, so tests call it inside waitFor polls. List rows
 * are read only after a forced layout.
 */
package com.dalvoza.ruihome.ui.talk;

import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvoza.ruihome.App;
import com.dalvoza.ruihome.JobTestSupport;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.ui.main.MainActivity;
import com.dalvoza.ruihome.utils.DateUtils;
import com.dalvoza.ruihome.views.BottomTextListDialog;
import com.dalvoza.ruihome.views.CallOptionDialog;
import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.db.DBHelper;
import com.valletra.sdk.manager.CallLogManager;
import com.valletra.sdk.pjsua2.CallLog;
import com.valletra.sdk.pjsua2.SipCall;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The intercom jobs: the hub, the call screen, the call log, calling another house, the call settings. */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {
    /**
     * Local account number whose call log rows the tests count through CallLogManager.getCallLog.
     */
    private static final String SIP_NO = "1001001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start or deliverCallIntents, so destroyStack can tear down
     * whatever a test left open.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity main;
    /**
     * Null until the first call intent arrives; after that the same controller receives each later
     * intent through newIntent.
     */
    private ActivityController<InCallActivity> inCall;

    /**
     * setup creates, starts and resumes the activity; the controller is recorded for teardown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Before
    public void signedIn() {
        JobTestSupport.backend();
        // Cleared first so the waitFor below ends only once this sign-in has set the flag again,
        // not on a value left by an earlier test.
        App.Companion.setCURRENT_STATUS(false);
        // Cleared before sign-in, since destroyStack destroys the default stack at the end of
        // every test.
        SipStackHandler.clearDefaultSipManager();
        // Granted up front so the call screens that need these permissions do not stop to request
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.USE_SIP, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = start(MainActivity.class, JobTestSupport.signIn());
        waitFor(App.Companion::getCURRENT_STATUS);
        // Emptied after sign-in so every count of call log rows below starts from zero.
        DBHelper.getInstance(app).delete("call_log", null, null);
    }

    @After
    public void destroyStack() {
        // Only controllers whose activity is still alive are driven down; a test may already have
        // destroyed the call screen itself.
        for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // The stack shuts down asynchronously, so teardown waits for pjsua to report the NULL
        // state before the next test signs in again.
        SipStackHandler.getDefault().destroy();
        waitFor(() -> SipStackHandler.getDefault().libGetState() == pjsua_state.PJSUA_STATE_NULL);
    }

    /** Hands what MainActivity starts for the call screen to it (singleTop: a new intent once it is up). */
    private InCallActivity deliverCallIntents() {
        // Runs queued main-looper work first so intents posted by MainActivity are recorded before
        // they are read.
        shadowOf(main.getMainLooper()).idle();
        // Drains every recorded intent; ones for screens other than InCallActivity are skipped.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (!InCallActivity.class.getName().equals(i.getComponent().getClassName())) continue;
            if (inCall == null) started.add(inCall = Robolectric.buildActivity(InCallActivity.class, i).setup());
            else inCall.newIntent(i);
        }
        // Null while no call intent has arrived, which the waitFor conditions treat as not yet.
        return inCall == null ? null : inCall.get();
    }

    private static View row(RecyclerView list, int position) {
        // Measured and laid out at a fixed 1080x1920 so view holders get bound; without a layout
        // findViewHolderForAdapterPosition returns null and .itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    private static void chooseAudioCall() {
        // The call option dialog may appear after posted work, so the wait checks both its type
        // and that it is showing before the audio entry is tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CallOptionDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAudioCall).performClick();
    }

    private TalkSelectAct hub() {
        // The hub reads the sipLoginInfo extra; waiting for three menu rows lets the tests click
        // positions 0 to 2 safely.
        TalkSelectAct hub = start(TalkSelectAct.class, new Intent(app, TalkSelectAct.class).putExtra("sipLoginInfo", "登录成功"));
        RecyclerView menu = hub.findViewById(R.id.rv_talk_menu);
        waitFor(() -> menu.getAdapter().getItemCount() == 3);
        return hub;
    }

    private static RecyclerView logList(TalkSelectAct hub, int tab) {
        // Matches the CallLogFragment by its "type" argument; the tests use tab 0 for all calls
        // and tab 1 for missed ones.
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof CallLogFragment && f.requireArguments().getInt("type") == tab) return f.requireView().findViewById(R.id.callLogList);
        throw new AssertionError("no call log tab " + tab);
    }

    private static List<CallLog> logs(TalkSelectAct hub, int tab) {
        return ((CallLogAdapter) logList(hub, tab).getAdapter()).getData();
    }

    private static BottomTextListDialog dialog(TalkSelectAct hub) {
        // Returns the dialog only once its view exists, so callers can poll it until it is shown.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (f instanceof BottomTextListDialog && f.getView() != null) return (BottomTextListDialog) f;
        return null;
    }

    @Test
    public void managementCentreCallOpensTheCallScreenAndIsLoggedWhenTheFarEndHangsUp() {
        TalkSelectAct hub = hub();
        // Menu row 0 places the call whose number is checked on the call screen below.
        clickRow(hub.findViewById(R.id.rv_talk_menu), 0);
        chooseAudioCall();
        // Waits for both the screen and a CONFIRMED call, so the far end's hangup ends an answered
        // call.
        waitFor(() -> deliverCallIntents() != null && SipStackHandler.getDefault().getCurrentCall() != null
                && SipStackHandler.getDefault().getCurrentCall().getCallState() == SipCall.State.CONFIRMED);
        InCallActivity screen = deliverCallIntents();
        assertEquals("80010000", ((TextView) screen.findViewById(R.id.tvNumber)).getText().toString());
        FarEnd.hangUp(SipStackHandler.getDefault().getCurrentCall().getCallId());
        // the row is written on a worker thread: the screen's close reloads the log after it
        waitFor(() -> deliverCallIntents().isFinishing() && CallLogManager.getCallLog(SIP_NO, null, app).size() == 1);
        // The finishing screen is destroyed explicitly; only then is the hub's all-calls tab
        // polled for the new row.
        inCall.pause().stop().destroy();
        waitFor(() -> logs(hub, 0).size() == 1);
        assertEquals("80010000", logs(hub, 0).get(0).getNumber());
        // the answered call is logged with the time it was made: today
        String today = DateUtils.INSTANCE.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        // The row's time text must start with today's date in yyyy-MM-dd form.
        assertTrue(row(logList(hub, 0), 0).<TextView>findViewById(R.id.tvTime).getText().toString().startsWith(today));
    }

    @Test
    public void incomingCallShowsTheCallScreenAndIsAnswered() {
        // The display name in the caller's address is what the call screen shows as the name.
        int id = FarEnd.call("\"Door\" <sip:9001@127.0.0.1>", false);
        waitFor(() -> deliverCallIntents() != null);
        InCallActivity screen = inCall.get();
        assertEquals("Door", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
        // ringing (180) on our side leaves the incoming call's status as it is
        waitFor(() -> SipStackHandler.getDefault().getCurrentCall().getCallState() == SipCall.State.EARLY);
        // Called again so the screen receives any intent sent for the EARLY state before its
        // status text is read.
        deliverCallIntents();
        assertEquals("来电", ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        screen.findViewById(R.id.btnAnswer).performClick();
        // Answering hides the answer button; the status text then reads the connected string.
        waitFor(() -> deliverCallIntents().findViewById(R.id.btnAnswer).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.call_status_ok), ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        FarEnd.hangUp(id);
        waitFor(() -> deliverCallIntents().isFinishing());
    }

    @Test
    public void missedTabListsOnlyMissedCallsAndDeletingARowRemovesIt() {
        int id = FarEnd.call("\"Door\" <sip:9001@127.0.0.1>", false);
        waitFor(() -> deliverCallIntents() != null);
        FarEnd.hangUp(id);
        // Cancelled before it was answered: the call screen closes, the call is logged as missed
        waitFor(() -> deliverCallIntents().isFinishing() && CallLogManager.getCallLog(SIP_NO, null, app).size() == 1);
        // An outgoing call placed straight through the stack, answered and hung up locally, adds a
        // second row that is not missed.
        SipStackHandler.getDefault().makeCall("管理中心", "80010000", false);
        waitFor(() -> SipStackHandler.getDefault().getCurrentCall() != null && SipStackHandler.getDefault().getCurrentCall().getCallState() == SipCall.State.CONFIRMED);
        SipStackHandler.getDefault().getCurrentCall().hangUp();
        waitFor(() -> CallLogManager.getCallLog(SIP_NO, null, app).size() == 2);
        TalkSelectAct hub = hub();
        ((ViewPager) hub.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> logs(hub, 0).size() == 2 && logs(hub, 1).size() == 1);
        assertEquals("9001", logs(hub, 1).get(0).getNumber());
        // ivHint opens the row's action sheet, and its entry at position 1 deletes the row, which
        // then leaves both tabs, so tab 0 keeps only the outgoing call.
        row(logList(hub, 1), 0).findViewById(R.id.ivHint).performClick();
        waitFor(() -> dialog(hub) != null);
        clickRow(dialog(hub).getView().findViewById(R.id.item_recyclerView), 1);
        waitFor(() -> logs(hub, 1).isEmpty() && logs(hub, 0).size() == 1);
        assertEquals("80010000", logs(hub, 0).get(0).getNumber());
    }

    @Test
    public void callAnotherHouseDrillsDownAndCallsOnlyACallableOne() {
        TalkSelectAct hub = hub();
        // Menu row 1 opens CallOtherAct, built from the intent the hub recorded.
        clickRow(hub.findViewById(R.id.rv_talk_menu), 1);
        CallOtherAct other = start(CallOtherAct.class, shadowOf(hub).getNextStartedActivity());
        RecyclerView list = other.findViewById(R.id.rvEnclosure);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Each tap drills one level down: two top entries, then one, then three rooms, with the
        // breadcrumb holding the two levels passed.
        clickRow(list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(2, ((RecyclerView) other.findViewById(R.id.rvHeader)).getAdapter().getItemCount());
        // The third room has no callable address: a toast is shown and no call starts.
        clickRow(list, 2);
        waitFor(() -> "该围合地址无法拨号，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SipStackHandler.getDefault().getCurrentCall());
        // a searched room: its only row calls that room
        ((EditText) other.findViewById(R.id.etSearch)).setText("102");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        chooseAudioCall();
        waitFor(() -> SipStackHandler.getDefault().getCurrentCall() != null);
        assertEquals("80010102", SipStackHandler.getDefault().getCurrentCall().getSipNum());
        assertEquals("80010102", deliverCallIntents().<TextView>findViewById(R.id.tvNumber).getText().toString());
        // The breadcrumb's first level leads back to the top
        clickRow(other.findViewById(R.id.rvHeader), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(0, ((RecyclerView) other.findViewById(R.id.rvHeader)).getAdapter().getItemCount());
    }

    @Test
    public void callSettingsLoadAndSave() {
        TalkSelectAct hub = hub();
        // Menu row 2 opens the call settings.
        clickRow(hub.findViewById(R.id.rv_talk_menu), 2);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        CallSettingAct settings = start(CallSettingAct.class, intent);
        CheckBox appCall = settings.findViewById(R.id.appCallCheck), phoneCall = settings.findViewById(R.id.phoneCallCheck);
        // Polled because the settings load asynchronously; the phone-call box starts unchecked but
        // shown.
        waitFor(appCall::isChecked);
        assertTrue(!phoneCall.isChecked() && phoneCall.isShown());
        // A single click saves at once, which the success toast confirms.
        phoneCall.performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second screen built from the same intent loads the settings again, so a checked box
        // there shows the change persisted.
        CallSettingAct again = start(CallSettingAct.class, intent);
        waitFor(() -> ((CheckBox) again.findViewById(R.id.phoneCallCheck)).isChecked());
    }
}
