package com.renrivex.antianxiety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivex.antianxiety.api.SymptomSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import unnamed.CustomActivityFragment;
import unnamed.Database;
import unnamed.FormField;
import unnamed.ItemInfo;
import unnamed.NewsFragment;
import unnamed.PreferenceStore;
import unnamed.ProgressTrackerFragment;
import unnamed.Symptom;
import unnamed.SymptomFragment;

/** Progress tracker (issue 9): lists, recording, editing and deleting entries, custom items. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetDatabase();
        TestSupport.signIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        System.setProperty("antianxiety.backend", BackendServer.get().baseUrl());
    }

    /** Database keeps one static connection; each test gets its own files, so it must reopen. */
    static void resetDatabase() throws Exception {
        java.lang.reflect.Field f = Database.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            idle();
        }
    }

    static List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = Database.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    /** MainActivity bound to a running sync service, its first sync done, on the tracker tab. */
    private ProgressTrackerFragment openTracker() throws Exception {
        SymptomSyncService service = Robolectric.buildService(SymptomSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SymptomSyncService.class), service.onBind(new Intent(app, SymptomSyncService.class)));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor("first sync", () -> new PreferenceStore(app).getBoolean("lastreports", false));
        main.setCurrentTab(2);
        idle();
        ProgressTrackerFragment f = (ProgressTrackerFragment) main.getCurrentFragment();
        waitFor("tracker list", () -> titles(f).contains("Worry"));
        return f;
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    private static List<String> titles(Fragment f) {
        ListView list = list(f);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Taps the row shown for the title. */
    private Fragment tapRow(Fragment f, String title) {
        ListView list = list(f);
        int i = titles(f).indexOf(title);
        list.getAdapter().getView(i, null, list).findViewById(R.id.content).performClick();
        idle();
        return main.getCurrentFragment();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static JSONObject serverRecord(long id) {
        for (JSONObject r : BackendServer.get().state().records()) if (r.optLong("id") == id) return r;
        return null;
    }

    private static JSONObject serverSymptom(String name) {
        for (JSONObject s : BackendServer.get().state().symptoms()) if (s.optString("symp_name").equals(name)) return s;
        return null;
    }

    @Test
    public void listsShowDefinitionsAndTheHeaderOpensInfoAndNews() throws Exception {
        ProgressTrackerFragment f = openTracker();
        String create = app.getString(R.string.tracker_name_create);
        assertEquals(Arrays.asList("Racing heart", "Worry", "Panic attack", create), titles(f));
        f.getView().findViewById(R.id.switcher_activities).performClick();
        assertEquals(Arrays.asList("Walking", "Journal", create), titles(f));
        assertTrue(f.getView().findViewById(R.id.switcher_activities).isSelected());
        assertEquals(View.GONE, f.getView().findViewById(R.id.info).getVisibility());

        f.getView().findViewById(R.id.header_button_left2).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.content)).getText().toString().contains("Create your own"));
        assertFalse(new PreferenceStore(app).getBoolean("TabInfo_2", true));
        info.dismiss();

        f.getView().findViewById(R.id.header_button_right).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);

        // Coming from an assessment answer: "Next" goes on to the Assess tab.
        main.onBackPressed();
        main.setCurrentTab(0);
        idle();
        main.setPendingData(new ItemInfo());
        main.setCurrentTab(2);
        idle();
        View v = main.getCurrentFragment().getView();
        TextView next = (TextView) v.findViewById(R.id.header_button_right_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(app.getString(R.string.header_button_next), next.getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.info).getVisibility());
        next.performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof unnamed.AssessFragment);
        assertNull(main.getPendingData());
    }

    @Test
    public void recordingAnEntryStoresItLocallyAndOnTheServer() throws Exception {
        ProgressTrackerFragment f = openTracker();
        // Panic attack (type 20): text, number, YES/NO list, text, then the note (id 100000).
        View form = tapRow(f, "Panic attack").getView();
        EditText number = (EditText) form.findViewById(100003);
        assertTrue((number.getInputType() & InputType.TYPE_CLASS_NUMBER) != 0);
        assertEquals(0, ((EditText) form.findViewById(100002)).getInputType() & InputType.TYPE_CLASS_NUMBER);
        Spinner yesNo = (Spinner) form.findViewById(100004);
        assertEquals("NO", yesNo.getAdapter().getItem(1));
        form.findViewById(R.id.symptom_datepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long maxDate = picker.getDatePicker().getMaxDate();
        assertTrue(maxDate <= System.currentTimeMillis() && maxDate > System.currentTimeMillis() - 60000);
        picker.dismiss();

        // Nothing filled: the error dialog, and nothing is sent.
        form.findViewById(R.id.button_save).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tracker_save_fail_dialog_title), shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, 100002, "Shop");
        type(form, 100003, "12.5");
        yesNo.setSelection(1);
        type(form, 100005, "Breathing");
        form.findViewById(R.id.button_save).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the note is still empty
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(0, column("SELECT tr_id FROM records_table WHERE tr_symp_id=3").size());

        type(form, 100000, "Tough day");
        form.findViewById(R.id.button_save).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
        waitFor("uploaded", () -> column("SELECT tr_id FROM records_table WHERE tr_symp_id=3 AND tr_record_uploaded=1").size() == 1);
        JSONObject r = serverRecord(Long.parseLong(column("SELECT tr_id FROM records_table WHERE tr_symp_id=3").get(0)));
        assertEquals("Shop|12.5|2|Breathing|Tough day", r.getString("symp_p1") + "|" + r.getString("symp_p2") + "|"
                + r.getString("symp_p3") + "|" + r.getString("symp_p4") + "|" + r.getString("notes"));

        // Discard closes the form without a record.
        View again = tapRow(main.getCurrentFragment(), "Worry").getView();
        type(again, 100000, "not kept");
        again.findViewById(R.id.button_discard).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
        assertEquals(0, column("SELECT tr_id FROM records_table WHERE tr_notes='not kept'").size());
    }

    /** Opens a stored record the way Reports' edit mode does. */
    private View openRecord(long id) {
        Database db = Database.getInstance(app);
        Cursor c = db.rawQuery("SELECT * FROM records_table WHERE tr_id=" + id);
        c.moveToFirst();
        Symptom s = Symptom.fromRecordCursor(db, c);
        c.close();
        SymptomFragment form = new SymptomFragment();
        Bundle args = new Bundle();
        args.putSerializable("TrackerActivity", s);
        form.setArguments(args);
        main.showFragment(form);
        idle();
        return form.getView();
    }

    @Test
    public void editingAndDeletingAnEntryReachTheServer() throws Exception {
        openTracker();
        View form = openRecord(201); // Worry: "Work", "20"
        assertEquals("Work", ((EditText) form.findViewById(100002)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.button_delete).getVisibility());
        type(form, 100003, "30");
        type(form, 100000, "Edited");
        form.findViewById(R.id.button_save).performClick();
        waitFor("edit on server", () -> "30".equals(serverRecord(201).optString("symp_p2")));
        assertEquals("Edited", serverRecord(201).getString("notes"));
        waitFor("edit stored", () -> column("SELECT tr_notes FROM records_table WHERE tr_id=201 AND tr_record_uploaded=1").equals(Arrays.asList("Edited")));

        form = openRecord(202);
        form.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(main.getCurrentFragment() instanceof SymptomFragment);
        form.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> column("SELECT tr_id FROM records_table WHERE tr_id=202").isEmpty());
        assertTrue(BackendServer.get().state().deletedRecordIds().contains(202L));
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
    }

    @Test
    public void customActivitiesAreCreatedRenamedAndDeleted() throws Exception {
        ProgressTrackerFragment f = openTracker();
        f.getView().findViewById(R.id.switcher_activities).performClick();
        String create = app.getString(R.string.tracker_name_create);
        View v = tapRow(f, create).getView();
        assertTrue(main.getCurrentFragment() instanceof CustomActivityFragment);
        assertEquals("Journal", ((Spinner) v.findViewById(R.id.customized_spinner)).getAdapter().getItem(0));
        assertEquals(5, ((Spinner) v.findViewById(R.id.customized_data_spinner)).getAdapter().getCount());
        type(v, R.id.customized_name_spinner, "");
        v.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.toast_no_name), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof CustomActivityFragment);

        type(v, R.id.customized_name_spinner, "Yoga");
        ((Spinner) v.findViewById(R.id.customized_data_spinner)).setSelection(2);
        v.findViewById(R.id.save).performClick();
        idle();
        waitFor("created", () -> serverSymptom("Yoga") != null
                && !column("SELECT symp_id FROM symptoms_table WHERE symp_name='Yoga' AND symp_was_uploaded=1").isEmpty());
        JSONObject yoga = serverSymptom("Yoga");
        assertEquals("15|0|7", yoga.get("symp_datatypeid") + "|" + yoga.get("symp_disorder") + "|" + yoga.get("symp_definerid"));
        assertEquals(Arrays.asList(yoga.getString("symp_id")), column("SELECT symp_id FROM symptoms_table WHERE symp_name='Yoga'"));
        Fragment tracker = main.getCurrentFragment();
        waitFor("list shows it", () -> titles(tracker).contains("Yoga"));

        v = tapRow(tracker, create).getView();
        ((Spinner) v.findViewById(R.id.customized_spinner)).setSelection(1);
        type(v, R.id.customized_name_spinner, "Yoga class");
        v.findViewById(R.id.update).performClick();
        idle();
        waitFor("renamed", () -> serverSymptom("Yoga class") != null);
        waitFor("list renamed", () -> titles(main.getCurrentFragment()).contains("Yoga class"));

        v = tapRow(main.getCurrentFragment(), create).getView();
        ((Spinner) v.findViewById(R.id.customized_spinner)).setSelection(1);
        v.findViewById(R.id.delete).performClick();
        idle();
        waitFor("deleted", () -> BackendServer.get().state().deletedSymptomIds().contains(yoga.getLong("symp_id"))
                && column("SELECT symp_id FROM symptoms_table WHERE symp_name LIKE 'Yoga%'").isEmpty());
        assertEquals(Arrays.asList("Walking", "Journal", create), titles(main.getCurrentFragment()));
    }

    @Test
    public void updatingAnItemTheServerNeverGotKeepsTheServerIdAndIsNotQueuedAgain() throws Exception {
        ProgressTrackerFragment f = openTracker();
        f.getView().findViewById(R.id.switcher_activities).performClick();
        String create = app.getString(R.string.tracker_name_create);
        View v = tapRow(f, create).getView();
        type(v, R.id.customized_name_spinner, "Swim");
        System.setProperty("antianxiety.backend", "http://127.0.0.1:1/app/"); // server unreachable
        v.findViewById(R.id.save).performClick();
        idle();
        // Local first: the row waits with a temporary id, queued as a create.
        waitFor("queued", () -> column("SELECT symp_id FROM symptoms_table WHERE symp_name='Swim'"
                + " AND symp_was_uploaded=0 AND symp_upload_action=1 AND symp_in_process=0").size() == 1);
        String tempId = column("SELECT symp_id FROM symptoms_table WHERE symp_name='Swim'").get(0);
        assertNull(serverSymptom("Swim"));

        System.setProperty("antianxiety.backend", BackendServer.get().baseUrl());
        v = tapRow(main.getCurrentFragment(), create).getView();
        ((Spinner) v.findViewById(R.id.customized_spinner)).setSelection(1);
        type(v, R.id.customized_name_spinner, "Swimming");
        v.findViewById(R.id.update).performClick();
        idle();
        waitFor("on server", () -> serverSymptom("Swimming") != null);
        String serverId = serverSymptom("Swimming").getString("symp_id");
        waitFor("marked uploaded", () -> column("SELECT symp_id FROM symptoms_table WHERE symp_name='Swimming'"
                + " AND symp_was_uploaded=1 AND symp_upload_action=0").equals(Arrays.asList(serverId)));
        assertTrue(column("SELECT symp_id FROM symptoms_table WHERE symp_id=" + tempId).isEmpty() || tempId.equals(serverId));
    }

    @Test
    public void decimalFieldTakesDigitsAndOneSeparator() throws Exception {
        ProgressTrackerFragment f = openTracker();
        f.getView().findViewById(R.id.switcher_activities).performClick();
        EditText minutes = (EditText) tapRow(f, "Walking").getView().findViewById(100002);
        for (char c : "1a.5,2.-".toCharArray()) minutes.getText().append(c);
        assertEquals("1.52", minutes.getText().toString());
        minutes.setText("4.5.6"); // one insertion with two separators is dropped whole
        assertEquals("", minutes.getText().toString());
    }

    @Test
    public void eachCustomDataTypeGetsItsInputTemplates() {
        int[] types = {1, 2, 15, 16, 20};
        String[] expected = {"-,1,-,-,-", "-,2,-,-,-", "-,2,1,-,-", "-,0,-,-,-", "-,2,1,0,2"};
        for (int t = 0; t < types.length; t++) {
            Symptom s = new Symptom();
            s.setType(types[t]);
            s.setParameters(null);
            StringBuilder kinds = new StringBuilder();
            for (FormField p : s.getParameters()) kinds.append(kinds.length() > 0 ? "," : "").append(p == null ? "-" : String.valueOf(p.getType()));
            assertEquals("type " + types[t], expected[t], kinds.toString());
        }
        Symptom yesNo = new Symptom();
        yesNo.setType(16);
        yesNo.setParameters(null);
        assertEquals(Arrays.asList("YES", "NO"), Arrays.asList(yesNo.getParameters()[1].getItems()));
        // Stored as a custom item (definer set), the type's template wins over stored parameters.
        Database db = Database.getInstance(app);
        Symptom own = new Symptom();
        own.setSymptomId(900);
        own.setType(1);
        own.setDefinerId(7);
        own.setParameters(new FormField[] {null, FormField.parse("{\"type\":0,\"label\":\"x\",\"items\":[\"a\"]}"), null, null, null});
        db.insert("symptoms_table", Symptom.toContentValues(own));
        Cursor c = db.rawQuery("SELECT * FROM symptoms_table WHERE symp_id=900");
        c.moveToFirst();
        assertEquals(1, Symptom.fromCursor(c, false).getParameters()[1].getType());
        c.close();
    }
}
