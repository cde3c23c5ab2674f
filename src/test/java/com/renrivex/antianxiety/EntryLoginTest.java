/*
 * Drives the splash, welcome (EnterActivity) and login screens and the account authenticator under
 * Robolectric, against a backend stub started before every test and a billing stub reset before
 * every test. A test builds an activity, clicks views through helpers that flush the main looper,
 * and checks the latest toast, the header title or the intents the shadow application recorded.
 * Recorded activity and service starts form queues, and each helper call takes one off, so a test
 * must drain them in the order they were made. TestSupport.signIn itself queues a MainActivity
 * start, which tests that sign in first take off before reading their own starts.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivex.antianxiety.accounts.AuthActivity;
import com.renrivex.antianxiety.accounts.AuthenticatorService;
import com.renrivex.antianxiety.api.UpdaterService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.billing.PurchaseActivity;
import stub.billing.StoreBilling;
import unnamed.Database;
import com.google.android.gcm.GCMRegistrar;

@RunWith(RobolectricTestRunner.class)
public class EntryLoginTest {
    /**
     * The Robolectric application; its shadow records every started activity, service and binding
     * that the assertions read back.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The backend is restarted and billing reset before each test, so recorded commands,
        // mailed requests and purchases from one test cannot leak into the next.
        BackendServer.startForTests();
        StoreBilling.reset();
    }

    // ---- helpers ----

    private static void click(Activity a, int id) {
        // idle() runs the main looper, so the click's posted work (layout swaps, toasts, started
        // intents) has finished before the caller asserts.
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent nextActivity() {
        // Each call consumes one recorded start. A second call returns the next start, or null
        // once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next started service with this action, skipping plain starts. */
    private Intent nextService(String action) {
        // Starts with any other action are consumed and dropped on the way, so a later call can't
        // find them. Null means the queue ran dry.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    private static String toast() {
        // Reads only the most recent toast, so a test checks the message of the last action it
        // made.
        return ShadowToast.getTextOfLatestToast();
    }

    private static LoginActivity login() {
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // inflated and it is resumed when returned.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EnterActivity enter() {
        return Robolectric.buildActivity(EnterActivity.class).setup().get();
    }

    // ---- splash screen ----

    @Test
    public void splashBackOpensEnterOnceAndCancelsTheTimer() throws Exception {
        // Back is pressed at once, before the splash timer can fire on its own.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        s.onBackPressed();
        assertTrue(s.isFinishing());
        // The 1.5 s wait gives a timer that was not cancelled time to start EnterActivity a second
        // time. The final assertNull would then catch that duplicate start.
        Thread.sleep(1500);
        idle();
        assertEquals(EnterActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(nextActivity());
    }

    // ---- welcome screen ----

    @Test
    public void aboutShowsTitledHtmlAndHeaderBackReturnsToWelcome() {
        EnterActivity a = enter();
        // The welcome screen's buttons take the regular face.
        assertEquals(unnamed.FontCache.getRegularTypeface(a), ((TextView) a.findViewById(R.id.button_about)).getTypeface());
        click(a, R.id.button_about);
        assertEquals("About us", text(a, R.id.header_title));
        // The about text comes from HTML, so the view holds a Spanned. The plain string must keep
        // no list tags, and the heading must carry a bold span.
        Spanned about = (Spanned) ((TextView) a.findViewById(R.id.text)).getText();
        String s = about.toString();
        assertTrue(s, s.contains("A progress tracker") && !s.contains("<li>"));
        StyleSpan[] bold = about.getSpans(0, about.length(), StyleSpan.class);
        boolean boldHeading = false;
        // Looks for one bold span covering exactly the heading text. Other bold spans, or spans
        // over different text, don't count.
        for (StyleSpan b : bold) {
            boldHeading |= b.getStyle() == Typeface.BOLD
                    && s.substring(about.getSpanStart(b), about.getSpanEnd(b)).equals("What it offers");
        }
        assertTrue("custom bold tag", boldHeading);
        // Header back swaps the about content for the welcome layout instead of finishing, so the
        // enter button exists again and the text view is gone.
        click(a, R.id.header_button_left_back);
        assertNotNull(a.findViewById(R.id.button_enter));
        assertNull(a.findViewById(R.id.text));
    }

    @Test
    public void instructionsListsUpdatesAndItsButtonsWork() throws Exception {
        // signIn queues a MainActivity start. Taking it here leaves later nextActivity calls
        // pointing at this test's own starts.
        TestSupport.signIn(app);
        nextActivity();
        EnterActivity a = enter();
        click(a, R.id.button_instructions);
        assertEquals("Instructions", text(a, R.id.header_title));
        assertTrue(text(a, R.id.instructions_text).contains("Take the assessment"));
        ListView list = a.findViewById(R.id.updates_list);
        // The updates list stays hidden until the updates tab is chosen.
        assertEquals(View.GONE, list.getVisibility());

        // The update check EnterActivity starts fills updates_table and broadcasts new.updates.
        Robolectric.buildService(UpdaterService.class).create().startCommand(0, 1);
        // A loaded update is not listed.
        Database.getInstance(app).execSQL("INSERT INTO updates_table (update_type, update_sku, update_timestamp, update_loaded) VALUES (0, 'old_pack', 1, 2)");
        click(a, R.id.button_updates);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(a.findViewById(R.id.button_updates).isSelected());
        // The adapter is filled off the main thread, so waitFor polls for exactly two rows. A
        // third row would mean the inserted old_pack row was listed.
        waitFor("updates listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // With a null convertView, getView inflates a fresh row, so the test can read a row's
        // title and text without the list laying itself out. Row 0 is the free pack and row 1 the
        // paid one.
        View free = list.getAdapter().getView(0, null, list);
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals("Free", ((TextView) free.findViewById(R.id.title)).getText().toString());
        assertEquals("free_pack", ((TextView) free.findViewById(R.id.text)).getText().toString());
        assertEquals("Payed", ((TextView) paid.findViewById(R.id.title)).getText().toString());

        // Tapping the free update asks UpdaterService to download it.
        list.performItemClick(free, 0, 0);
        // The tap posts a toast and starts UpdaterService with the download_free action.
        // nextService skips any plain starts queued earlier, such as the update check.
        assertEquals("Start loading", toast());
        Intent download = nextService("com.renrivex.antianxiety.download_free");
        assertEquals("free_pack", download.getStringExtra("com.renrivex.antianxiety.download_sku"));

        // Home hides the list again. Books and company each start a view intent whose data is the
        // URL taken from string resources.
        click(a, R.id.button_home);
        assertEquals(View.GONE, list.getVisibility());
        click(a, R.id.button_books);
        assertEquals(app.getString(R.string.url_books), nextActivity().getDataString());
        click(a, R.id.button_company);
        Intent company = nextActivity();
        assertEquals(Intent.ACTION_VIEW, company.getAction());
        assertEquals(app.getString(R.string.url_company), company.getDataString());

        // The first Back only leaves instructions for the welcome layout. The second, on the
        // welcome layout, finishes the activity.
        a.onBackPressed();
        idle();
        assertNotNull(a.findViewById(R.id.button_enter));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactUsMailsAndEnterOpensMain() {
        EnterActivity a = enter();
        // Contact us starts a SENDTO intent whose URI is mailto: followed by the contact_email
        // string.
        click(a, R.id.button_contact_us);
        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.contact_email), mail.getDataString());
        // Enter both starts MainActivity and finishes the welcome screen.
        click(a, R.id.button_enter);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Buys the paid update from the Enter screen; returns the result toast. */
    private String buyPaidUpdate() throws Exception {
        // Builds a fresh EnterActivity each call, so a second purchase goes through a new billing
        // setup and inventory query.
        EnterActivity a = enter();
        click(a, R.id.button_instructions);
        ListView list = a.findViewById(R.id.updates_list);
        waitFor("updates listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Index 1 is the paid row, as the list test shows.
        View paid = list.getAdapter().getView(1, null, list);
        // The tap works once the setup's inventory query (EnterSetupListener) has finished.
        Intent[] buy = new Intent[1];
        // Each poll taps the row again, because early taps start nothing. The one-element array
        // lets the lambda hand out the first purchase intent it sees.
        waitFor("store purchase started", () -> {
            list.performItemClick(paid, 1, 1);
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            return (buy[0] = started == null ? null : started.intent) != null;
        });
        // The billing stub's PurchaseActivity sets its result during create(). That code and
        // intent are fed back to the welcome screen the way onActivityResult would receive them.
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, buy[0]).create().get();
        shadowOf(a).receiveResult(buy[0], shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // idle lets the result handling run and post its toast before the toast is read.
        idle();
        return toast();
    }

    @Test
    public void paidUpdateBoughtFromTheWelcomeScreenDownloadsAndOnceOwnedDownloadsAgain() throws Exception {
        // The paid row only appears after an update check has run. A positive saved
        // last_update_check marks that check as done.
        TestSupport.signIn(app);
        Robolectric.buildService(UpdaterService.class).create().startCommand(0, 1);
        waitFor("update check", () -> new unnamed.PreferenceStore(app).getLong("last_update_check") > 0);

        // markPaid is called with the paid SKU before buying, and the test then expects the
        // purchase to end in a download.
        StoreBilling.markPaid("paid_pack");
        assertEquals("Start loading", buyPaidUpdate());
        // A paid download uses the plain download action and carries a signature extra next to the
        // SKU, unlike the free download_free start.
        Intent download = nextService("com.renrivex.antianxiety.download");
        assertEquals("paid_pack", download.getStringExtra("com.renrivex.antianxiety.download_sku"));
        assertNotNull(download.getStringExtra("com.renrivex.antianxiety.download_signature"));

        // Already owned: the receipt comes from the inventory EnterInventoryCallback kept.
        assertEquals("Start loading", buyPaidUpdate());
        // The second purchase must still queue a download of the same SKU.
        assertEquals("paid_pack", nextService("com.renrivex.antianxiety.download")
                .getStringExtra("com.renrivex.antianxiety.download_sku"));
    }

    /** Runs the GCM service for each answer of the push service, as the system would. */
    private void runGcmService() throws Exception {
        // Runs every queued REGISTRATION start through the GCM service. The loop ends only when
        // none is left, including any queued while earlier ones ran.
        for (Intent i; (i = nextService("com.google.android.c2dm.intent.REGISTRATION")) != null; ) {
            TestSupport.runGcmService(i);
        }
    }

    @Test
    public void firstRunWithoutAnAccountThenSignInSendsTheUsersPushTokenToTheServer() throws Exception {
        // Entering without an account: MainActivity is built from the intent the welcome screen
        // started, and it at once starts LoginActivity.
        click(enter(), R.id.button_enter);
        TestSupport.bindSyncService(app);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, nextActivity()).setup();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Without an account the first MainActivity must not appear among the bound service
        // connections.
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(first.get()));
        // A registration the server answers with an empty reply is not taken as done.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Length -1 tells HttpServer to send the 200 status with no body at all, which is the
        // empty reply under test.
        empty.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        empty.start();
        // The backend system property is pointed at this empty server, so the registration's
        // server call gets the empty reply.
        System.setProperty("antianxiety.backend", "http://127.0.0.1:" + empty.getAddress().getPort() + "/app/");
        try {
            runGcmService();
        } finally {
            // The finally block stops the empty server even when the GCM run throws, before
            // serverReachable is called.
            empty.stop(0);
            TestSupport.serverReachable(true);
        }
        // The server registration flag stays false, so the empty reply was not counted as success.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // The first MainActivity is destroyed and GCM run again, so any registration work it left
        // is drained before the signed-in run.
        first.pause().stop().destroy();
        idle();
        runGcmService();

        // After sign-in a new MainActivity registers again. Afterwards the stub must hold exactly
        // one token for user id 7, the id signIn stores as the login test checks.
        TestSupport.signIn(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextActivity()).setup();
        runGcmService();
        assertEquals(1, BackendServer.get().state().deviceTokens(7).size());
        main.pause().stop().destroy();
    }

    // ---- login ----

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        // The empty username is reported first. Only once a username is typed does the empty
        // password get its own message.
        click(a, R.id.login_button);
        assertEquals("No username specified", toast());
        ((EditText) a.findViewById(R.id.login_username)).setText("demo");
        click(a, R.id.login_button);
        assertEquals("No password specified", toast());
        ((EditText) a.findViewById(R.id.login_password)).setText("wrong");
        click(a, R.id.login_button);
        // The button is disabled while the request runs, so its re-enabling marks the answer as
        // handled and the toast as posted.
        waitFor("login answered", () -> a.findViewById(R.id.login_button).isEnabled());
        assertEquals("wrong user/pass", toast());
        assertFalse(a.isFinishing());

        // The right password, answered after the screen is closed: nothing is stored or opened.
        ((EditText) a.findViewById(R.id.login_password)).setText("demo-pass");
        // The button is kept in a local because the activity is destroyed right after the click.
        // waitFor then polls this detached view.
        View button = a.findViewById(R.id.login_button);
        button.performClick();
        c.pause().stop().destroy();
        waitFor("login answered", button::isEnabled);
        assertNull(nextActivity());
        // No device account of the authenticator's type may exist, and the preference store's
        // account name must still be null.
        assertEquals(0, AccountManager.get(app).getAccountsByType("org.renrivex.android").length);
        assertNull(new unnamed.PreferenceStore(app).getAccount()[0]);
    }

    @Test
    public void loginWithTheStandInUserStoresTheAccountAndOpensMain() {
        // signIn logs in with a user the backend stub accepts. The assertions then check both
        // places the login writes: the preference store (name, password, user id) and
        // AccountManager.
        TestSupport.signIn(app);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        unnamed.PreferenceStore prefs = new unnamed.PreferenceStore(app);
        assertEquals("demo", prefs.getAccount()[0]);
        assertEquals("demo-pass", prefs.getAccount()[1]);
        assertEquals(7, prefs.getLong("user_id"));
        // The stub logs each command it receives, so an auth entry shows the login really reached
        // the server.
        assertEquals("demo", AccountManager.get(app).getAccountsByType("org.renrivex.android")[0].name);
        assertTrue(BackendServer.get().state().commands().contains("auth"));
    }

    @Test
    public void loginLinksAndHeaderButtonsLeadWhereTheySay() {
        LoginActivity a = login();
        // Instructions from the login screen replace the form, and header back brings the username
        // field back.
        click(a, R.id.login_instructions);
        assertEquals("Instructions", text(a, R.id.header_title));
        click(a, R.id.header_button_left_back);
        assertNotNull(a.findViewById(R.id.login_username));
        click(a, R.id.login_noaccount);
        Intent signUp = nextActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals(app.getString(R.string.url_signup), signUp.getDataString());
        // The header's left button finishes the login screen.
        click(a, R.id.header_button_left);
        assertTrue(a.isFinishing());
    }

    // ---- forgotten password or user name ----

    private static AlertDialog submitEmail(LoginActivity a, String email) throws Exception {
        ((EditText) a.findViewById(R.id.forget_email)).setText(email);
        click(a, R.id.submit);
        // The wait ends when the field is gone (success replaced the form) or enabled again
        // (failure, or no request sent). The latest dialog returned may be null when none was
        // built.
        waitFor("email answered", () -> a.findViewById(R.id.forget_email) == null || a.findViewById(R.id.forget_email).isEnabled());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forgotLinksSendTheirOwnCommandEachTime() throws Exception {
        LoginActivity a = login();
        click(a, R.id.login_forget_pass);
        int asked = BackendServer.get().state().commands().size();
        // Submitting with the field empty sends nothing. The field stays enabled, the command
        // count is unchanged and no dialog appears.
        click(a, R.id.submit);
        assertTrue(a.findViewById(R.id.forget_email).isEnabled());
        assertEquals(asked, BackendServer.get().state().commands().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A known address makes the server record a reset_password mail. The confirm dialog's
        // positive button then returns to the login form.
        AlertDialog done = submitEmail(a, "demo@example.com");
        assertEquals(app.getString(R.string.forget_confirm), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(a.findViewById(R.id.login_username));

        // Forgot username sends forgot_login, and cancelling its dialog also returns to the form.
        click(a, R.id.login_forget_username);
        submitEmail(a, "demo@example.com").cancel();
        idle();
        assertNotNull(a.findViewById(R.id.login_username));
        click(a, R.id.login_forget_pass);
        submitEmail(a, "demo@example.com");
        // Opening forgot password again sends another reset_password, so the mail log holds all
        // three requests in the order made.
        assertEquals(java.util.Arrays.asList("reset_password demo@example.com",
                "forgot_login demo@example.com", "reset_password demo@example.com"),
                BackendServer.get().state().mailed());
    }

    @Test
    public void forgotWithAnUnknownEmailShowsTheServerError() throws Exception {
        LoginActivity a = login();
        click(a, R.id.login_forget_username);
        // For an unknown address no dialog is left showing, the server's error text arrives as a
        // toast, and the mail log stays empty.
        AlertDialog shown = submitEmail(a, "nobody@example.com");
        assertFalse(shown.isShowing());
        assertEquals("e-mail not found", toast());
        assertTrue(BackendServer.get().state().mailed().isEmpty());
    }

    // ---- device account ----

    @Test
    public void systemAddAccountReachesTheAuthErrorScreen() throws Exception {
        // Finds the authenticator the way the system does: the bind action resolves to
        // AuthenticatorService, and its meta-data names the XML resource that declares the account
        // type.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
        assertEquals(AuthenticatorService.class.getName(), found.serviceInfo.name);
        int xml = found.serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator");
        XmlResourceParser parser = app.getResources().getXml(xml);
        // The loop has no body because next() both advances the parser and returns the event type.
        // It stops on the first start tag, whose accountType attribute is read.
        while (parser.next() != XmlResourceParser.START_TAG) { }
        assertEquals("org.renrivex.android",
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // The authenticator binder checks that its caller holds ACCOUNT_MANAGER, so the permission
        // is granted before any call.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // onBind returns the authenticator's binder. asInterface wraps it so the test can call
        // addAccount as AccountManager would.
        IAccountAuthenticator auth = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get().onBind(bind));
        // A one-element array carries the result out of the anonymous callback. Any error fails
        // the test at once.
        Bundle[] result = new Bundle[1];
        auth.addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle b) { result[0] = b; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { fail(message); }
        }, "org.renrivex.android", null, null, new Bundle());
        // addAccount answers with an intent for AuthActivity instead of an account. That screen
        // shows the auth error text as the first child of its layout.
        Intent screen = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthActivity.class.getName(), screen.getComponent().getClassName());
        AuthActivity shown = Robolectric.buildActivity(AuthActivity.class, screen).setup().get();
        // android.R.id.content is the frame that holds the activity's content view, so child 0 is
        // the activity's own root layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.auth_error_text), ((TextView) layout.getChildAt(0)).getText().toString());

        // A credentials update opens the same screen, and closing it tells the caller.
        int[] error = new int[1];
        // This callback records the error code instead of failing, because closing the screen is
        // expected to report an error.
        auth.updateCredentials(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle b) { result[0] = b; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { error[0] = code; }
        }, new Account("demo", "org.renrivex.android"), null, new Bundle());
        screen = result[0].getParcelable(AccountManager.KEY_INTENT);
        // Finishing AuthActivity without setting a result must report ERROR_CODE_CANCELED to the
        // waiting response.
        Robolectric.buildActivity(AuthActivity.class, screen).setup().get().finish();
        assertEquals(AccountManager.ERROR_CODE_CANCELED, error[0]);
    }
}
