/*
 * Checks the feedback screen reached from AboutAct. A submit with nothing entered leaves the
 * screen open. A submit with text, a contact number and one picked photo closes it and leaves
 * exactly one suggestion on the test backend, with those fields stored.
 */
package com.dalvoza.ruihome.ui.user;

import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.signIn;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.JobTestSupport;
import com.dalvoza.ruihome.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActTest {
    @Test
    public void feedbackWithAPhotoIsStoredAndEmptyFeedbackIsRefused() throws Exception {
        BackendServer server = backend();
        signIn();
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
        about.findViewById(R.id.tvFeedback).performClick();
        // Built from the intent AboutAct recorded when its feedback entry was tapped.
        FeedbackAct feedback = Robolectric.buildActivity(FeedbackAct.class, JobTestSupport.nextStarted(about)).setup().get();

        feedback.findViewById(R.id.tvSubmits).performClick();
        // A submit with empty fields must not finish the screen.
        assertFalse(feedback.isFinishing());

        RecyclerView photos = feedback.findViewById(R.id.rvPhoto);
        // The first photo cell opens the photo dialog; after the pick the grid grows to two cells.
        PickedImage.pick(feedback, () -> photos.getChildAt(0).performClick());
        waitFor(() -> photos.getChildCount() == 2);
        ((EditText) feedback.findViewById(R.id.etContent)).setText("门禁开门太慢");
        ((EditText) feedback.findViewById(R.id.etContact)).setText("13800000001");
        feedback.findViewById(R.id.tvSubmits).performClick();
        waitFor(feedback::isFinishing);
        List<JsonObject> stored = server.suggestions();
        assertEquals(1, stored.size());
        assertEquals("门禁开门太慢", stored.get(0).get("content").getAsString());
        assertEquals("13800000001", stored.get(0).get("telephone").getAsString());
        // The photo field is checked only as a string of digits, since its value comes from the
        // upload and is not fixed.
        assertTrue(stored.get(0).get("photo").getAsString().matches("\\d+"));
    }
}
