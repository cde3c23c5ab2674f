/*
 * Walks the launch path under Robolectric and prints what each screen shows. It starts the backend
 * server for tests, builds SplashActivity and then builds each next activity from the intent the
 * previous one started. EnterActivity must show its four buttons, and its enter button must lead
 * to MainActivity. A LoginActivity is printed only if MainActivity started one.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/**
 * The start (README): the backend stand-in on this machine, the manifest's launcher activity under
 * Robolectric, and the app's own flow from there, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOverToTheWelcomeScreenAndEnterGoesOn() throws Exception {
        BackendServer.startForTests();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        Intent next = null;
        // Polls at most 50 times at 100 ms, so the splash has about five seconds to start its next
        // activity; idle runs between polls so timed work can fire.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(EnterActivity.class.getName(), next.getComponent().getClassName());

        Activity enter = Robolectric.buildActivity(EnterActivity.class, next).setup().get();
        show(enter);
        for (int id : new int[] {R.id.button_about, R.id.button_instructions, R.id.button_contact_us, R.id.button_enter}) {
            assertTrue(enter.findViewById(id).isShown());
        }

        System.out.println("> tap Enter");
        enter.findViewById(R.id.button_enter).performClick();
        next = shadowOf(enter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The host binds the sync service that MainActivity binds, as a device would.
        TestSupport.bindSyncService(splash.getApplication());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // A MainActivity that finished during setup is not printed.
        if (!main.isFinishing()) {
            show(main);
        }
        Intent login = shadowOf(main).getNextStartedActivity();
        // Login is optional and is built only when MainActivity's next intent targets
        // LoginActivity.
        if (login != null && LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            show(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Recursion stops at a view that is not shown, so hidden subtrees print nothing; only
        // TextViews with text, buttons included as TextView subclasses, print a line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
