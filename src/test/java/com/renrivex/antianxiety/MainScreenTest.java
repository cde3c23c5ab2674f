/*
 * Each test signs a user in, builds MainActivity through start(), then drives it with clicks,
 * broadcasts and services run by hand, using waitFor wherever work finishes on other threads. The
 * controller and the previous default uncaught-exception handler are kept in fields, so tearDown
 * can destroy an activity a test left alive and undo the crash test's handler. Robolectric only
 * records service starts. nextStartedService therefore buffers all recorded starts and hands them
 * out by service class, so GCM and sync intents can be taken in any order.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.pause;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.renrivex.antianxiety.api.SymptomSyncService;
import com.renrivex.antianxiety.gcm.GCMIntentService;

import java.io.File;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.telepuzinator.tabs.TabActivity;
import stub.backend.BackendServer;
import unnamed.AssessFragment;
import unnamed.InstructionsFragment;
import unnamed.NewsFragment;
import unnamed.PreferenceStore;
import unnamed.ProgressTrackerFragment;
import unnamed.ReportsFragment;
import unnamed.ResourcesFragment;

/** The main screen: tabs, screens over a tab, pulses, updates, push, crash reports, sync notice. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    /**
     * Saved in setUp and put back in tearDown, because the crash test replaces the process-wide
     * default handler.
     */
    private Thread.UncaughtExceptionHandler originalHandler;
    /**
     * Null until start() runs. tearDown destroys it only when the test has not already done so.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.signIn(app);
    }

    @After
    public void tearDown() {
        // Several tests destroy the activity themselves, and the isDestroyed check keeps tearDown
        // from taking it through destroy a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    private MainActivity start() {
        TestSupport.bindSyncService(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // idle lets work the activity posted while starting run before the test inspects it.
        idle();
        return controller.get();
    }

    /**
     * Service starts taken from the shadow application but not yet claimed. It is an instance
     * field, so it is fresh for each test and keeps unmatched starts for later lookups.
     */
    private final java.util.List<Intent> started = new java.util.ArrayList<>();

    /** The first not yet taken start of the service (started services run only when a test runs them). */
    private Intent nextStartedService(Class<?> service) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) started.add(i);
        // All recorded starts are moved into the buffer first, then the oldest one for the class
        // is removed and returned. If the buffer holds a sync start and then a GCM start, asking
        // for GCMIntentService returns the GCM one and keeps the sync start. Removing inside the
        // for-each is fine because the method returns at once.
        for (Intent s : started) {
            // Starts without an explicit component never match any class.
            if (s.getComponent() != null && service.getName().equals(s.getComponent().getClassName())) {
                started.remove(s);
                return s;
            }
        }
        return null;
    }

    /** Runs the app's GCM intent service for each intent GCMReceiver started, as the system would. */
    private void runGcmService() throws Exception {
        // Runs each GCMIntentService start in turn. The loop ends only when none is left,
        // including any started while earlier ones ran.
        Intent i;
        while ((i = nextStartedService(GCMIntentService.class)) != null) TestSupport.runGcmService(i);
    }

    private static ViewGroup tabBar(MainActivity a) {
        // TAB_BAR_ID names the view holding one child per tab.
        return (ViewGroup) a.findViewById(TabActivity.TAB_BAR_ID);
    }

    @Test
    public void fourTabsShowTheirScreensAndAScreenOverATabClosesBackToIt() throws Exception {
        MainActivity a = start();
        ViewGroup bar = tabBar(a);
        assertEquals(4, bar.getChildCount());
        String[] words = {"Assess", "Resources", "Progress tracker", "Reports"};
        Class<?>[] screens = {AssessFragment.class, ResourcesFragment.class, ProgressTrackerFragment.class, ReportsFragment.class};
        assertTrue(a.getCurrentFragment() instanceof AssessFragment);
        // Tabs are clicked from last to first so that every click changes the tab, since Assess
        // (index 0) is current at start.
        for (int i = 3; i >= 0; i--) {
            assertEquals(words[i], ((TextView) bar.getChildAt(i)).getText().toString());
            bar.getChildAt(i).performClick();
            idle();
            Fragment shown = a.getCurrentFragment();
            assertTrue(screens[i].isInstance(shown));
            assertTrue(shown.getView().isShown());
            // Exactly the clicked tab is selected; every other tab must report false.
            for (int j = 0; j < 4; j++) assertEquals(i == j, bar.getChildAt(j).isSelected());
        }

        // News from the Assess header's right button, closed by the Back key: Assess again, new view.
        View assessView = a.getCurrentFragment().getView();
        // News opens over the Assess tab, and the old Assess view is hidden rather than shown.
        assessView.findViewById(R.id.header_button_right).performClick();
        idle();
        assertTrue(a.getCurrentFragment() instanceof NewsFragment);
        assertTrue(a.getCurrentFragment().getView().isShown());
        assertFalse(assessView.isShown());
        a.onBackPressed();
        idle();
        assertTrue(a.getCurrentFragment() instanceof AssessFragment);
        // Back rebuilds Assess with a new view instead of reshowing the hidden one, so the old
        // reference differs.
        assertNotSame(assessView, a.getCurrentFragment().getView());
        assertTrue(a.getCurrentFragment().getView().isShown());
        assertFalse(a.isFinishing());
        // Back on a tab's first screen ends the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void headerInfoButtonPulsesUntilItsInfoIsOpened() throws Exception {
        MainActivity a = start();
        ImageView info = (ImageView) a.getCurrentFragment().getView().findViewById(R.id.header_button_left);
        // While pulsing, the button's drawable is one of two shared crossfade drawables. Seeing
        // either one proves the pulse is running.
        waitFor("info pulse", () -> info.getDrawable() == MainActivity.getQuestionFadeIn(a)
                || info.getDrawable() == MainActivity.getQuestionFadeOut(a));

        info.performClick();
        idle();
        assertTrue(a.getCurrentFragment() instanceof InstructionsFragment);
        // Opening the info stores false under TabInfo_5, the flag read here to show the pulse is
        // over.
        assertFalse(new PreferenceStore(a).getBoolean("TabInfo_5", true));
        pause(1100); // a crossfade under way may still finish
        // After clearing the drawable, a 2.3 s wait must pass with no pulse step putting a
        // crossfade drawable back.
        info.setImageDrawable(null);
        pause(2300);
        assertNull(info.getDrawable());
    }

    private static java.util.Set<Thread> timerThreads() {
        // java.util.Timer names its threads with the Timer- prefix by default, which is how timer
        // threads are recognised.
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    @Test
    public void newsButtonPulsesWhenTheServerHasMoreArticlesUntilNewsIsOpened() throws Exception {
        unnamed.Database.getInstance(app).delete("news_table", null); // the database is process-wide
        // The timer threads alive before start() are recorded so those the activity creates can be
        // told apart.
        java.util.Set<Thread> before = timerThreads();
        MainActivity a = start();
        View news = a.getCurrentFragment().getView().findViewById(R.id.header_button_right);
        // With news_table emptied, the server's articles count as more than stored, so the news
        // button becomes selected and pulses.
        waitFor("news pulse", news::isSelected);
        waitFor("news crossfade", () -> ((ImageView) news).getDrawable() == MainActivity.getNewsFadeIn(a)
                || ((ImageView) news).getDrawable() == MainActivity.getNewsFadeOut(a));

        news.performClick();
        idle();
        assertTrue(a.getCurrentFragment() instanceof NewsFragment);
        assertFalse(news.isSelected());
        a.onBackPressed();
        idle();
        assertFalse(a.getCurrentFragment().getView().findViewById(R.id.header_button_right).isSelected());
        // Once the screen is gone, its crossfade timers end.
        controller.pause().stop().destroy();
        // The crossfade timers have ended once every live Timer- thread already existed before
        // start().
        waitFor("timers end", () -> before.containsAll(timerThreads()));
    }

    @Test
    public void updateBroadcastOffersTheUpdatesListUnlessInstructionsShow() throws Exception {
        MainActivity a = start();
        // The resumed activity receives the new.updates broadcast and shows a dialog titled with
        // dialog_new_update_text.
        a.sendBroadcast(new Intent("com.renrivex.antianxiety.new.updates"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.dialog_new_update_text), shadowOf(dialog).getTitle().toString());
        // The positive button closes the dialog and opens InstructionsFragment with showupdates
        // set, so the updates list opens directly.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Fragment shown = a.getCurrentFragment();
        assertTrue(shown instanceof InstructionsFragment);
        assertTrue(shown.getArguments().getBoolean("showupdates"));

        // While the instructions show, the broadcast shows no dialog.
        ShadowAlertDialog.reset();
        a.sendBroadcast(new Intent("com.renrivex.antianxiety.new.updates"));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void push(String userId, String needSync) {
        // Builds a GCM message the way it is delivered: the RECEIVE action, limited to this
        // package, with the package as its category and string extras. idle then lets the receiver
        // start GCMIntentService.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.addCategory(app.getPackageName());
        push.putExtra("user_id", userId);
        push.putExtra("need_sync", needSync);
        app.sendBroadcast(push);
        idle();
    }

    @Test
    public void pushForTheSignedInUserStartsASyncAndOthersStartNothing() throws Exception {
        MainActivity a = start();
        // ActivityManager is made to report MainActivity as the top task for the rest of the test.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(a, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // Registration work from start() and the sync starts the activity made itself are cleared
        // first, so only starts caused by pushes remain.
        runGcmService();
        while (nextStartedService(SymptomSyncService.class) != null) { /* drain the activity's own starts */ }

        long me = unnamed.ApiClient.getInstance().getUserId();
        // A push for another user id, and one for this user with need_sync 0, must both leave no
        // sync start. Only need_sync 1 for the signed-in user starts one, with start_sync set.
        push(String.valueOf(me + 1), "1");
        push(String.valueOf(me), "0");
        runGcmService();
        assertNull(nextStartedService(SymptomSyncService.class));

        push(String.valueOf(me), "1");
        runGcmService();
        Intent sync = nextStartedService(SymptomSyncService.class);
        assertNotNull(sync);
        assertTrue(sync.getBooleanExtra("com.renrivex.antianxiety.api.start_sync", false));
    }

    @Test
    public void pauseReleasesTheSyncServiceBindingAlsoAfterItsConnectionWasLost() {
        MainActivity a = start();
        // Even after the connection is reported lost, destroying the activity must still unbind
        // it, and the shadow application lists the connection as unbound.
        a.onServiceDisconnected(new ComponentName(a, SymptomSyncService.class)); // the service's process ended
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(a));
    }

    @Test
    public void syncShowsTheProgressNotificationWhileItRuns() throws Exception {
        start();
        // Takes the sync start queued while MainActivity started and runs it by hand, since
        // Robolectric does not run started services.
        Intent sync = nextStartedService(SymptomSyncService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<SymptomSyncService> sc = Robolectric.buildService(SymptomSyncService.class, sync).create();
        sc.get().onStartCommand(sync, 0, 1); // the main looper waits, so the task's result can't end it yet
        // While the task runs, notification 10234 carries notification_ticker as its title and
        // notification_text as its text. It is cancelled once the sync ends.
        Notification n = shadowOf(nm).getNotification(10234);
        assertNotNull(n);
        assertEquals(app.getString(R.string.notification_ticker), shadowOf(n).getContentTitle().toString());
        assertEquals(app.getString(R.string.notification_text), shadowOf(n).getContentText().toString());
        waitFor("sync done", () -> shadowOf(nm).getNotification(10234) == null);
        sc.destroy();
    }

    @Test
    public void uncaughtExceptionIsWrittenMailedAndHandedOn() throws Exception {
        // Port 0 lets GreenMail bind a free local port, which the smtp system properties then pass
        // to the app's crash mailer.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            smtp.setUser("crash-reports@mail.example", "crash-reports@mail.example", "PASSWORD_PLACEHOLDER");
            System.setProperty("antianxiety.smtp.host", "127.0.0.1");
            System.setProperty("antianxiety.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
            Throwable[] handedOn = new Throwable[1];
            // The test's handler is installed before start(), so the crash handling set up with
            // the activity passes the exception on to it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            start();

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom", new ArithmeticException("root cause"));
            });
            crashing.start();
            // An uncaught exception is handled on the crashing thread before it ends, so join
            // (limited to 20 s) waits until the log is written and the mail sent.
            crashing.join(20000);

            assertNotNull(handedOn[0]);
            assertEquals("boom", handedOn[0].getMessage());
            // The log goes to ProgressTrackerCrash on external storage, named errlog plus digits,
            // and holds the message and a cause line with the cause's class.
            File[] logs = new File(Environment.getExternalStorageDirectory(), "ProgressTrackerCrash").listFiles();
            assertEquals(1, logs.length);
            assertTrue(logs[0].getName().matches("errlog\\d+\\.txt"));
            String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
            assertTrue(log.contains("Message: boom"));
            assertTrue(log.contains("Cause: java.lang.ArithmeticException: root cause"));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            // Exactly one mail arrives, its subject starting with Bug report and its body holding
            // the same message text.
            assertTrue(mails[0].getSubject().startsWith("Bug report "));
            assertTrue(((String) mails[0].getContent()).contains("Message: boom"));
        } finally {
            // The smtp properties are cleared in finally so later tests don't try to mail through
            // a stopped server.
            System.clearProperty("antianxiety.smtp.host");
            System.clearProperty("antianxiety.smtp.port");
            smtp.stop();
        }
    }
}
