/*
 * Checks the visitor screens against the test backend for house 101 of the signed-in user: the
 * paged visitor list, a visitor's detail with its QR code and its cancel and re-invite action, and
 * the invite form. The backend starts with one seeded record, and tests add more either through
 * the screens or straight through ApiService. The list screen stays in one controller so
 * backToList and the house-pick test can replay the lifecycle steps after which it reloads. Rows
 * are read by adapter position from bound view holders.
 */
package com.dalvoza.ruihome.ui.visitor;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.signIn;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.utils.AppConfig;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.vise.xsnow.http.ViseHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J23–J25: the visitor list, a visitor's detail, inviting a visitor (house 101 of the signed-in user). */
@RunWith(RobolectricTestRunner.class)
public class VisitorJobsTest {
    private ActivityController<VisitorAct> list;

    @Before
    public void signedIn() {
        backend();
        signIn();
    }

    private RecyclerView startList() {
        list = Robolectric.buildActivity(VisitorAct.class).setup();
        return list.get().findViewById(R.id.recyclerView);
    }

    /**
     * Reads a text view of the holder bound at position; callers wait for that holder first, or
     * .itemView throws on null.
     */
    private static String row(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Comes back to the list, which reloads its first page. */
    private RecyclerView backToList() {
        // The full stop, restart and resume cycle is replayed, not just pause and resume.
        list.pause().stop().restart().start().resume();
        return list.get().findViewById(R.id.recyclerView);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void listLoadsFirstPageAndNextOnScrollingToTheEnd() {
        // Records are added through the app's own Retrofit service, each call blocking until it
        // returns, so all exist before the list opens.
        ApiService api = ViseHttp.RETROFIT().create(ApiService.class);
        for (int i = 0; i < 10; i++) // with the seeded record: 11, one more than a page
            api.addVisitorRecord(RequestBodyUtil.getRequestBody("{\"acceptDepart\":101,\"visitorName\":\"V" + i
                    + "\",\"telphone\":\"1391000000" + i + "\",\"fromTime\":\"2099-02-01 09:00\",\"leaveTime\":\"2099-02-01 18:00\"}"))
                    .blockingFirst();
        RecyclerView rv = startList();
        // The first page holds 10 rows, with the last record added, V9, at the top.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("V9", row(rv, 0, R.id.tvName));

        // Scrolling far past the end makes the list load the next page, which brings in the
        // eleventh record, the seeded one.
        rv.scrollBy(0, 100_000);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // Position 10 is scrolled into view so its holder is bound before it is read.
        rv.scrollToPosition(10);
        waitFor(() -> rv.findViewHolderForAdapterPosition(10) != null);
        assertEquals("王五", row(rv, 10, R.id.tvName));
        assertEquals("未到访", row(rv, 10, R.id.tvType));
    }

    @Test
    public void detailShowsQrCodeAndCancellingMarksItCancelled() {
        RecyclerView rv = startList();
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built from the intent the list recorded when its first row was tapped.
        VisitorDetails1Act detail = start(VisitorDetails1Act.class, nextStarted(list.get()));
        TextView tvName = detail.findViewById(R.id.tvVisitorName);
        waitFor(() -> "王五".equals(tvName.getText().toString()));
        ImageView qr = detail.findViewById(R.id.ivTow);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        qr.performClick(); // the enlarged code
        // The enlarged code is a dialog fragment tagged BottomViewDialog; closing it removes the
        // fragment.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("BottomViewDialog") != null);
        View big = detail.getSupportFragmentManager().findFragmentByTag("BottomViewDialog").requireView();
        assertNotNull(((ImageView) big.findViewById(R.id.imageView)).getDrawable());
        big.findViewById(R.id.tvClose).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("BottomViewDialog") == null);

        TextView action = detail.findViewById(R.id.tvTitleRight);
        // Before cancelling, the title action offers cancel; afterwards the cancelled mark shows
        // and the action offers invite-again.
        assertEquals("取消邀请", action.getText().toString());
        action.performClick();
        waitFor(() -> detail.findViewById(R.id.ivCanceled).getVisibility() == View.VISIBLE);
        assertEquals("再次邀请", action.getText().toString());

        // inviting again opens the invite screen filled with the visitor; the cancelled record blocks nothing
        action.performClick();
        NewVisitorAct1 invite = start(NewVisitorAct1.class, nextStarted(detail));
        assertEquals("王五", ((EditText) invite.findViewById(R.id.etName)).getText().toString());
        assertEquals("13900000000", ((EditText) invite.findViewById(R.id.etPhone)).getText().toString());
        invite.findViewById(R.id.btSubmit).performClick();
        waitFor(invite::isFinishing);
        RecyclerView back = backToList();
        // After the re-invite the list has two records: the new one on top with the upcoming
        // status, the cancelled one below.
        waitFor(() -> back.getAdapter().getItemCount() == 2 && back.findViewHolderForAdapterPosition(1) != null);
        assertEquals("未到访", row(back, 0, R.id.tvType));
        assertEquals("取消预约", row(back, 1, R.id.tvType));
    }

    @Test
    public void invitingAddsRecordTheListShowsAndRepeatIsRefused() {
        startList();
        list.get().findViewById(R.id.tvTitleRight).performClick();
        Intent intent = nextStarted(list.get());
        // The invite intent carries the current house's enclosureId, 101.
        assertEquals(101L, intent.getLongExtra("enclosureId", -1));

        NewVisitorAct1 invite = invite(intent);
        waitFor(invite::isFinishing);
        RecyclerView rv = backToList();
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("李四", row(rv, 0, R.id.tvName));

        // The same visitor invited again is refused with a toast, and the form stays open.
        NewVisitorAct1 repeat = invite(intent);
        waitFor(() -> "该访客在此时间段已有邀请".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(repeat.isFinishing());
    }

    @Test
    public void pickingAnotherHouseListsItsRecords() {
        House saved = EasySharedPreferences.Companion.load(House.class);
        String house101 = saved.getProjectFullName();
        saved.setEnclosureId(102L); // the list opens on another house, which has no records here
        saved.apply();
        RecyclerView rv = startList();
        list.pause().stop().restart().start(); // back from the house pick, which answers house 101
        // The house pick's answer is delivered directly under the permission request code,
        // carrying house 101's id and name.
        list.get().onActivityResult(AppConfig.INSTANCE.getPermissionRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("enclosureId", 101L).putExtra("projectName", house101));
        // Resuming afterwards lets the list load the newly picked house's records and show its
        // name.
        list.resume();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("王五", row(rv, 0, R.id.tvName));
        assertEquals(house101, ((TextView) list.get().findViewById(R.id.tvProjectName)).getText().toString());
    }

    /**
     * Fills the form with one fixed visitor and submits; callers wait for the outcome themselves.
     */
    private NewVisitorAct1 invite(Intent intent) {
        NewVisitorAct1 invite = start(NewVisitorAct1.class, intent);
        ((EditText) invite.findViewById(R.id.etName)).setText("李四");
        ((EditText) invite.findViewById(R.id.etPhone)).setText("13911112222");
        invite.findViewById(R.id.btSubmit).performClick();
        return invite;
    }
}
