/*
 * Exercises MyhouseAct against the test backend after sign-in: tab 0 lists the current house's
 * family members and tab 1 the user's houses with their member counts. Adding and editing go
 * through AddFamilyMembersAct, whose OK button needs a name and, for a new member, a photo. After
 * the editor finishes, the house screen is paused and resumed so it shows the change. Lists are
 * read as text, one "name|detail" line per visible row, so a check can compare a whole list or
 * search it for one member.
 */
package com.dalvoza.ruihome.ui.user;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.signIn;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.EnclosureList;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.ui.login.SelectHomeAct;
import com.dalvoza.ruihome.utils.JsonUtils;
import com.haoge.easyandroid.easy.EasySharedPreferences;

import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyhouseActTest {
    /**
     * Set by openMyHouses; every list helper reads the screen through it, so that must run first.
     */
    private ActivityController<MyhouseAct> house;

    @Before
    public void signInFirst() {
        backend();
        signIn();
    }

    private void openMyHouses() {
        house = Robolectric.buildActivity(MyhouseAct.class).setup();
    }

    private RecyclerView list(int id) {
        return house.get().findViewById(id);
    }

    /** One line per row of a list ("name|detail"), once the list shows rows. */
    private String rows(int listId, Function<View, String> detail) {
        RecyclerView rv = list(listId);
        // Rows are read from child views, so the wait needs both adapter items and laid-out
        // children; only rows on screen are included.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            b.append(((TextView) row.findViewById(R.id.tvName)).getText()).append('|').append(detail.apply(row)).append('\n');
        }
        return b.toString();
    }

    /** The family rows, "|checking" marking a photo under review. */
    private String family() {
        // A member whose photo is not under review reads as "name|" with an empty detail.
        return rows(R.id.recyclerView, row -> row.findViewById(R.id.tvCheckFace).getVisibility() == View.VISIBLE ? "checking" : "");
    }

    private String houses() {
        // The detail is the house's tvNum text, its member count.
        return rows(R.id.rvList, row -> ((TextView) row.findViewById(R.id.tvNum)).getText().toString());
    }

    private void backToHouses(AddFamilyMembersAct editor) {
        waitFor(editor::isFinishing);
        // Pausing and resuming the house screen makes it reload its lists after the editor closes.
        house.pause().resume();
    }

    private static void enterName(Activity a, String name) {
        // The cl row opens a text dialog whose view is the EditText; the positive button applies
        // the name, and idling runs the posted UI updates.
        a.findViewById(R.id.cl).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dialog.getView()).setText(name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currentHouseListsItsFamilyAndOtherHousesTheirCounts() {
        // a stale count cached from earlier: the backend's count replaces it
        EnclosureList cache = EasySharedPreferences.Companion.load(EnclosureList.class);
        // The cached house list is JSON inside EnclosureList; it is parsed, the first house gets a
        // count of 5, and the list is written back before the screen opens.
        List<House> cached = JsonUtils.fromJsonList(cache.getEnclosureListString(), House[].class);
        cached.get(0).setFamilyNum(5);
        cache.setEnclosureListString(JsonUtils.toJson(cached));
        cache.apply();
        openMyHouses();
        assertEquals("张小三|\n", family());
        assertEquals("九号大院", ((TextView) house.get().findViewById(R.id.projectNameText)).getText().toString());
        // Tab 1 loads the house list, which must show the single house with the backend's count of
        // 1.
        house.get().onTabSelect(1);
        waitFor(() -> houses().equals("九号大院|1人\n"));
    }

    @Test
    public void addsEditsAndDeletesAFamilyMember() throws Exception {
        openMyHouses();
        // the house pick: a tap on a house asks SelectHomeAct, whose answer opens the editor for that house
        house.get().onTabSelect(1);
        // Called only to wait until house rows are on screen before the first one is tapped.
        houses();
        list(R.id.rvList).getChildAt(0).performClick();
        // The tap asks for a result; SelectHomeAct runs on that intent and its result is fed back
        // by hand, since Robolectric does not route results between separately built activities.
        Intent pick = shadowOf(house.get()).getNextStartedActivityForResult().intent;
        SelectHomeAct select = Robolectric.buildActivity(SelectHomeAct.class, pick).setup().get();
        waitFor(() -> ((RecyclerView) select.findViewById(R.id.recyclerView)).getChildCount() > 0);
        ((RecyclerView) select.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        waitFor(select::isFinishing);
        shadowOf(house.get()).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AddFamilyMembersAct add = Robolectric.buildActivity(AddFamilyMembersAct.class, nextStarted(house.get())).setup().get();
        // OK starts disabled while no name is set.
        assertFalse(add.findViewById(R.id.btOk).isEnabled());
        enterName(add, "王五");
        assertFalse("a new member needs a photo first", add.findViewById(R.id.btOk).isEnabled());
        // The photo dialog is opened from clHead.
        PickedImage.pick(add, R.id.clHead);
        waitFor(() -> add.findViewById(R.id.btOk).isEnabled());
        add.findViewById(R.id.btOk).performClick();
        backToHouses(add);
        house.get().onTabSelect(0);
        // The new member's row shows the review mark while its photo is being checked.
        waitFor(() -> family().contains("王五|checking"));

        // edit: the row's edit button opens the editor with that member
        list(R.id.recyclerView).getChildAt(1).findViewById(R.id.btnUnRead).performClick();
        AddFamilyMembersAct edit = Robolectric.buildActivity(AddFamilyMembersAct.class,
                shadowOf(house.get()).getNextStartedActivity()).setup().get();
        assertEquals("王五", ((TextView) edit.findViewById(R.id.tvselect)).getText().toString());
        enterName(edit, "王六");
        // The edit needs no new photo: OK is clicked after only the name changes.
        edit.findViewById(R.id.btOk).performClick();
        backToHouses(edit);
        waitFor(() -> family().contains("王六|"));
        assertFalse(family().contains("王五"));

        // delete: the row disappears after the backend drops it
        list(R.id.recyclerView).getChildAt(1).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> !family().contains("王六"));
        assertTrue(family().contains("张小三"));
    }

    @Test
    public void addingWithoutAnEnclosureIdAddsToTheCurrentHouse() throws Exception {
        // Only a projectName is passed, with no enclosureId; the member must then land in the
        // current house, which the family tab lists.
        AddFamilyMembersAct add = Robolectric.buildActivity(AddFamilyMembersAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFamilyMembersAct.class).putExtra("projectName", "九号大院")).setup().get();
        enterName(add, "王五");
        PickedImage.pick(add, R.id.clHead);
        waitFor(() -> add.findViewById(R.id.btOk).isEnabled());
        add.findViewById(R.id.btOk).performClick();
        waitFor(add::isFinishing);
        openMyHouses();
        waitFor(() -> family().contains("王五|checking"));
    }
}
