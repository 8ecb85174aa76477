package com.dalvoza.ruihome.ui.web;

import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.ui.user.AboutAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J26: a web page opened from the about screen shows its title, keeps links inside and goes back through its history. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void pageShowsItsTitleAndBackWalksHistoryThenCloses() {
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
        about.findViewById(R.id.tvPolicyUser).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted(about)).setup().get();
        // The page's WebView is added at runtime as the container's first child.
        WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.container)).getChildAt(0);
        ShadowWebView engine = shadowOf(view);
        String first = web.getString(R.string.url_policy_user), second = web.getString(R.string.url_privacy);
        assertEquals(first, engine.getLastLoadedUrl());

        engine.getWebChromeClient().onReceivedTitle(view, "用户协议"); // the page reports its title
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tvTitleText)).getText().toString());

        // True means the app handled the link itself by loading it here, not in another app.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, second)); // a link opens in this view
        assertEquals(second, engine.getLastLoadedUrl());
        assertFalse(view.getSettings().supportMultipleWindows()); // a link for a new window opens in this view too
        engine.pushEntryToHistory(first); // the engine's history of the two pages
        engine.pushEntryToHistory(second);

        // With history to go back to, back returns to the first page and keeps the screen open.
        back(web);
        assertEquals(first, view.getUrl());
        assertFalse(web.isFinishing());
        // With no history left, back closes the screen.
        back(web);
        assertTrue(web.isFinishing());
    }

    /**
     * Sends both halves of the key press, as a back press completes on the key's release.
     */
    private static void back(WebViewActivity web) {
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
