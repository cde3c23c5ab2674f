/*
 * Gives Robolectric tests shared steps for driving the app: signing in through the real login
 * screen against BackendServer, pointing the backend system property either at that server or at a
 * port where nothing answers, and pumping the main looper while real time passes. Results of
 * background work are posted back to the main looper, so signIn, waitFor and pause all alternate
 * short sleeps with idle() until a condition holds or a deadline passes. resetDatabase has to run
 * before a test first touches Database, and bindSyncService before the activity that binds the
 * service is built.
 */
package com.renrivex.antianxiety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renrivex.antianxiety.api.SymptomSyncService;
import com.renrivex.antianxiety.gcm.GCMIntentService;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import unnamed.Database;

/** Shared test helpers: signing in, idling and waiting on the main looper, the database, the sync service. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the backend stand-in, types demo/demo-pass into LoginActivity and taps login, so that
     * LoginTask itself runs "auth", stores the credentials and user_id and adds the device account.
     */
    public static void signIn(Context context) {
        // The server is started before the login screen is built, so the tap below finds it
        // running.
        BackendServer.startForTests();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.login_username)).setText("demo");
        ((EditText) a.findViewById(R.id.login_password)).setText("demo-pass");
        a.findViewById(R.id.login_button).performClick();
        // A successful sign-in finishes the activity. The loop idles every 10 ms so that posted
        // results are delivered, and it gives up after 60 s of real time.
        long end = System.currentTimeMillis() + 60000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // The latest toast is quoted in the failure so the message shows what the screen reported.
        if (!a.isFinishing()) throw new AssertionError("sign-in failed: " + ShadowToast.getTextOfLatestToast());
        // The login activity is taken through pause, stop and destroy so no live instance is left
        // for the test that follows.
        c.pause().stop().destroy();
    }

    /** Points the app at the backend stand-in, or at a port where nothing answers. */
    public static void serverReachable(boolean reachable) {
        // A system property outlives the test, so a caller that passes false has to pass true
        // afterwards, as TrackerTest's tearDown does.
        System.setProperty("antianxiety.backend", reachable ? BackendServer.get().baseUrl() : "http://127.0.0.1:1/app/");
    }

    /** Runs what is due on the main looper (its clock stays where it is). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails "timed out: what" after 60 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once without idling. The deadline is checked only after a false result.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            idle();
        }
    }

    /** Idles the main looper for ms milliseconds of real time. */
    public static void pause(long ms) throws InterruptedException {
        // Each turn sleeps 20 ms and then idles. With ms zero or less the body never runs.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; idle()) Thread.sleep(20);
    }

    /** Drops Database's static instance: each test has its own files, but the static connection survives. */
    public static void resetDatabase() throws Exception {
        // Clearing the private static field makes the next Database.getInstance build a fresh
        // instance. If the field is renamed, getDeclaredField throws NoSuchFieldException.
        Field f = Database.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Has MainActivity's bind of SymptomSyncService reach a real, created service, as on a device. */
    public static void bindSyncService(Application app) {
        // The service is created at this point, and the binder from its onBind is registered for
        // that component name, so a later bind to the component receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SymptomSyncService.class),
                Robolectric.buildService(SymptomSyncService.class).create().get().onBind(new Intent()));
    }

    /** Runs the app's GCM intent service on an intent GCMReceiver started, as the system would, until it stops. */
    public static void runGcmService(Intent intent) throws Exception {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        ServiceController<GCMIntentService> sc = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // The service stopping itself is the sign that it has handled the intent; it is destroyed
        // only after that.
        waitFor("GCM intent handled", () -> shadowOf(sc.get()).isStoppedBySelf());
        sc.destroy();
    }
}
