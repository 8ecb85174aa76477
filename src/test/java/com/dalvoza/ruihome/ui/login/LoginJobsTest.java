/*
 * Drives the app's start, login, recovery, forced-reset, house-choice and password-change flows
 * under Robolectric, one screen at a time. Each screen is opened from the intent the previous one
 * started. `open` first checks that the intent names the expected class, so a test fails at the
 * first screen that leads somewhere else. State passes between screens through the values stored
 * with EasySharedPreferences. `waitFor` polls until asynchronous replies show up as drawables,
 * toasts or started intents. The image and SMS codes are read back from the backend, not typed as
 * fixed values.
 */
package com.dalvoza.ruihome.ui.login;

import static com.dalvoza.ruihome.JobTestSupport.PASSWORD;
import static com.dalvoza.ruihome.JobTestSupport.PHONE;
import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.signIn;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.JobTestSupport;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.SysSetting;
import com.dalvoza.ruihome.ui.main.MainActivity;
import com.haoge.easyandroid.easy.EasySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The start and login jobs through their screens, as the app joins them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Fetched once when JUnit constructs the test instance; JUnit makes a new instance for each
     * test method, so each test fetches its own.
     */
    private final BackendServer backend = JobTestSupport.backend();

    /**
     * `getComponent()` is null for an implicit intent, so such an intent fails here with an
     * exception. `setup()` runs create, start and resume, so the returned activity is resumed and
     * its views are attached.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * `setText` fires the field's text watchers as typing would. The login button's enabled state,
     * checked after clearing the phone, depends on that.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A later launch with nothing stored: the launcher goes to the login screen. */
    private static Intent loginScreen() {
        SysSetting setting = EasySharedPreferences.Companion.load(SysSetting.class);
        // With the flag false, WelcomeAct skips the consent dialog that the first-launch test
        // sees. `apply()` must run before WelcomeAct is built, or WelcomeAct would read the old
        // value and show the dialog.
        setting.setPolicyNotice(false);
        setting.apply();
        // Returned unopened, so callers can hand it to `logIn` or `open`.
        return nextStarted(Robolectric.buildActivity(WelcomeAct.class).setup().get());
    }

    /** Opens the login screen, types phone, password and the image code it shows, and taps login. */
    private LoginAct logIn(Intent intent, String phone, String password) {
        LoginAct login = open(LoginAct.class, intent);
        // The image code is shown asynchronously. Waiting for the drawable means
        // `backend.imageCode()` below refers to the image actually on screen.
        waitFor(() -> ((ImageView) login.findViewById(R.id.imgView)).getDrawable() != null);
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPassword, password);
        type(login, R.id.editCode, backend.imageCode());
        // Only the request is started here. Callers wait for whichever outcome they expect: a
        // started screen or a toast.
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    @Test
    public void firstLaunchAsksForConsentThenShowsLogin() {
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        // Nothing is stored yet, so WelcomeAct shows the consent dialog by itself and starts no
        // screen until the positive button is tapped.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginAct login = open(LoginAct.class, nextStarted(welcome));
        waitFor(() -> ((ImageView) login.findViewById(R.id.imgView)).getDrawable() != null);
        // Accepting stores the flag as false, the same state `loginScreen()` sets by hand for
        // later launches.
        assertFalse(EasySharedPreferences.Companion.load(SysSetting.class).isPolicyNotice());
    }

    @Test
    public void seededUserLogsInToMain() {
        LoginAct login = logIn(loginScreen(), PHONE, PASSWORD);
        // The only check is that the intent started after login names MainActivity.
        open(MainActivity.class, nextStarted(login));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyPhoneSendsNothing() {
        LoginAct login = logIn(loginScreen(), PHONE, "Wrong1234");
        // The text is compared literally with the backend's reply, so it must change if the
        // backend replacement's message changes.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());

        // Clearing the phone must disable the button. `performClick` still calls the listener of a
        // disabled view, so the next click also checks the screen's own empty-field toast.
        type(login, R.id.editPhone, "");
        assertFalse(login.findViewById(R.id.btLogin).isEnabled());
        login.findViewById(R.id.btLogin).performClick();
        assertEquals(login.getString(R.string.login_account_pwd_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedBuildingLookupAfterLoginIsShown() {
        // Replies to the building lookup are emptied. Login itself succeeds, and the follow-up
        // lookup is reported as a network error toast with no next screen.
        backend.answer("app/1.1/enclosure/getBuildingByhouse", null, null);
        LoginAct login = logIn(loginScreen(), PHONE, PASSWORD);
        waitFor(() -> "NETWORK_ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // the launcher's own login goes back to the login screen
        assertEquals(LoginAct.class.getName(), signIn().getComponent().getClassName());
    }

    @Test
    public void secondLaunchLogsInByItself() {
        // With the seeded credentials stored, the launcher's sign-in leads straight to
        // MainActivity. Robolectric resets shown dialogs between tests, so the null check shows
        // that this launch raised none.
        assertEquals(MainActivity.class.getName(), signIn().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forgotPasswordBySmsCodeThenLogsInWithTheNewOne() {
        // The screen is only opened here; nothing is typed before moving to recovery.
        LoginAct login = open(LoginAct.class, loginScreen());
        login.findViewById(R.id.tvNoPassword).performClick();
        ForgetPasswordAct forget = open(ForgetPasswordAct.class, shadowOf(login).getNextStartedActivity());
        type(forget, R.id.etPhoneNum, PHONE);
        forget.findViewById(R.id.btValidate).performClick();
        // The SMS code exists only after the validate click has reached the backend, so it is
        // polled before being typed.
        waitFor(() -> backend.smsCode(PHONE) != null);
        type(forget, R.id.etCheckCode, backend.smsCode(PHONE));
        forget.findViewById(R.id.btLogin).performClick();
        ForgetPassword1Act reset = open(ForgetPassword1Act.class, shadowOf(forget).getNextStartedActivity());
        type(reset, R.id.editPasswordNew, "Fresh2024");
        type(reset, R.id.editPasswordNew2, "Fresh2024");
        reset.findViewById(R.id.btLogin).performClick();
        // This intent leads back to the login screen, where the new password is then used.
        Intent again = nextStarted(reset);
        // Saving the new password must also finish the first recovery screen, not just the reset
        // screen.
        assertTrue(forget.isFinishing());
        open(MainActivity.class, nextStarted(logIn(again, PHONE, "Fresh2024")));
    }

    @Test
    public void forcedResetThenPickingOneOfSeveralHouses() {
        // This second account's login leads to SettingPasswordAct instead of main, so it must
        // choose a password first.
        LoginAct login = logIn(loginScreen(), "13800000002", "Init1234");
        SettingPasswordAct setting = open(SettingPasswordAct.class, nextStarted(login));
        type(setting, R.id.editNewPassword, "Chosen2024");
        type(setting, R.id.editNewPassword2, "Chosen2024");
        setting.findViewById(R.id.btOK).performClick();
        // After saving, the app returns through WelcomeAct, whose next started intent is the login
        // screen used below.
        WelcomeAct welcome = open(WelcomeAct.class, nextStarted(setting));

        // With the new password, this account's login leads to SelectHomeAct because it has more
        // than one house.
        SelectHomeAct select = open(SelectHomeAct.class, nextStarted(logIn(nextStarted(welcome), "13800000002", "Chosen2024")));
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // Both the adapter count and the laid-out child count must reach 2 before `getChildAt(0)`
        // and `getChildAt(1)` return rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).performClick(); // expired: a hint, no entry
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(select.getString(R.string.login_time_over_hint_prefix)));
        assertNull(shadowOf(select).peekNextStartedActivity());
        // The first house is valid: choosing it starts main, finishes the selector and stores that
        // house.
        list.getChildAt(0).performClick();
        Intent main = nextStarted(select);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        waitFor(select::isFinishing);
        // `getEnclosureId` returns a boxed Long and `assertEquals(Object, Object)` compares with
        // `equals`. A plain `102` would box to Integer and never match.
        assertEquals(Long.valueOf(102), EasySharedPreferences.Companion.load(House.class).getEnclosureId());
    }

    @Test
    public void changePasswordFromTheMineTab() {
        // After a password change the app goes back to the login screen, where the new password
        // must work.
        MainActivity main = open(MainActivity.class, signIn());
        main.findViewById(R.id.tvSetting).performClick();
        ChangePasswordAct change = open(ChangePasswordAct.class, shadowOf(main).getNextStartedActivity());
        type(change, R.id.oldPassword, PASSWORD);
        type(change, R.id.newPassword, "Other2024");
        type(change, R.id.newPassword2, "Other2024");
        change.findViewById(R.id.btOk).performClick();
        open(MainActivity.class, nextStarted(logIn(nextStarted(change), PHONE, "Other2024")));
    }

    @Test
    public void newPasswordRulesAndAWrongOldPasswordKeepTheScreen() {
        signIn();
        // `signIn()` stores the user whose password the screen checks. The screen is built without
        // an intent and kept open for every case.
        ChangePasswordAct change = Robolectric.buildActivity(ChangePasswordAct.class).setup().get();
        // Each row gives the old password, the new password, its repeat, and the string resource
        // whose toast is expected. The first three rows are refused by the screen's rules. The
        // fourth passes those rules and reaches the server.
        Object[][] cases = {{PASSWORD, "Ab1", "Ab1", R.string.pwd_stting_rule_length},
                {PASSWORD, "abcdefgh", "abcdefgh", R.string.pwd_stting_rule_toast},
                {PASSWORD, "Other2024", "Other2025", R.string.pwd_forget_hint_2},
                {"Wrong1234", "Other2024", "Other2024", R.string.pwd_old_error}}; // the last is the server's answer
        for (Object[] c : cases) {
            type(change, R.id.oldPassword, (String) c[0]);
            type(change, R.id.newPassword, (String) c[1]);
            type(change, R.id.newPassword2, (String) c[2]);
            change.findViewById(R.id.btOk).performClick();
            String expected = change.getString((Integer) c[3]);
            // `expected` is a new effectively final local in each round, so it can be captured.
            // Waiting for equality, not just any toast, stops the previous round's toast from
            // passing.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the cases may leave the screen or start another.
        assertNull(shadowOf(change).peekNextStartedActivity());
        assertFalse(change.isFinishing());
    }
}

