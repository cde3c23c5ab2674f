package com.renrivex.antianxiety;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Shared test helper: signs in as the backend stand-in's user through the real login screen. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the backend stand-in, types demo/demo-pass into LoginActivity and taps login, so that
     * LoginTask itself runs "auth", stores the credentials and user_id and adds the device account.
     */
    public static void signIn(Context context) {
        BackendServer.startForTests();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.login_username)).setText("demo");
        ((EditText) a.findViewById(R.id.login_password)).setText("demo-pass");
        a.findViewById(R.id.login_button).performClick();
        long end = System.currentTimeMillis() + 60000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        if (!a.isFinishing()) throw new AssertionError("sign-in failed: " + ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }
}
