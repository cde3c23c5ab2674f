/*
 * Runs SymptomSyncService in-process under Robolectric against the backend server for tests. Each
 * test resets the database, signs in, starts the service with or without a first sync and talks to
 * it through the Messenger its onBind returns, with replies collected in received. A test knows
 * the service is done by polling the preferences it writes and by its task list being empty, read
 * under that list's lock. The backend's recorded commands, requests and stored rows show what was
 * sent, and SQL over the local tables shows what was kept.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.resetDatabase;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static com.renrivex.antianxiety.TrackerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.os.*;

import com.renrivex.antianxiety.api.SymptomSyncService;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.backend.BackendServer;
import unnamed.*;

/** SymptomSyncService: first sync, two-way sync, triggers, clients, errors. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private Application app;
    private SymptomSyncService service;
    private Messenger serviceMessenger;
    /**
     * Synchronized list of the what values the client handler receives; the tests look for 9 in
     * it.
     */
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), m -> received.add(m.what)));

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetDatabase();
        TestSupport.signIn(app);
    }

    @After
    public void tearDown() {
        // Restored after every test, failed ones included, so a test that cut the server off does
        // not leave it off.
        TestSupport.serverReachable(true);
    }

    private PreferenceStore prefs() {
        return new PreferenceStore(app);
    }

    private void startService(boolean startSync) {
        // The boolean extra decides whether the started command begins a first sync.
        Intent intent = new Intent(app, SymptomSyncService.class).putExtra("com.renrivex.antianxiety.api.start_sync", startSync);
        // Created and started once, then bound with the same intent, so all messages go through
        // the binder's Messenger.
        service = Robolectric.buildService(SymptomSyncService.class, intent).create().startCommand(0, 1).get();
        serviceMessenger = new Messenger(service.onBind(intent));
    }

    private void send(int what, Object obj) throws Exception {
        Message m = Message.obtain(null, what, obj);
        // Every message names client as replyTo, so replies land in received; the idle afterwards
        // lets the main looper deliver them.
        m.replyTo = client;
        serviceMessenger.send(m);
        idle();
    }

    private boolean idleService() {
        // Locks the same list object that holds the service's tasks, so it is not read while being
        // changed.
        synchronized (SymptomSyncService.getTasks(service)) {
            return SymptomSyncService.getTasks(service).isEmpty();
        }
    }

    private static int count(String command) {
        // How many times the backend recorded a command name, so 1 for sync2 after one two-way
        // sync.
        return Collections.frequency(BackendServer.get().state().commands(), command);
    }

    private void firstSync() throws Exception {
        startService(true);
        // The first sync counts as over once lastreports is set and no task is left.
        waitFor("first sync", () -> prefs().getBoolean("lastreports", false) && idleService());
    }

    @Test
    public void firstSyncFetchesTheDefinitionsThenTheRecordsUpToToday() throws Exception {
        TestSupport.serverReachable(false);
        startService(true);
        waitFor("failed sync", this::idleService);
        // Offline, the first sync fails without setting either flag and leaves details_last at 0.
        assertFalse(prefs().getBoolean("lastsymptoms", false) || prefs().getBoolean("lastreports", false));
        assertEquals(0, prefs().getLong("details_last"));

        TestSupport.serverReachable(true);
        send(14, null);
        waitFor("first sync", () -> prefs().getBoolean("lastreports", false) && idleService());
        // After the retry, the local tables hold the backend's symptoms and its already uploaded
        // records.
        assertEquals(Arrays.asList("1", "2", "3", "4", "101"), column("SELECT symp_id FROM symptoms_table ORDER BY symp_id"));
        assertEquals(Arrays.asList("Work", "45"), column("SELECT tr_symp_p1 FROM records_table WHERE tr_record_uploaded=1 ORDER BY tr_id"));
        assertTrue(prefs().getBoolean("lastsymptoms", false));
        // details_last is set to within a minute of now.
        assertEquals(System.currentTimeMillis(), prefs().getLong("details_last"), 60000);
        // The records request starts at 1970-01-01.
        assertTrue(BackendServer.get().state().requests().toString().contains("\"date_start\":\"1970-01-01\""));
        assertTrue(shadowOf(service).isStoppedBySelf()); // done, nobody bound
    }

    private static TrackerRecord record(long id, long symptomId, String p1, String notes) {
        // Only p1 of the five parameters is set. An id of 0 or more marks the record as uploaded,
        // and a negative id marks a local one not yet uploaded.
        TrackerRecord r = new TrackerRecord();
        r.setRecordId(id);
        r.setSymptomId(symptomId);
        r.setSymptomDateTime("2024-03-06", "00:00:00");
        r.setSymptoms(new String[] {p1, null, null, null, null});
        r.setNotes(notes);
        r.setUploaded(id >= 0 ? 1 : 0);
        return r;
    }

    @Test
    public void twoWaySyncSendsQueuedChangesAndTakesTheServers() throws Exception {
        firstSync();
        // Changes made while the server can't be reached wait in the database.
        TestSupport.serverReachable(false);
        Symptom run = new Symptom();
        run.setName("Run");
        run.setType(1);
        run.setActive(true);
        run.setDefinerId(7);
        send(6, run);
        waitFor("symptom queued", this::idleService);
        send(11, record(-1, run.getSymptomId(), "5", "first run"));
        send(12, record(201, 2, "Home", "edited here"));
        send(13, record(202, 4, null, null));
        waitFor("all queued", this::idleService);
        // The service gave the new record its id, so it is read back by its notes.
        String tempId = column("SELECT tr_id FROM records_table WHERE tr_notes='first run'").get(0);
        // Queued rows keep their upload action: 2 for the edited 201, 3 for the deleted 202 and 1
        // for the new record.
        assertEquals(Arrays.asList("201|2", "202|3", tempId + "|1"), column("SELECT tr_id||'|'||tr_record_upload_action"
                + " FROM records_table WHERE tr_record_uploaded=0 AND tr_record_in_process=0 ORDER BY tr_id"));
        // A row an upload still holds is not sent.
        ContentValues busy = record(5000, 1, "2", "busy").toContentValues();
        // Inserted straight into the table, not through the service; by the end of the test it is
        // the only row still not uploaded.
        busy.put("tr_record_uploaded", 0);
        busy.put("tr_record_upload_action", 1);
        busy.put("tr_record_in_process", 1);
        Database.getInstance(app).insert("records_table", busy);

        // Another device adds a record through its own sync.
        TestSupport.serverReachable(true);
        // Sent through ApiClient as another device would, with revision 0; a null error means the
        // server took it.
        JSONObject other = new JSONObject().put("action", "create").put("timestamp", 1).put("revision", 0).put("record",
                new JSONObject().put("symp_date", "2024-03-06 08:00:00").put("symp_id", 1).put("symp_p1", "1").put("notes", "other device"));
        assertNull(ApiClient.getInstance().syncData(app, 0, 0, new JSONArray().put(other)).getError());

        send(14, null);
        // lastsync becomes positive only after a successful two-way sync; the failing cases below
        // leave it at 0.
        waitFor("synced", () -> prefs().getLong("lastsync") > 0 && idleService());
        List<JSONObject> requests = BackendServer.get().state().requests();
        JSONArray data = requests.get(requests.size() - 1).getJSONArray("data");
        assertEquals(3, data.length()); // the symptom's create carrying its record, an update, a delete
        assertEquals("first run", data.getJSONObject(0).getJSONArray("records").getJSONObject(0).getString("notes"));

        long runId = -1;
        // The server gave Run its own id, found here by name.
        for (JSONObject s : BackendServer.get().state().symptoms()) if (s.optString("symp_name").equals("Run")) runId = s.getLong("symp_id");
        List<String> serverNotes = new ArrayList<>();
        for (JSONObject r : BackendServer.get().state().records()) serverNotes.add(r.optLong("symp_id") + ":" + r.optString("notes"));
        assertTrue(serverNotes.containsAll(Arrays.asList(runId + ":first run", "2:edited here", "1:other device")));
        assertTrue(BackendServer.get().state().deletedRecordIds().contains(202L));
        // Locally the server's rows replace the queued ones.
        assertEquals(Arrays.asList(runId + "|1"), column("SELECT symp_id||'|'||symp_was_uploaded FROM symptoms_table WHERE symp_name='Run'"));
        assertEquals(Arrays.asList("first run"), column("records_table", "tr_notes", "tr_symp_id=?", runId));
        assertEquals(Arrays.asList("other device"), column("SELECT tr_notes FROM records_table WHERE tr_symp_id=1 AND tr_record_uploaded=1"));
        // Neither the deleted 202 nor the row with the temporary id remains.
        assertTrue(column("records_table", "tr_id", "tr_id=202 OR tr_id=?", tempId).isEmpty());
        assertEquals(Arrays.asList("5000"), column("SELECT tr_id FROM records_table WHERE tr_record_uploaded=0"));
        // The stored revision matches the server's after the sync.
        assertEquals(BackendServer.get().state().revision(), prefs().getLong("lastrevisionsync"));
    }

    /** A record or activity never uploaded stays local after an edit that fails: its delete asks the server nothing. */
    @Test
    public void aLocalRecordOrActivityEditedOfflineIsDeletedLocally() throws Exception {
        firstSync();
        TestSupport.serverReachable(false);
        TrackerRecord r = record(-1, 2, "Home", "local");
        Symptom swim = new Symptom();
        swim.setName("Swim");
        swim.setType(1);
        swim.setActive(true);
        send(11, r);
        send(6, swim);
        waitFor("stored", this::idleService);
        // These edits run while the server is unreachable, so they fail.
        send(12, r);
        send(7, swim);
        waitFor("edits failed", this::idleService);
        TestSupport.serverReachable(true);
        send(13, r);
        send(8, swim);
        waitFor("deleted", this::idleService);
        // The backend got neither delete command.
        assertEquals(0, count("delete_record") + count("delete_custom_symptom"));
    }

    /** A symptom the server sends without its data type is not stored, and neither sync counts as done. */
    @Test
    @SuppressWarnings("unchecked")
    public void aSymptomWithoutItsDataTypeLeavesTheSyncToBeDoneAgain() throws Exception {
        // Removes symp_datatypeid from symptom 101 in the server's private map, by reflection,
        // before the service fetches it.
        java.lang.reflect.Field held = BackendServer.State.class.getDeclaredField("symptoms");
        held.setAccessible(true);
        ((Map<Long, JSONObject>) held.get(BackendServer.get().state())).get(101L).remove("symp_datatypeid");
        startService(true);
        waitFor("first download", () -> prefs().getBoolean("lastreports", false) && idleService());
        // lastreports still becomes true, while lastsymptoms stays false and no symptom is stored.
        assertFalse(prefs().getBoolean("lastsymptoms", false));
        assertTrue(column("SELECT symp_id FROM symptoms_table").isEmpty());

        // Setting lastsymptoms by hand lets the two-way sync run, which still leaves lastsync at
        // 0.
        prefs().putBoolean("lastsymptoms", true);
        send(14, null);
        waitFor("two-way sync", () -> count("sync2") == 1 && idleService());
        assertEquals(0, prefs().getLong("lastsync"));
    }

    @Test
    public void networkComingBackStartsASyncOnlyOnAChange() throws Exception {
        // Both first-sync flags are already set, so a reconnect can only start a two-way sync.
        prefs().putBoolean("lastsymptoms", true);
        prefs().putBoolean("lastreports", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at start, so the service begins offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        startService(false);
        assertFalse(SymptomSyncService.isOnline(service));
        // A connected Wi-Fi network, then the connectivity broadcast the service listens for.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(SymptomSyncService.isOnline(service));
        waitFor("sync after reconnect", () -> count("sync2") == 1 && idleService());
        // A second broadcast with nothing changed starts no sync, so sync2 stays at 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(idleService());
        assertEquals(1, count("sync2"));
    }

    @Test
    public void clientsRegisterGetBroadcastsAndTheServiceStopsWhenIdleAndUnbound() throws Exception {
        startService(false);
        send(0, null); // the first client starts a sync, a second one does not
        // A second client with its own messenger registers too, sent without the idle send() does.
        Message second = Message.obtain(null, 0);
        Messenger other = new Messenger(new Handler(Looper.getMainLooper(), m -> true));
        second.replyTo = other;
        serviceMessenger.send(second);
        waitFor("synced", () -> prefs().getBoolean("lastreports", false) && idleService());
        // Only one full symptom list was fetched, so the second registration started no sync of
        // its own.
        assertEquals(1, count("list_symptoms_full"));
        assertTrue(received.contains(9));
        // After the first client leaves, the other remains, and the service keeps running.
        send(1, null);
        assertEquals(Arrays.asList(other), SymptomSyncService.getClients(service));
        assertFalse(shadowOf(service).isStoppedBySelf());
        send(2, null);
        assertTrue(SymptomSyncService.getClients(service).isEmpty());
        // Once no client is left and no task runs, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void authErrorEndsTheSyncAsLoggedOutAndLeavesRowsQueued() throws Exception {
        firstSync();
        TestSupport.serverReachable(false);
        send(12, record(201, 2, "queued", "queued"));
        waitFor("queued", this::idleService);
        TestSupport.serverReachable(true);
        // A wrong stored password and expired sessions make the sync's login fail.
        prefs().setAccount("demo", "wrong-pass");
        BackendServer.get().expireSessions();
        received.clear();
        send(14, null);
        waitFor("sync ended", () -> count("sync2") == 1 && idleService());
        assertEquals(0, prefs().getLong("lastsync"));
        // A failed sync sends no 9 to the client, and lastsync stays 0.
        assertFalse(received.contains(9));
        // The queued edit keeps action 2 and stays not uploaded.
        assertEquals(Arrays.asList("2"), column("SELECT tr_record_upload_action FROM records_table WHERE tr_id=201 AND tr_record_uploaded=0"));
    }

    @Test
    public void insertQueryBuilderWritesEveryRowByColumnOrder() {
        String[] cols = {"news_article_id", "news_time_int", "news_title", "news_preview"};
        InsertQueryBuilder b = new InsertQueryBuilder();
        // Three rows gather into one statement, with quotes and an empty string in the values and
        // a null in the last row.
        b.appendRow("news_table", new Object[] {1L, 5, "O'Neil's", "a \"b\""}, cols);
        b.appendRow("news_table", new Object[] {2L, 6, "x", ""}, cols);
        b.appendRow("news_table", new Object[] {3L, 7, "y", null}, cols);
        Database db = Database.getInstance(app);
        b.executeAndReset(db);
        // One more row after the reset, with the null now in a different column.
        b.appendRow("news_table", new Object[] {4L, 8, null, "z"}, cols);
        b.executeAndReset(db);
        b.executeAndReset(db); // nothing left: no second statement
        // Quotes survive as written, and an empty string stays empty rather than becoming NULL.
        assertEquals(Arrays.asList("1|5|O'Neil's|a \"b\"", "2|6|x|"),
                column("SELECT news_article_id||'|'||news_time_int||'|'||news_title||'|'||news_preview FROM news_table WHERE news_article_id<3 ORDER BY 1"));
        // a null value, in a first or a later row, is stored as NULL
        assertEquals(Arrays.asList("3", "4"), column("SELECT news_article_id FROM news_table WHERE news_title IS NULL OR news_preview IS NULL ORDER BY 1"));
    }

    private static String five(String prefix) {
        // five(",symp_label") gives
        // ",symp_label0,symp_label1,symp_label2,symp_label3,symp_label4".
        return prefix + 0 + prefix + 1 + prefix + 2 + prefix + 3 + prefix + 4;
    }

    @Test
    public void schemaHasTheColumnsInTheOrderTheCursorsReadThem() throws Exception {
        // also after an upgrade from version 1
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("com.example.antianxiety.android.db"), null);
        old.setVersion(1);
        old.close();
        resetDatabase();
        String symptoms = "symp_id,symp_name,symp_activity,symp_description,symp_definer_id" + five(",symp_label") + five(",symp_unit")
                + five(",symp_parameter") + ",symp_was_uploaded,symp_upload_action,symp_update_time,symp_datatype,symp_in_process,symp_revision";
        String records = "tr_id,tr_account_id,tr_symp_id,tr_symp_date,tr_symp_p1,tr_symp_p2,tr_symp_p3,tr_symp_p4,tr_symp_p5,"
                + "tr_notes,tr_modified,tr_record_uploaded,tr_record_upload_action,tr_record_in_process,tr_record_revision";
        for (String[] t : new String[][] {{"symptoms_table", symptoms}, {"records_table", records}}) {
            Cursor c = Database.getInstance(app).rawQuery("PRAGMA table_info(" + t[0] + ")");
            List<String> names = new ArrayList<>();
            while (c.moveToNext()) names.add(c.getString(1));
            c.close();
            assertEquals(t[1], String.join(",", names));
        }
    }
}
