/*
 * Drives the content-update flow under Robolectric: UpdaterService runs the daily check against
 * BackendServer, or against a small HttpServer of the test's own in checkAgainst, and fills
 * updates_table. The tests then work the updates list, the store purchase round trip and the
 * download path, starting from MainActivity, EnterActivity or direct service intents. Results are
 * read from shared recorders, not from the service: table rows through count, broadcasts and
 * started services through the application shadow, and commands and fetched GETs through
 * BackendServer's state. The started-service queue is consumed as it is read, so the order of
 * nextService calls decides which intent each test gets.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrivex.antianxiety.api.UpdaterService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.telepuzinator.tabs.TabActivity;
import stub.backend.BackendServer;
import stub.billing.PurchaseActivity;
import stub.billing.StoreBilling;
import unnamed.AssetCache;
import unnamed.BackgroundTask;
import unnamed.ContentListAdapter;
import unnamed.Database;
import unnamed.PreferenceStore;
import unnamed.ZipExtractor;

/** Content updates and purchases: daily check, updates list, free download, paid purchase. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Actions the app sets on the intents that start UpdaterService for a download: DOWNLOAD
     * carries a paid item with its purchase JSON and signature extras, while DOWNLOAD_FREE needs
     * only the sku extra.
     */
    private static final String DOWNLOAD = "com.renrivex.antianxiety.download";
    private static final String DOWNLOAD_FREE = "com.renrivex.antianxiety.download_free";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StoreBilling.reset();
        // Emptying updates_table first makes count() results absolute for this test; the Database
        // instance may outlive a single test, so rows could otherwise carry over.
        Database.getInstance(app).delete("updates_table", null);
    }

    @Test
    public void dailyCheckMergesTheItemsOnceADayAlsoWhenBillingAnswersLast() throws Exception {
        TestSupport.signIn(app);
        // Setting up EnterActivity after sign-in is what queues the daily check; its intent has no
        // action, which is how nextService(null) tells it from download starts.
        Robolectric.buildActivity(EnterActivity.class).setup();
        Intent check = nextService(null);
        // The cast exposes the active-thread count of BackgroundTask's executor, so the loop below
        // can wait for the background work to finish, not just for the server request.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.threadPoolExecutor;
        UpdaterService service = Robolectric.buildService(UpdaterService.class, check).create().startCommand(0, 1).get();
        // The main looper runs only once ProductLoadTask is done, so the billing answer comes last.
        long end = System.currentTimeMillis() + 15000;
        // The loop waits up to 15 s for exactly one update_check and an idle pool; if the deadline
        // passes it simply ends and the assertions below fail.
        while (!(commands("update_check") == 1 && pool.getActiveCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        waitFor("check ends", () -> !UpdaterService.getChecking(service).get());
        // The server's catalogue holds two items, free_pack and paid_pack, and both arrive not yet
        // loaded (update_loaded 0).
        assertEquals(2, count("update_loaded==0"));
        // The paid item comes from the purchase array, so its type is 1, and its timestamp is the
        // number after the colon in its version string.
        assertEquals(1, count("update_sku=='paid_pack' AND update_type==1 AND update_timestamp==1700000100"));
        assertTrue(new PreferenceStore(app).getLong("last_update_check") > 0);
        assertTrue(broadcasts("com.renrivex.antianxiety.new.updates") == 1);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Same intent, second start: last_update_check was just set, so the service must stop
        // without a request; the update_check count below stays at 1.
        UpdaterService again = Robolectric.buildService(UpdaterService.class, check).create().startCommand(0, 2).get();
        idle();
        assertFalse(UpdaterService.getChecking(again).get());
        assertTrue(shadowOf(again).isStoppedBySelf());
        assertEquals(1, commands("update_check"));
    }

    @Test
    public void freeItemTapDownloadsAndUnpacksTheArchive() throws Exception {
        TestSupport.signIn(app);
        MainActivity main = startMain();
        ListView list = openUpdatesFromDialog(main);
        // Row 0 is the free item and row 1 the paid one; the paid tests rely on this order too.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Start loading", ShadowToast.getTextOfLatestToast());
        // download() starts the service with the very intent the app queued and waits for the
        // toast that ends the job.
        download(nextService(DOWNLOAD_FREE), "Downloaded update successfully");
        File res = AssetCache.getResourceDir(app);
        assertTrue(new File(res, "Coping.html").isFile() && new File(res, "WorkBook.plist").isFile());
        // A free item is fetched with the literal hash "free" instead of an issued one.
        assertTrue(fetched().contains("GET /app/get_update.php?hash=free&filename=free_pack 200"));
        assertEquals(1, count("update_sku=='free_pack' AND update_loaded==2"));
        assertEquals(1, broadcasts("com.renrivex.antianxiety.new.downloads"));
        // Two new.updates broadcasts: one from the check that filled the list, one after the
        // download changed the row.
        assertEquals(2, broadcasts("com.renrivex.antianxiety.new.updates"));
        // Once the item is loaded (update_loaded 2) it leaves the list, so 2 rows become 1.
        waitFor("list reloaded", () -> list.getAdapter().getCount() == 1);
        // The Resources tab's workbook now lists the chapter the archive added.
        ((ViewGroup) main.findViewById(TabActivity.TAB_BAR_ID)).getChildAt(1).performClick();
        idle();
        main.findViewById(R.id.button_chapter).performClick();
        ListView resources = (ListView) main.findViewById(R.id.resources_list_view);
        // The Resources list may fill after the click, so it is polled until an entry named Coping
        // appears, taken from the unpacked Coping.html.
        waitFor("chapter listed", () -> {
            for (int i = 0; i < resources.getAdapter().getCount(); i++) {
                if (((ContentListAdapter) resources.getAdapter()).getContent(i).getName().equals("Coping")) return true;
            }
            return false;
        });
    }

    @Test
    public void failedDownloadShowsDownloadFailedAndKeepsTheRow() throws Exception {
        TestSupport.signIn(app);
        // The check puts paid_pack into the table, so the refused download has a row to keep.
        runCheck();
        // An earlier archive of the item is still there; the refused download does not unpack it.
        File res = AssetCache.getResourceDir(app);
        res.mkdirs();
        // The archive is named after the sku and holds one empty entry; only whether that entry
        // ever appears unpacked is checked.
        try (ZipOutputStream zip = new ZipOutputStream(new java.io.FileOutputStream(new File(res, "paid_pack")))) {
            zip.putNextEntry(new ZipEntry("FacingFears.html"));
            zip.closeEntry();
        }
        // A paid item is not served as a free download.
        download(new Intent(app, UpdaterService.class).setAction(DOWNLOAD_FREE)
                .putExtra("com.renrivex.antianxiety.download_sku", "paid_pack"), "Download failed");
        // The server answers 404 because a paid item is never served for hash "free".
        assertTrue(fetched().contains("GET /app/get_update.php?hash=free&filename=paid_pack 404"));
        assertFalse(new File(res, "FacingFears.html").exists());
        // The row stays at update_loaded 0, so the item is still offered.
        assertEquals(1, count("update_sku=='paid_pack' AND update_loaded==0"));
        assertEquals(0, broadcasts("com.renrivex.antianxiety.new.downloads"));
    }

    @Test
    public void paidItemEndsUnpaidUntilPaidThenDownloadsWithTheReceipt() throws Exception {
        TestSupport.signIn(app);
        MainActivity main = startMain();
        ListView list = openUpdatesFromDialog(main);

        // Tapping the paid row starts the store screen for a result, not a download.
        list.performItemClick(list.getChildAt(1), 1, 1);
        runStorePurchase(main);
        // Without markPaid the store's answer is unpaid, so the app shows a "not paid" toast and
        // queues no DOWNLOAD start.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not paid"));
        assertNull(nextService(DOWNLOAD));

        // After markPaid the same tap and store round trip end in a purchase.
        StoreBilling.markPaid("paid_pack");
        list.performItemClick(list.getChildAt(1), 1, 1);
        runStorePurchase(main);
        assertEquals("Start loading", ShadowToast.getTextOfLatestToast());
        Intent paid = nextService(DOWNLOAD);
        assertEquals("paid_pack", paid.getStringExtra("com.renrivex.antianxiety.download_sku"));
        // The purchase JSON and its signature travel as extras; the service hands them to
        // update_purchase, and the server's reply hash is then used in the download URL.
        assertTrue(paid.getStringExtra("com.renrivex.antianxiety.download_origjson").contains("\"productId\":\"paid_pack\""));
        assertFalse(paid.getStringExtra("com.renrivex.antianxiety.download_signature").isEmpty());
        download(paid, "Downloaded update successfully");
        assertEquals(1, commands("update_purchase"));
        // Taking the first key is sound only because update_purchase ran exactly once, as asserted
        // just above, so one hash was issued.
        String hash = BackendServer.get().state().issuedHashes().keySet().iterator().next();
        assertTrue(fetched().contains("GET /app/get_update.php?hash=" + hash + "&filename=paid_pack 200"));
        assertTrue(new File(AssetCache.getResourceDir(app), "FacingFears.html").isFile());
        assertEquals(1, count("update_sku=='paid_pack' AND update_loaded==2"));
    }

    @Test
    public void userCancelledPurchaseShowsNothingAndOwnedItemDownloadsAgain() throws Exception {
        TestSupport.signIn(app);
        runCheck();
        StoreBilling.markPaid("paid_pack");
        MainActivity main = startMain();
        ListView list = openUpdates(main);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The purchase request is taken from the shadow by hand here, so the test can answer it as
        // cancelled instead of running the store screen.
        ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        int toasts = ShadowToast.shownToastCount();
        // A cancelled result with null data must show no toast, so the toast count stays the same.
        shadowOf(main).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With the item already marked paid, this round trip succeeds and queues a DOWNLOAD start.
        list.performItemClick(list.getChildAt(1), 1, 1);
        runStorePurchase(main);
        assertNotNull(nextService(DOWNLOAD));
        // Owned now: a new screen's inventory holds the receipt, which "already owned" hands on.
        MainActivity later = startMain();
        ListView again = openUpdates(later);
        again.performItemClick(again.getChildAt(1), 1, 1);
        runStorePurchase(later);
        assertEquals("Start loading", ShadowToast.getTextOfLatestToast());
        assertEquals("paid_pack", nextService(DOWNLOAD).getStringExtra("com.renrivex.antianxiety.download_sku"));
    }

    @Test
    public void productLoadTaskKeepsOnlySkuColonNumberVersions() throws Exception {
        // Only "a:1" and "e:5" are kept: "b:2:3" has a second colon, "c:x" has no number, "d" has
        // no colon, and the entry keyed "other" has no version; that leaves 2 rows.
        checkAgainst("{\"free\":[{\"version\":\"a:1\"},{\"version\":\"b:2:3\"},{\"version\":\"c:x\"},{\"version\":\"d\"}],"
                + "\"purchase\":[{\"version\":\"e:5\"},{\"other\":\"f:6\"}]}");
        assertEquals(2, count(null));
        assertEquals(1, count("update_sku=='a' AND update_type==0 AND update_timestamp==1"));
        assertEquals(1, count("update_sku=='e' AND update_type==1 AND update_timestamp==5"));
        // A missing array is skipped; the other one is still read.
        checkAgainst("{\"purchase\":[{\"version\":\"g:7\"}]}");
        assertEquals(1, count("update_sku=='g' AND update_type==1"));
    }

    @Test
    public void catalogueShowsNewerVersionsAgainAndTakesTitlesFromTheStore() throws Exception {
        // Three new items give a single broadcast for the whole check.
        checkAgainst("{\"free\":[{\"version\":\"a:10\"},{\"version\":\"b:10\"}],\"purchase\":[{\"version\":\"p:10\"}]}");
        assertEquals(1, broadcasts("com.renrivex.antianxiety.new.updates"));
        ContentValues loaded = new ContentValues();
        loaded.put("update_loaded", 2);
        // Every row is marked loaded (2), so the next check shows what counts as new again.
        Database.getInstance(app).update("updates_table", null, loaded);

        // a rises from 10 to 11 and drops back to not loaded with the new timestamp; b is
        // unchanged and stays loaded; p's older 9 leaves its stored 10. One item is new, so there
        // is one more broadcast.
        checkAgainst("{\"free\":[{\"version\":\"a:11\"},{\"version\":\"b:10\"}],\"purchase\":[{\"version\":\"p:9\"}]}");
        assertEquals(1, count("update_loaded==0"));
        assertEquals(1, count("update_sku=='a' AND update_loaded==0 AND update_timestamp==11"));
        assertEquals(1, count("update_sku=='p' AND update_timestamp==10"));
        assertEquals(2, broadcasts("com.renrivex.antianxiety.new.updates"));

        // Nothing newer than the stored versions arrives, so no broadcast follows.
        checkAgainst("{\"free\":[{\"version\":\"a:11\"}]}");
        assertEquals(2, broadcasts("com.renrivex.antianxiety.new.updates"));

        // Once the store knows product p, a check whose server list is empty still copies the
        // store's title and description into p's row, and that change alone brings the third
        // broadcast.
        StoreBilling.addProduct("p", "Facing fears", "Small steps");
        checkAgainst("{\"free\":[]}");
        assertEquals(1, count("update_sku=='p' AND update_title=='Facing fears' AND update_description=='Small steps'"));
        assertEquals(3, broadcasts("com.renrivex.antianxiety.new.updates"));
    }

    @Test
    public void zipExtractorUnpacksFilesAndDirectoriesAndSkipsPathsOutside() throws Exception {
        File out = new File(app.getCacheDir(), "unzip");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entries cover a plain file, a directory entry, a file inside it, a file whose
            // folder has no entry, and a path leading out of the target; each file's content is
            // its own name so reads can be compared.
            for (String name : new String[] {"a.html", "img/", "img/b.png", "css/c.css", "../evil.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        ZipExtractor.extractZip(new ByteArrayInputStream(bytes.toByteArray()), out.getAbsolutePath());
        assertEquals("a.html", new String(Files.readAllBytes(new File(out, "a.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("img/b.png", new String(Files.readAllBytes(new File(out, "img/b.png").toPath()), StandardCharsets.UTF_8));
        // a file whose folder has no entry of its own
        assertEquals("css/c.css", new String(Files.readAllBytes(new File(out, "css/c.css").toPath()), StandardCharsets.UTF_8));
        // evil.txt would land in cacheDir, the parent of out, if its ../ path were followed.
        assertFalse(new File(app.getCacheDir(), "evil.txt").exists());
        // an archive cut short is reported, not taken as unpacked
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), 40);
        assertThrows(IOException.class, () -> ZipExtractor.extractZip(new ByteArrayInputStream(cut), out.getAbsolutePath()));
    }

    // ---- helpers

    /** Runs the daily check against a server of the test's own that answers update_check with update. */
    private void checkAgainst(String update) throws Exception {
        // Port 0 picks a free port; every request to api.php gets the same ok reply with the given
        // update object, whatever its command.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/api.php", ex -> {
            byte[] body = ("{\"status\":\"ok\",\"update\":" + update + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The old backend property is kept so the finally block can point the app back at it after
        // this server stops.
        String backend = System.getProperty("antianxiety.backend");
        System.setProperty("antianxiety.backend", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
        try {
            // Zeroing the last check time gets past the once-a-day rule, so each call really
            // queries the server.
            new PreferenceStore(app).putLong("last_update_check", 0);
            runCheck();
        } finally {
            server.stop(0);
            if (backend != null) System.setProperty("antianxiety.backend", backend);
        }
    }

    private void runCheck() throws Exception {
        runCheck(new Intent(app, UpdaterService.class));
    }

    private void runCheck(Intent intent) throws Exception {
        // The check runs on a background task; waiting for getChecking to turn false is what marks
        // its end.
        UpdaterService service = Robolectric.buildService(UpdaterService.class, intent).create().startCommand(0, 1).get();
        waitFor("check ends", () -> !UpdaterService.getChecking(service).get());
    }

    /** What binding does on a device: the sync service is created and hands out its Messenger. */
    private MainActivity startMain() {
        TestSupport.bindSyncService(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The check MainActivity started finds new items; its dialog's OK opens the updates list. */
    private ListView openUpdatesFromDialog(MainActivity main) throws Exception {
        // Starting MainActivity queues a check with no action; running it finds new items and
        // raises the dialog.
        runCheck(nextService(null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return listOf(main);
    }

    /** Shows the updates list: the instructions screen, then its updates button. */
    private ListView openUpdates(Activity activity) throws Exception {
        // EnterActivity reaches the instructions screen through its button, MainActivity by
        // showing the fragment directly.
        if (activity instanceof EnterActivity) {
            activity.findViewById(R.id.button_instructions).performClick();
        } else {
            ((MainActivity) activity).showFragment(new unnamed.InstructionsFragment());
        }
        idle();
        activity.findViewById(R.id.button_updates).performClick();
        return listOf(activity);
    }

    private ListView listOf(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.updates_list);
        waitFor("updates listed", () -> {
            // A ListView creates its child rows only during layout, so each poll measures and lays
            // it out at 480x800 before counting the children that performItemClick later needs.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0;
        });
        return list;
    }

    /** The store's purchase screen runs and its answer comes back to the activity, as the system does. */
    private static void runStorePurchase(Activity activity) {
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // The test requires the app to have asked for the purchase with request code 1001.
        assertEquals(1001, buy.requestCode);
        // Only create() runs, so the store screen's result must already be set in onCreate when it
        // is read on the next line.
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).create().get();
        shadowOf(activity).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
    }

    private void download(Intent intent, String toast) throws Exception {
        // Clearing the toasts first stops an earlier toast with the same text from ending the wait
        // at once.
        ShadowToast.reset();
        ServiceController<UpdaterService> sc = Robolectric.buildService(UpdaterService.class, intent).create().startCommand(0, 3);
        // The service runs while the download does and stops itself when it ends.
        assertFalse(shadowOf(sc.get()).isStoppedBySelf());
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    /** The next service start the app asked for with this action (null: none), skipping others. */
    private Intent nextService(String action) {
        Intent i;
        // Every service start read here is consumed, including the skipped ones, so a later call
        // never sees them again.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (UpdaterService.class.getName().equals(i.getComponent().getClassName())
                    && (action == null ? i.getAction() == null : action.equals(i.getAction()))) {
                return i;
            }
        }
        return null;
    }

    private int count(String where) {
        // A null where counts every row of the table.
        Cursor c = Database.getInstance(app).queryWhere("updates_table", where);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int broadcasts(String action) {
        int n = 0;
        // Broadcasts are not consumed, so this counts all of them since the test began.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    private static int commands(String command) {
        int n = 0;
        // BackendServer.get() is null until the server has been started, so these helpers need a
        // started server.
        for (String c : BackendServer.get().state().commands()) {
            if (c.equals(command)) n++;
        }
        return n;
    }

    private static List<String> fetched() {
        return new ArrayList<>(BackendServer.get().state().fetched());
    }
}
