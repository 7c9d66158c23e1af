/*
 * Base class for the Robolectric tests. One BackendServer runs per test class, and the app's
 * static session and car state is reset before each test. Helpers act as a user: they type into
 * fields, click by visible text, read toasts and alert messages, and follow started activities.
 * openMainScreen logs a user in through the launcher path and keeps the login, main and My car
 * activities in fields. qrFrame builds camera frames for the scanner.
 */
package com.galrazo.mycar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrazo.mycar.activity.MainActivity;
import com.galrazo.mycar.activity.XTLoginActivity;
import com.galrazo.mycar.activity.MyCarActivity;
import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.utils.XTHttpRequest;
import com.galrazo.mycar.utils.XTPreferenceManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import host.Host;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** Runs the app in Robolectric against a backend stand-in of its own for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test in a class. A test that stops it must start it again, because
     * stopServer calls stop on whatever is here.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(BackendServer.DATA);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app keeps its state in statics that outlive a test. */
    @Before
    public void resetStatics() {
        XTHttpRequest.PHPSESSID = "";
        // The field is looked up by name, so renaming it in XTHttpRequest makes this step fail at
        // run time.
        ReflectionHelpers.setStaticField(XTHttpRequest.class, "xtHttpRequest", null);
        MainActivity.mMainActivityInstance = null;
        SessionApp.serial_id = "";
        SessionApp.obdsList.clear();
        SessionApp.engine_life = 100;
        MyCarActivity.tijian_TotalScore = 0;
        MyCarActivity.tijian_GZMSUM = 0;
        MyCarActivity.tijian_WTSUM = 0;
    }

    protected static void waitFor(BooleanSupplier done) {
        // Fails with "timed out" when Host.idleUntil reports the condition still unmet after 15000
        // ms.
        assertTrue("timed out", Host.idleUntil(done, 15000));
    }

    /** Keeps the backend busy for this long (it answers one request at a time), as a slow network would. */
    protected static void holdServer(long millis) throws InterruptedException {
        // The latch makes holdServer return only after the thread owns the server's monitor, so
        // the app's next request cannot be served first.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the monitor is released either way when the
                    // block exits.
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        held.await();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the visible view that shows this text (or the row holding it), as a finger would. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        // Walks up from the matched text to the nearest clickable ancestor, stopping at the root,
        // so a label inside a clickable row clicks the row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles 50 ms on a condition that is never true, so posted UI work gets to run. The result
        // is ignored, so this step cannot fail the test.
        Host.idleUntil(() -> false, 50);
    }

    protected static View find(View view, String text) {
        // Searches depth-first in child order and skips GONE and INVISIBLE subtrees. The first
        // TextView, buttons included, whose text equals the string wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The latest dialog the app shows (BaseActivity.alertDialog), as its view tree. */
    protected static View dialog() {
        // Returns the latest dialog even if it is already dismissed; message() waits until one is
        // showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The app's activities are ActivityGroups, whose shadow the host replaces. */
    protected static ShadowActivity shadow(Activity activity) {
        return Shadow.extract(activity);
    }

    /** The message of the alert that the app shows (BaseActivity.alertDialog), once it shows. */
    protected static String message() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialog().findViewById(R.id.message) != null);
        return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
    }

    /** Starts the activity that this one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the intent, so each call advances to the next started activity.
        Intent intent = shadow(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Set by openMainScreen, and null until it runs.
     */
    protected XTLoginActivity login;
    protected MainActivity main;
    protected MyCarActivity mycar;

    /** Logs in with saved credentials as the launcher does, and opens the main screen. */
    protected void openMainScreen(String phone, Intent extras, String... boxes) {
        // Every user created here has password "pw". The first of the boxes is the default the
        // method waits for.
        server.addUser(phone, "pw", "", "", boxes);
        XTPreferenceManager prefs = new XTPreferenceManager(RuntimeEnvironment.getApplication());
        // With credentials saved, the login screen logs in by itself during setup, so the test
        // only waits for its intent.
        prefs.putString("LOGINNAME", phone);
        prefs.putString("PASSWORD", "pw");
        login = Robolectric.buildActivity(XTLoginActivity.class).setup().get();
        waitFor(() -> shadow(login).peekNextStartedActivity() != null);
        Intent intent = shadow(login).getNextStartedActivity();
        // Extras are merged into the login screen's own intent before the main screen is built
        // from it.
        if (extras != null) intent.putExtras(extras);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // My car is the "mycarTab" child activity inside the main screen.
        mycar = (MyCarActivity) main.getLocalActivityManager().getActivity("mycarTab");
        // When boxes are given, waits until the first one is the session's serial_id.
        if (boxes.length > 0) waitFor(() -> boxes[0].equals(SessionApp.serial_id));
    }

    /** A view of My car's tab, or of the main screen's title bar. */
    protected View view(int id) {
        View view = mycar.findViewById(id);
        // When both have the id, My car's own view wins.
        return view != null ? view : main.getWindow().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void tap(int id) {
        view(id).performClick();
    }

    /** A camera preview frame (NV21) of the camera's preview size showing a QR code of this text. */
    protected static byte[] qrFrame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luminance plane plus half as many chroma bytes, so a 640x480 preview
        // needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A value of 255 makes every pixel white before the code is drawn into the luminance
        // plane.
        Arrays.fill(frame, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Draws the 200x200 code at offset (20,20) with dark modules as 0, so the preview
                // must be at least 220 pixels on each side.
                frame[(y + 20) * size.width + x + 20] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
