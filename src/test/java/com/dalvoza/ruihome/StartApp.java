// The start command (not a test; its name is outside surefire's test patterns): runs the app in its host,
// Robolectric, as Android would — App, then the manifest's launcher — against the backend replacement and the
// pjsua2 stand-in, and takes the first run through consent and login to the main screen, printing each screen
// (activity and visible texts) and saving it as target/screens/<n>-<activity>.png.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.dalvoza.ruihome;

import static com.dalvoza.ruihome.JobTestSupport.nextStarted;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Native graphics make drawing the window into a Bitmap produce real pixels, so the saved PNGs
 * show the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The screen in front; open() pauses and stops it before starting the next, as the system
     * does.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Counts the screens shown, from 1; it numbers both the printout and the PNG file name.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        BackendServer backend = JobTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App: " + app.getClass().getName() + " started; backend on " + BackendServer.BASE);
        // installed as with `adb install -g`: the runtime permissions the manifest asks for are granted
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The manifest's launcher activity, started as a tap on the app icon would start it.
        Activity welcome = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The consent dialog shows only on a first run; otherwise this is null, and the screen is
        // saved without it.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        show(welcome, policy);
        if (policy != null) {
            policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Activity login = open(nextStarted(welcome));
        // The image code must have arrived before its code is typed, or the login would send a
        // different one.
        waitFor(() -> ((ImageView) login.findViewById(R.id.imgView)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.editPhone)).setText(JobTestSupport.PHONE);
        ((EditText) login.findViewById(R.id.editPassword)).setText(JobTestSupport.PASSWORD);
        ((EditText) login.findViewById(R.id.editCode)).setText(backend.imageCode());
        show(login, null);
        login.findViewById(R.id.btLogin).performClick();
        Activity main = open(nextStarted(login));
        // Waits until App reports its status, which the line below prints as SIP registration.
        waitFor(() -> App.Companion.getCURRENT_STATUS());
        show(main, null);
        System.out.println("SIP account registered with the pjsua2 stand-in");
    }

    /** Starts the activity the intent names, as the system does, and moves the one before it to the back. */
    private Activity open(Intent intent) throws IOException {
        // The screen before is paused and stopped like one sent to the back.
        if (current != null) {
            current.pause().stop();
            // It is destroyed only if it finished itself; otherwise it stays, as in a back stack.
            if (current.get().isFinishing()) current.destroy();
        }
        try {
            // The intent must name its component; an implicit intent would fail here.
            current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current.get();
    }

    /** Prints the activity and its visible texts and saves the window (and a dialog over it) as a PNG. */
    private void show(Activity activity, AlertDialog dialog) throws IOException {
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        texts(root, texts);
        if (dialog != null) texts(dialog.getWindow().getDecorView(), texts);
        System.out.println("Screen " + (++screens) + ": " + activity.getClass().getName() + " " + texts);
        // A window not yet laid out has size 0, and a zero-size bitmap cannot be created, so each
        // side is at least 1 pixel.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            // Dims the window behind the dialog, as the system does.
            canvas.drawColor(0x99000000);
            // Centres the dialog: a 1080x1920 window with a 900x600 box draws it at (90, 660).
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // For example, target/screens/3-MainActivity.png.
        File file = new File("target/screens", screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getAbsolutePath());
    }

    private static void texts(View view, List<String> into) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return; // hidden, or off screen (another page)
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, so the printout has what the user sees.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            // A filled password field prints as stars so the log does not hold the password; an
            // empty one still shows its hint.
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod && text.length() > 0) shown = "********";
            // Newlines become spaces to keep each screen on one printed line.
            if (shown != null && shown.length() > 0) into.add(shown.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
