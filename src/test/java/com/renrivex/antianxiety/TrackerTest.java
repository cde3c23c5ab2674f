/*
 * Drives the progress tracker tab of MainActivity under Robolectric, with a signed-in user and
 * BackendServer, and checks both the local tables and the server's state. setUp clears the
 * Database singleton and signs in. Each test then opens the tracker through openTracker, which
 * binds the sync service and waits for the first sync, and taps rows by the titles they show. The
 * column helpers return one column of query results as strings, and waitFor polls them because
 * uploads finish in the background. tearDown destroys the activity and makes the server reachable
 * again.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.resetDatabase;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stub.backend.BackendServer;
import unnamed.*;

/** Progress tracker: lists, recording, editing and deleting entries, custom items. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This runs before signIn so that sign-in writes into this test's fresh database and not
        // through a connection left by an earlier test.
        resetDatabase();
        TestSupport.signIn(app);
    }

    @After
    public void tearDown() {
        // controller stays null if a test fails before openTracker, and a test may already have
        // destroyed the activity.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        // This puts back the backend property that a test may have aimed at the unreachable port,
        // because system properties outlive the test.
        TestSupport.serverReachable(true);
    }

    static List<String> column(String sql) {
        // The raw SQL has no bound arguments. The private overload reads the cursor and closes it.
        return column(Database.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql));
    }

    /** The column in the table's rows that the where clause, with the values bound, selects. */
    static List<String> column(String table, String column, String where, Object... values) {
        // Each bound value becomes its String.valueOf form, so a long 201 binds as "201".
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return column(Database.getInstance(RuntimeEnvironment.getApplication())
                .query(table, new String[] {column}, where, args, null, null, null));
    }

    private static List<String> column(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        // Closing the cursor here means no caller holds one open. getString(0) reads only the
        // first selected column.
        c.close();
        return out;
    }

    /** MainActivity bound to a running sync service, its first sync done, on the tracker tab. */
    private Fragment openTracker(boolean activities) throws Exception {
        TestSupport.bindSyncService(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The lastreports flag in PreferenceStore turning true is taken as the end of the first
        // sync.
        waitFor("first sync", () -> new PreferenceStore(app).getBoolean("lastreports", false));
        // Tab index 2 is the tracker. The fragment is read only after idle() has let the switch
        // run.
        main.setCurrentTab(2);
        idle();
        Fragment f = main.getCurrentFragment();
        // "Worry" being listed shows that the definitions have loaded. The switch to activities
        // waits until then.
        waitFor("tracker list", () -> titles().contains("Worry"));
        if (activities) click(f.getView(), R.id.switcher_activities);
        return f;
    }

    private List<String> titles() {
        ListView list = (ListView) main.getCurrentFragment().getView().findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        // Each row view is built from the adapter rather than read off the screen, so rows outside
        // the visible area still count. A null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Taps the tracker row shown for the title and returns the screen it opens. */
    private View tapRow(String title) {
        ListView list = (ListView) main.getCurrentFragment().getView().findViewById(R.id.list);
        // The click goes to the row's content view. The view returned is that of the fragment
        // shown after idling.
        list.getAdapter().getView(titles().indexOf(title), null, list).findViewById(R.id.content).performClick();
        idle();
        return main.getCurrentFragment().getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static JSONObject serverRecord(long id) {
        // Returns null when the server holds no record with that id.
        for (JSONObject r : BackendServer.get().state().records()) if (r.optLong("id") == id) return r;
        return null;
    }

    private static JSONObject serverSymptom(String name) {
        // Returns null until the server holds a symptom with that name, so waitFor can poll it.
        for (JSONObject s : BackendServer.get().state().symptoms()) if (s.optString("symp_name").equals(name)) return s;
        return null;
    }

    @Test
    public void listsShowDefinitionsAndTheHeaderOpensInfoAndNews() throws Exception {
        View v = openTracker(false).getView();
        String create = app.getString(R.string.tracker_name_create);
        // In both lists the create entry comes after the defined items.
        assertEquals(Arrays.asList("Racing heart", "Worry", "Panic attack", create), titles());
        click(v, R.id.switcher_activities);
        assertEquals(Arrays.asList("Walking", "Journal", create), titles());

        click(v, R.id.header_button_left2);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.content)).getText().toString().contains("Create your own"));
        // Opening the info dialog stores TabInfo_2 as false. Reading it with a default of true
        // shows that the key was actually written.
        assertFalse(new PreferenceStore(app).getBoolean("TabInfo_2", true));
        click(v, R.id.header_button_right);
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
    }

    @Test
    public void recordingAnEntryStoresItLocallyAndOnTheServer() throws Exception {
        openTracker(false);
        // Panic attack (type 20): text, number, YES/NO list, text (ids 100002..5), the note 100000.
        View form = tapRow("Panic attack");
        EditText number = (EditText) form.findViewById(100003);
        assertTrue((number.getInputType() & InputType.TYPE_CLASS_NUMBER) != 0);
        // Traced: '1', '.', '5' and '2' are kept, while 'a', ',', the second '.' and '-' are
        // refused.
        for (char c : "1a.5,2.-".toCharArray()) number.getText().append(c); // digits and one separator
        assertEquals("1.52", number.getText().toString());
        number.setText("4.5.6"); // one insertion with two separators is dropped whole
        assertEquals("", number.getText().toString());
        Spinner yesNo = (Spinner) form.findViewById(100004);
        assertEquals("NO", yesNo.getAdapter().getItem(1));
        click(form, R.id.symptom_datepicker);
        // The picker's latest allowed date is now, within a 60 s tolerance.
        assertEquals(System.currentTimeMillis(), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate(), 60000);

        // An empty field or note: the error dialog, and nothing is sent.
        click(form, R.id.button_save);
        // Every field is still empty, so the save shows the failure dialog.
        assertEquals(app.getString(R.string.tracker_save_fail_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        type(form, 100002, "Shop");
        type(form, 100003, "12.5");
        // Position 1 (NO) reaches the server as "2", as the check on the server record below
        // shows.
        yesNo.setSelection(1);
        type(form, 100005, "Breathing");
        click(form, R.id.button_save);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the note is empty
        // tr_symp_id 3 is the Panic attack item, and no local row exists after the refused saves.
        assertTrue(column("SELECT tr_id FROM records_table WHERE tr_symp_id=3").isEmpty());

        type(form, 100000, "Tough day, тяжёлый день"); // Cyrillic letters reach the server as typed
        click(form, R.id.button_save);
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
        // The row is stored first and only later flagged tr_record_uploaded=1 when the upload
        // succeeds, so the test waits for the flag.
        waitFor("uploaded", () -> column("SELECT tr_id FROM records_table WHERE tr_symp_id=3 AND tr_record_uploaded=1").size() == 1);
        // The local tr_id finds the server record, so both sides use the same id.
        JSONObject r = serverRecord(Long.parseLong(column("SELECT tr_id FROM records_table WHERE tr_symp_id=3").get(0)));
        // The four slots and the note are joined with | so that one assertion compares all five
        // values.
        assertEquals("Shop|12.5|2|Breathing|Tough day, тяжёлый день", r.getString("symp_p1") + "|" + r.getString("symp_p2") + "|"
                + r.getString("symp_p3") + "|" + r.getString("symp_p4") + "|" + r.getString("notes"));

        // Discard closes the form without a record.
        form = tapRow("Worry");
        type(form, 100000, "not kept");
        click(form, R.id.button_discard);
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
        assertTrue(column("SELECT tr_id FROM records_table WHERE tr_notes='not kept'").isEmpty());
    }

    /** Opens a stored record the way Reports' edit mode does. */
    private View openRecord(long id) {
        Database db = Database.getInstance(app);
        Cursor c = db.query("records_table", null, "tr_id=?", new String[] {String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        Bundle args = new Bundle();
        // The stored record is rebuilt as a Symptom with its values and handed to the form under
        // the TrackerActivity key.
        args.putSerializable("TrackerActivity", Symptom.fromRecordCursor(db, c));
        c.close();
        SymptomFragment form = new SymptomFragment();
        form.setArguments(args);
        main.showFragment(form);
        idle();
        // The form's view exists only once idle() has let the fragment transaction run.
        return form.getView();
    }

    @Test
    public void editingAndDeletingAnEntryReachTheServer() throws Exception {
        openTracker(false);
        View form = openRecord(201); // Worry: "Work", "20"
        assertEquals("Work", ((EditText) form.findViewById(100002)).getText().toString());
        type(form, 100003, "30");
        type(form, 100000, "Edited");
        click(form, R.id.button_save);
        // The server value and the local uploaded flag change in the background, so each is
        // awaited on its own.
        waitFor("edit on server", () -> "30".equals(serverRecord(201).optString("symp_p2")));
        assertEquals("Edited", serverRecord(201).getString("notes"));
        waitFor("edit stored", () -> column("SELECT tr_notes FROM records_table WHERE tr_id=201 AND tr_record_uploaded=1").equals(Arrays.asList("Edited")));

        form = openRecord(202);
        click(form, R.id.button_delete);
        // The negative button cancels, so the form stays open and record 202 is kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(main.getCurrentFragment() instanceof SymptomFragment);
        click(form, R.id.button_delete);
        // Only the positive button deletes. The local row goes, and the server lists 202 among its
        // deleted ids.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> column("SELECT tr_id FROM records_table WHERE tr_id=202").isEmpty());
        assertTrue(BackendServer.get().state().deletedRecordIds().contains(202L));
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
    }

    private View saveCustom(String name, int typePosition) {
        // The create row opens the custom-item screen. typePosition selects the data type in its
        // spinner before saving.
        View v = tapRow(app.getString(R.string.tracker_name_create));
        type(v, R.id.customized_name_spinner, name);
        ((Spinner) v.findViewById(R.id.customized_data_spinner)).setSelection(typePosition);
        click(v, R.id.save);
        return v;
    }

    @Test
    public void customActivitiesAreCreatedUpdatedAndDeleted() throws Exception {
        openTracker(true);
        View v = saveCustom("", 0);
        // An empty name is refused with the toast_no_name toast and the screen stays open, so back
        // is pressed to leave it.
        assertEquals(app.getString(R.string.toast_no_name), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((Spinner) v.findViewById(R.id.customized_data_spinner)).getAdapter().getCount());
        main.onBackPressed();
        idle();

        saveCustom("Yoga", 2);
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
        waitFor("created", () -> serverSymptom("Yoga") != null && titles().contains("Yoga"));
        JSONObject yoga = serverSymptom("Yoga");
        // Data type position 2 is stored as symp_datatypeid 15. The three values are joined so
        // they can be compared at once.
        assertEquals("15|0|7", yoga.get("symp_datatypeid") + "|" + yoga.get("symp_disorder") + "|" + yoga.get("symp_definerid"));
        // Locally the row takes the server's symp_id and symp_was_uploaded=1.
        waitFor("stored", () -> column("SELECT symp_id FROM symptoms_table WHERE symp_name='Yoga' AND symp_was_uploaded=1")
                .equals(Arrays.asList(yoga.getString("symp_id"))));

        // Saved while the server can't be reached: kept locally under a temporary id, queued.
        TestSupport.serverReachable(false);
        saveCustom("Swim", 0);
        // The row is waited on as not uploaded, with symp_upload_action 1 and symp_in_process 0.
        waitFor("queued", () -> column("SELECT symp_id FROM symptoms_table WHERE symp_name='Swim'"
                + " AND symp_was_uploaded=0 AND symp_upload_action=1 AND symp_in_process=0").size() == 1);
        TestSupport.serverReachable(true);
        // Its update reaches the server, and the row takes the server's id, no longer queued.
        v = tapRow(app.getString(R.string.tracker_name_create));
        ((Spinner) v.findViewById(R.id.customized_spinner)).setSelection(2);
        type(v, R.id.customized_name_spinner, "Swimming");
        click(v, R.id.update);
        waitFor("updated", () -> serverSymptom("Swimming") != null && titles().contains("Swimming"));
        String swimId = serverSymptom("Swimming").getString("symp_id");
        // The id, the uploaded flag and the action are concatenated, so swimId followed by "1" and
        // "0" means the server id replaced the temporary one and the action was cleared.
        waitFor("marked uploaded", () -> column("SELECT symp_id||symp_was_uploaded||symp_upload_action FROM symptoms_table"
                + " WHERE symp_name LIKE 'Swim%'").equals(Arrays.asList(swimId + "10")));

        v = tapRow(app.getString(R.string.tracker_name_create));
        ((Spinner) v.findViewById(R.id.customized_spinner)).setSelection(1);
        click(v, R.id.delete);
        waitFor("deleted", () -> BackendServer.get().state().deletedSymptomIds().contains(yoga.getLong("symp_id"))
                && column("SELECT symp_id FROM symptoms_table WHERE symp_name='Yoga'").isEmpty());
        // Yoga is gone, and the renamed item sits before the create entry.
        assertEquals(Arrays.asList("Walking", "Journal", "Swimming", app.getString(R.string.tracker_name_create)), titles());
        // Opened without the tab's items, the screen closes back to the tracker.
        main.showFragment(new CustomActivityFragment());
        idle();
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
    }

    @Test
    public void eachDataTypeGetsItsInputTemplates() {
        // Slot kinds per type: - none, 0 list, 1 number, 2 text.
        for (String e : new String[] {"1:-1---", "2:-2---", "15:-21--", "16:-0---", "20:-2102"}) {
            Symptom s = new Symptom();
            s.setType(Integer.parseInt(e.split(":")[0]));
            // Passing null makes the Symptom fill in the default templates for its type, as the
            // loop below checks.
            s.setParameters(null);
            StringBuilder kinds = new StringBuilder(s.getType() + ":");
            for (FormField p : s.getParameters()) kinds.append(p == null ? "-" : String.valueOf(p.getType()));
            assertEquals(e, kinds.toString());
            // For type 16, the list in slot 1 offers YES and NO.
            if (s.getType() == 16) assertEquals(Arrays.asList("YES", "NO"), Arrays.asList(s.getParameters()[1].getItems()));
        }
    }
}
