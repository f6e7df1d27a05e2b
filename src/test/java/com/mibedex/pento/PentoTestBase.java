package com.mibedex.pento;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.server.PentoServer;
import com.mibedex.pento.server.Store;
import com.mibedex.pento.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the job tests: starts the server replacement for each test, points the app's http and
 * https at it through the JVM's proxy settings, and signs a seeded user in the way the app stores a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the https replacement; Conscrypt breaks its EC setup
public abstract class PentoTestBase {
    /* On a device the runtime's handler ends the app on an uncaught exception; CrashHandler
     * passes crashes on to whatever handler was there before it, so the tests give it one. */
    static {
        // The handler only prints the exception, so a crash passed on from a background thread
        // does not end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    protected PentoServer server;
    protected Store store;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server and store, so seeded data changed by one test never
        // reaches the next.
        server = PentoServer.start();
        store = server.store();
        // Only connections opened after these properties are set go through the server
        // replacement, so this must run before any launch().
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Https goes to a second port, separate from the plain http port.
        System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
    }

    @After
    public void stopServer() {
        // The proxy properties stay set and point at this stopped server until the next test's
        // startServer overwrites them.
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a sign-in by email and the profile refresh that follows it leave in the preferences. */
    protected Store.User signIn(String email) {
        Store.User user = store.userByEmail(email);
        Context c = context();
        // The token is issued by the store itself, so the server replacement accepts it on every
        // request.
        PreferenceHelper.writePentoAccessToken(c, store.signIn(user.id));
        PreferenceHelper.writeRegisterStatus(c, true);
        PreferenceHelper.writeLoginType(c, LoginType.EMAIL_LOGIN);
        PreferenceHelper.writeRegistered_v(c, user.registered_v);
        PreferenceHelper.writeUid(c, user.id);
        // The gender is stored as a string, e.g. 1 becomes "1".
        PreferenceHelper.writeGender(c, user.gender + "");
        PreferenceHelper.writeIcon(c, user.icon_url);
        PreferenceHelper.writeNick(c, user.nick);
        return user;
    }

    /** Runs the main looper (timers included) until the condition holds, letting Volley answer.
     *  After 20 s of looper time it keeps waiting ~10 s more of real time for slow threads on a busy machine. */
    protected void idleUntil(BooleanSupplier done) {
        // The first 200 rounds advance the looper 100 ms each, 20 s in all. The other 500 advance
        // it 1 ms each. Every round also sleeps 20 ms of real time, so 500 × 20 ms gives about 10
        // s.
        for (int i = 0; i < 700; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 200 ? 100 : 1));
            if (done.getAsBoolean()) {
                return;
            }
            // The real sleep lets Volley's worker threads finish and post their answers to the
            // main looper.
            sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** A finger tap at the centre of the view's part on screen, sent to its window. */
    protected static void touch(View v) {
        Rect r = new Rect();
        // The return value isn't checked. For a view with no visible part, the tap lands wherever
        // the rect was left.
        v.getGlobalVisibleRect(r);
        long t = SystemClock.uptimeMillis();
        // Both events go to the root view so hit-testing picks the target, as for a real finger.
        // The up comes 50 ms after the down, far below the long-press delay, so it counts as a
        // tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /** Runs the main looper for a while, e.g. for a screen's timers and requests to settle. */
    protected void idleFor(long millis) {
        // The time is rounded up to 100 ms steps. For example, 150 ms runs two steps: 200 ms of
        // looper time and 40 ms of real sleep.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start, resume and making it visible.
        return controller.setup().get();
    }

    /** Waits until the latest dialog shows and says the text. */
    protected void dialogSays(String text) {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // isShowing keeps an earlier, dismissed dialog from matching. The text must equal one
            // whole view's text.
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            // An implicit intent has no component, so only explicit starts can be followed.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown text views, buttons and edit fields, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        // isShown also checks the ancestors, so a whole hidden subtree is skipped.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are left out. An empty edit field adds nothing, not even its hint.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves a screenshot of the activity's window as <build dir>/screens/<name>.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buildDir property picks the folder. Without it, "target" is used, relative to the
        // working directory.
        File dir = new File(System.getProperty("buildDir", "target"), "screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
