package com.dalvoza.ruihome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.dalvoza.ruihome.bean.SysSetting;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.ui.login.LoginHelpersKt;
import com.dalvoza.ruihome.ui.login.WelcomeAct;
import com.haoge.easyandroid.easy.EasySharedPreferences;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.hutool.crypto.asymmetric.KeyType;

/** What the app's job tests share: the backend replacement, waiting on the main looper, a signed-in start. */
public final class JobTestSupport {
    /** The seeded user who goes straight to the main screen (stubs/backend/seed.json). */
    public static final String PHONE = "13800000001";
    /**
     * Plain text here; signIn stores it RSA-encrypted.
     */
    public static final String PASSWORD = "Abc12345";

    private JobTestSupport() {
    }

    /**
     * The backend replacement, running and back at its seed; the host's clock, which the instrumented SDK
     * packages read (robolectric.properties) and which starts at 100 ms, set to the wall time the rest reads.
     */
    public static BackendServer backend() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Back at the seed, so each test starts from the same data.
        return BackendServer.start().reset();
    }

    /** Runs the main looper until the condition holds; network calls answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 s of wall time.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Idling runs posted main-thread work; the sleep lets other threads answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs work posted by the callback that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent; getNext takes it, so the next call sees the following one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Leaves what an earlier login leaves behind (policy accepted, phone and RSA-encrypted password
     * kept) and starts the launcher, which logs in by itself; returns the intent it starts.
     */
    public static Intent signIn() {
        SysSetting setting = EasySharedPreferences.Companion.load(SysSetting.class);
        // The values an earlier login leaves.
        setting.setPolicyNotice(false);
        setting.setChangePwd(true);
        setting.apply();
        User user = EasySharedPreferences.Companion.load(User.class);
        user.setTelphone(PHONE);
        // Encrypted with the public key and stored as Base64, as the login stores it.
        user.setPassword(LoginHelpersKt.getRsa().encryptBase64(PASSWORD, KeyType.PublicKey));
        user.apply();
        // setup runs create, start and resume; WelcomeAct then logs in by itself.
        return nextStarted(Robolectric.buildActivity(WelcomeAct.class).setup().get());
    }
}
