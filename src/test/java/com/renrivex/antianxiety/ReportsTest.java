/*
 * Robolectric tests of the Reports tab, run against the stub BackendServer over real HTTP. setUp
 * saves records for the demo user through api.php. openMain binds SymptomSyncService through a
 * recording Messenger and waits for the first download and sync, and openReports then taps the
 * fourth tab. Rows are read back as bracketed text by text and rows, so expectations are strings
 * such as day(n) followed by symptom cells. tap, pickDate and pull each end in settle, so
 * assertions never see a half-loaded list; all dates are relative to the current local day through
 * midnight.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivex.antianxiety.api.SymptomSyncService;
import com.renrivex.antianxiety.ui.RefreshableListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.telepuzinator.tabs.TabActivity;
import stub.backend.BackendServer;
import unnamed.Database;
import unnamed.NewsFragment;
import unnamed.PreferenceStore;
import unnamed.ReportsFragment;
import unnamed.Symptom;
import unnamed.SymptomFragment;

/** The Reports tab: details, summary, ranges, edit mode, refresh, header, state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ReportsTest {
    private Application app;
    /**
     * Kept so tests can recreate the activity and tearDown can destroy it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Created without binding; the recorder forwards each message to this instance's handler.
     */
    private SymptomSyncService service;
    /** what and obj of every message the app sent to the sync service. */
    private final List<Object[]> sent = new ArrayList<>();
    /**
     * Cookie header value for the server session, obtained by the first serverRecord call and
     * reused by every later one.
     */
    private String sid;

    /**
     * Today's row after its heading: the yes/no symptom with its note, then the text-and-minutes
     * symptom, with cells joined as text prints them.
     */
    private static final String TODAY_W = "Racing heart][YES, at work][Worry][Exams, 20]";
    private static final String DAY1_W = "Racing heart][NO][Worry][Money, 40, bills]";

    /** Records of three symptoms (1 yes/no list, 2 text and minutes, 4 minutes) on five days, on the stand-in. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetDatabase();
        TestSupport.signIn(app);
        // Records fall on day 0 (symptoms 1 and 2), day 1 (1 and 2), day 2 (1), day 3 (4) and day
        // 10 (4), so seven days shows four days and thirty days shows five.
        serverRecord(0, "09:00:00", 1, "at work", "1");
        serverRecord(0, "10:00:00", 2, "", "Exams", "20");
        serverRecord(1, "08:00:00", 1, "", "2");
        serverRecord(1, "12:00:00", 2, "bills", "Money", "40");
        serverRecord(2, "20:00:00", 1, "", "1");
        serverRecord(3, "07:00:00", 4, "", "30");
        serverRecord(10, "07:00:00", 4, "Park", "60");
    }

    @After
    public void tearDown() {
        // Guarded, so a test that never opened the main screen, or already destroyed it, does not
        // fail here.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void detailsShowOneRowPerDayNewestFirstAndATappedLineFiltersToItsSymptom() throws Exception {
        openReports();
        // The default range is today only.
        assertRows(day(0) + TODAY_W);
        // "Exams, " is seven characters, so characters 7 to 9 are the number 20, which carries the
        // colour span.
        ForegroundColorSpan[] number = ((Spanned) line("Exams, 20").getText()).getSpans(7, 9, ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#B6C622"), number[0].getForegroundColor());

        tap(R.id.days_7);
        // Seven days shows days 0 to 3, newest first; day 10 falls outside.
        assertRows(day(0) + TODAY_W, day(1) + DAY1_W, day(2) + "Racing heart][YES]", day(3) + "Walking][30]");
        View restore = view(R.id.button_restore_filter);
        assertFalse(restore.isShown());

        ((View) line("NO").getParent()).performClick();
        idle();
        // Day 3 had only Walking, so its row stays in the list but is hidden, and text reads it as
        // "".
        assertRows(day(0) + "Racing heart][YES, at work]", day(1) + "Racing heart][NO]", day(2) + "Racing heart][YES]", "");
        assertTrue(restore.isShown());
        restore.performClick();
        idle();
        assertRows(day(0) + TODAY_W, day(1) + DAY1_W, day(2) + "Racing heart][YES]", day(3) + "Walking][30]");
        assertFalse(restore.isShown());
    }

    @Test
    public void summaryShowsCountsPerAnswerOrTotalAverageMinMaxPerSymptom() throws Exception {
        openReports();
        tap(R.id.days_7);
        ((Spinner) view(R.id.choose_type)).setSelection(1);
        // Selection 1 is the summary view.
        settle();
        // Yes/no answers are counted per answer. For minutes, each answer text is followed by
        // total, average, min and max, which are all equal when there is one value.
        assertRows("[Racing heart][YES: ][2 time(s)][NO: ][1 time(s)]",
                "[Worry][Total, min][Exams][20][20][20][20][Money][40][40][40][40]",
                "[Walking][Total, min][][30][30][30][30]");
        // Measurements: the totals of several answers of one kind
        tap(R.id.days_30);
        // Over thirty days Walking has 30 (day 3) and 60 (day 10): total 90, average 45, min 30,
        // max 60, with an empty answer label.
        assertEquals("[Walking][Total, min][][90][45][30][60]", rows().get(2));
    }

    @Test
    public void rangesAndDatePickersReloadAndAskTheServiceForRecordsUpToTheNewerDate() throws Exception {
        openReports();
        // end_date holds the older bound and start_date the newer one; the arguments give days ago
        // for each.
        assertDates(0, 0);
        tap(R.id.days_1);
        assertDates(1, 1);
        assertTrue(view(R.id.days_1).isSelected() && !view(R.id.days_0).isSelected());
        assertRows(day(1) + DAY1_W);
        // The object of the last what-10 message is the newer bound's midnight, here yesterday's.
        assertEquals(midnight(1), lastSent(10));
        tap(R.id.days_30);
        assertDates(30, 0);
        // Five days in thirty: 0, 1, 2, 3 and 10.
        assertEquals(5, rows().size());
        assertEquals(midnight(0), lastSent(10));
        tap(R.id.days_7);
        assertDates(7, 0);

        pickDate(R.id.start_date, 1); // newer bound back to yesterday
        assertDates(7, 1);
        assertRows(day(1) + DAY1_W, day(2) + "Racing heart][YES]", day(3) + "Walking][30]");
        assertEquals(midnight(1), lastSent(10));
        pickDate(R.id.end_date, 0); // older bound after the newer one: held at it
        assertDates(1, 1);
        assertRows(day(1) + DAY1_W);
        pickDate(R.id.start_date, 2); // newer bound before the older one: that one follows
        assertDates(2, 2);
        assertRows(day(2) + "Racing heart][YES]");
        assertEquals(midnight(2), lastSent(10));
    }

    @Test
    public void editModeListsEveryRecordAndATapOpensItInTheTrackerForm() throws Exception {
        MainActivity a = openReports();
        tap(R.id.days_1);
        // Edit mode hides the type chooser and lists each record as "symptom - answers".
        tap(R.id.button_edit);
        assertFalse(view(R.id.choose_type).isShown());
        assertRows(day(1) + "Racing heart - NO, ][Worry - Money, 40, bills]");

        ((View) line("Racing heart - NO, ").getParent()).performClick();
        idle();
        assertTrue(a.getCurrentFragment() instanceof SymptomFragment);
        Symptom record = (Symptom) a.getCurrentFragment().getArguments().getSerializable("TrackerActivity");
        assertEquals(serverId("2"), record.getRowId());
        assertEquals(1, record.getSymptomId());
        // Delete is offered because an existing record is open.
        assertEquals(View.VISIBLE, a.getCurrentFragment().getView().findViewById(R.id.button_delete).getVisibility());

        a.onBackPressed();
        idle();
        settle();
        assertTrue(a.getCurrentFragment() instanceof ReportsFragment);
        // Going back returns to Reports still in edit mode, with the same range and rows.
        assertRows(day(1) + "Racing heart - NO, ][Worry - Money, 40, bills]");
        tap(R.id.button_view);
        assertTrue(view(R.id.choose_type).isShown());
        assertRows(day(1) + DAY1_W);

        // a panic attack whose last question has no answer lists only the answers given
        serverRecord(1, "15:00:00", 3, "", "at home", "5", "1");
        // pull makes the app sync, so the record just saved on the server appears.
        pull();
        tap(R.id.button_edit);
        assertRows(day(1) + "Racing heart - NO, ][Worry - Money, 40, bills][Panic attack - at home, YES, 5, ]");
    }

    @Test
    public void pullToRefreshEndsWhenTheSyncFails() throws Exception {
        openReports();
        TestSupport.serverReachable(false);
        RefreshableListView list = list();
        pullDown(list);
        assertTrue(list.isRefreshing());
        // Even with the server unreachable, the refresh ends.
        waitFor("refresh ends", () -> !list.isRefreshing());
    }

    @Test
    public void headerInfoShowsTheReportsHelpAndStopsItsPulseAndTheRightButtonOpensNews() throws Exception {
        MainActivity a = openReports();
        ImageView info = (ImageView) view(R.id.header_button_left2);
        // The info button pulses by switching between two drawables while the help is unseen.
        waitFor("info pulse", () -> info.getDrawable() == MainActivity.getQuestion2FadeIn(a)
                || info.getDrawable() == MainActivity.getQuestion2FadeOut(a));
        info.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(R.id.content)).getText().toString().contains("Pull the list down to sync"));
        // Opening the help stores TabInfo_3 as false, and that is what stops the pulse.
        assertFalse(new PreferenceStore(a).getBoolean("TabInfo_3", true));

        view(R.id.header_button_right).performClick();
        idle();
        assertTrue(a.getCurrentFragment() instanceof NewsFragment);
    }

    @Test
    public void rangeModeListAndFilterSurviveRecreation() throws Exception {
        openReports();
        tap(R.id.days_7);
        ((View) line("NO").getParent()).performClick();
        // Recreation must restore the range button, the dates, the filter and the hidden fourth
        // row.
        controller.recreate();
        idle();
        settle();
        assertTrue(view(R.id.days_7).isSelected());
        assertDates(7, 0);
        assertTrue(view(R.id.button_restore_filter).isShown());
        assertRows(day(0) + "Racing heart][YES, at work]", day(1) + "Racing heart][NO]", day(2) + "Racing heart][YES]", "");

        tap(R.id.days_1);
        tap(R.id.button_edit);
        controller.recreate();
        idle();
        settle();
        // Edit mode and yesterday's range likewise survive recreation.
        assertTrue(view(R.id.button_edit).isSelected());
        assertDates(1, 1);
        assertRows(day(1) + "Racing heart - NO, ][Worry - Money, 40, bills]");
    }

    /** Recreated before its first load ended, the tab keeps today's range and shows today's records. */
    @Test
    public void recreationBeforeTheFirstLoadEndedKeepsTodaysRange() throws Exception {
        MainActivity a = openMain();
        // Holding the database's monitor blocks loads that synchronize on it, so the recreate
        // happens while the first load is still waiting.
        synchronized (Database.getInstance(app)) { // the loads wait on the database until the screen is recreated
            ((ViewGroup) a.findViewById(TabActivity.TAB_BAR_ID)).getChildAt(3).performClick();
            idle();
            controller.recreate();
        }
        idle();
        settle();
        assertDates(0, 0);
        assertRows(day(0) + TODAY_W);
    }

    /** Bounds: the older day from its midnight, the newer day to its end; records group by day whatever their time. */
    @Test
    public void rangeCoversWholeDaysAndASyncReloadsTheListShown() throws Exception {
        openReports();
        tap(R.id.days_7);
        ((Spinner) view(R.id.choose_type)).setSelection(1);
        settle();
        // Edge records: 23:59 today is inside the range, 00:00 seven days ago is inside because
        // the older bound starts at that midnight, and 23:59 eight days ago is outside.
        serverRecord(0, "23:59:00", 4, "", "5");
        serverRecord(7, "00:00:00", 4, "", "7");
        serverRecord(8, "23:59:00", 4, "", "8");
        int before = sent.size();
        pull();
        // The pull's first message is the same what 14 that openMain sends to start the sync.
        assertEquals(14, sent.get(before)[0]);
        // Walking in seven days: 5 + 7 + 30 = 42 over three answers, so average 14, min 5 and max
        // 30.
        assertEquals("[Walking][Total, min][][42][14][5][30]", rows().get(2));
        ((Spinner) view(R.id.choose_type)).setSelection(0);
        settle();
        List<String> rows = rows();
        // Today's 23:59 record joins today's row at its end, grouped by day rather than by time.
        assertEquals(day(0) + TODAY_W + "[Walking][5]", rows.get(0));
        assertEquals(day(7) + "Walking][7]", rows.get(rows.size() - 1));
    }

    /** A row view recycled from another day is not shown with that day's lines. */
    @Test
    public void recycledDayRowShowsItsOwnDay() throws Exception {
        openReports();
        tap(R.id.days_7);
        ListAdapter adapter = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        ViewGroup parent = list();
        // Row 0 is rendered fresh, then again into the view built for row 3 (day 3); both must
        // read the same.
        String first = text(adapter.getView(0, null, parent));
        View other = adapter.getView(3, null, parent);
        assertEquals(first, text(adapter.getView(0, other, parent)));
    }

    // --- helpers ---

    /** Pulls the list down from its top and waits until the sync it starts has ended and the list is reloaded. */
    private void pull() throws Exception {
        RefreshableListView list = list();
        // Counting sync2 commands first lets the wait tell this pull's sync from earlier ones.
        int syncs = syncs();
        pullDown(list);
        assertTrue(list.isRefreshing());
        waitFor("sync and reload", () -> syncs() > syncs && !list.isRefreshing());
        settle();
    }

    private static void pullDown(RefreshableListView list) {
        // Three times the refresh start, at mid-width, in a single move.
        float x = list.getWidth() / 2f, pull = RefreshableListView.getRefreshStart(list) * 3;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10 + pull, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10 + pull, 0));
    }

    private static int syncs() {
        return java.util.Collections.frequency(BackendServer.get().state().commands(), "sync2");
    }

    private Object lastSent(int what) {
        // Scans from the end, so it returns the newest message with that what, or null if none was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--) if ((Integer) sent.get(i)[0] == what) return sent.get(i)[1];
        return null;
    }

    /** Saves a record on the stand-in as the demo user would from another device. */
    private void serverRecord(int daysAgo, String time, long symptom, String notes, String... answers) throws Exception {
        // The first call signs in as demo; api returns the cookie's session value, and "sid=" is
        // put back in front of it here.
        if (sid == null) sid = "sid=" + api(new JSONObject().put("command", "auth").put("login", "demo").put("password", "demo-pass"), true);
        JSONObject r = new JSONObject().put("command", "save_record").put("symp_id", String.valueOf(symptom)).put("notes", notes)
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(midnight(daysAgo)) + " " + time);
        // Answers go into symp_p1, symp_p2 and so on, in the order given.
        for (int i = 0; i < answers.length; i++) r.put("symp_p" + (i + 1), answers[i]);
        assertEquals("ok", api(r, false));
    }

    private String api(JSONObject body, boolean auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.get().baseUrl() + "api.php").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Sent only once sid is set, so the sign-in call itself goes without a cookie.
        if (sid != null) c.setRequestProperty("Cookie", sid);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String cookie = c.getHeaderField("Set-Cookie");
        try (InputStream in = c.getInputStream()) {
            JSONObject resp = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // For sign-in, substring(4, indexOf(';')) drops the cookie's first four characters and
            // the attributes after the first ';'.
            return auth ? cookie.substring(4, cookie.indexOf(';')) : resp.getString("status");
        }
    }

    private long serverId(String answer) {
        // Returns the first record whose first answer matches, or -1 when none does.
        for (JSONObject r : BackendServer.get().state().records()) if (answer.equals(r.optString("symp_p1"))) return r.optLong("id");
        return -1;
    }

    /** openMain, then the Reports tab shown and loaded. */
    private MainActivity openReports() throws Exception {
        MainActivity a = openMain();
        ((ViewGroup) a.findViewById(TabActivity.TAB_BAR_ID)).getChildAt(3).performClick();
        idle();
        settle();
        return a;
    }

    /** Main screen with the sync service bound (messages recorded on their way), after the first download and sync. */
    private MainActivity openMain() throws Exception {
        service = Robolectric.buildService(SymptomSyncService.class).create().get();
        Messenger recorder = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Every message bound for the service is logged, then handled on the main looper
                // by the service's own handler.
                sent.add(new Object[] {m.what, m.obj});
                service.handler.handleMessage(m);
            }
        });
        // Binding to SymptomSyncService then hands the app the recorder's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SymptomSyncService.class), recorder.getBinder());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the download's task must have ended too, or the sync asked for below does not start
        waitFor("first download", () -> new PreferenceStore(app).getBoolean("lastreports", false)
                && SymptomSyncService.getTasks(service).isEmpty());
        MainActivity a = controller.get();
        // then the two-way sync, after which every record has its time of day, as from now on
        a.sendMessage(Message.obtain(null, 14));
        // lastsync becomes non-zero once that sync has finished.
        waitFor("first sync", () -> new PreferenceStore(app).getLong("lastsync") != 0);
        return a;
    }

    /** Waits until no load is under way (the loading view is gone) for a while. */
    private void settle() throws Exception {
        // Needs five checks in a row, 20 ms apart, with the loading view gone; any sighting of it
        // resets the count to zero.
        for (int quiet = 0; quiet < 5; ) {
            Thread.sleep(20);
            idle();
            quiet = view(R.id.empty_view).getVisibility() == View.GONE ? quiet + 1 : 0;
        }
    }

    private void tap(int id) throws Exception {
        view(id).performClick();
        idle();
        settle();
    }

    private void pickDate(int id, int daysAgo) throws Exception {
        tap(id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker allows no date later than now, within a minute.
        assertTrue(Math.abs(d.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight(daysAgo));
        // Calendar.MONTH is zero-based, as updateDate's month argument is.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settle();
    }

    private static long midnight(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // Adding negative days handles month and year rollover; the time is then cleared to local
        // midnight.
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A day row's heading as shown, followed by its first line. */
    private static String day(int daysAgo) {
        // Ends with "][" so the caller's first cell text closes with its own "]".
        return "[" + new SimpleDateFormat("dd MMM yyyy").format(midnight(daysAgo)) + "][";
    }

    private void assertDates(int olderDaysAgo, int newerDaysAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        assertEquals(f.format(midnight(olderDaysAgo)), ((TextView) view(R.id.end_date)).getText().toString());
        assertEquals(f.format(midnight(newerDaysAgo)), ((TextView) view(R.id.start_date)).getText().toString());
    }

    private View view(int id) {
        // Views come from the current fragment, so lookups follow whatever screen is shown after
        // recreation or navigation.
        return controller.get().getCurrentFragment().getView().findViewById(id);
    }

    private RefreshableListView list() {
        return (RefreshableListView) view(R.id.reports_list_view);
    }

    /** The TextView of the list showing exactly this text. */
    private TextView line(String text) {
        ArrayList<View> found = new ArrayList<>();
        list().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view containing the text, so the exact comparison picks
        // the line equal to it.
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return (TextView) v;
        throw new AssertionError("no line " + text + " in " + rows());
    }

    /** The shown texts of each list row below the refresh and control rows. */
    private List<String> rows() {
        RefreshableListView l = list();
        List<String> out = new ArrayList<>();
        // Header views, meaning the refresh row and the control row, are skipped.
        for (int i = l.getHeaderViewsCount(); i < l.getChildCount(); i++) out.add(text(l.getChildAt(i)));
        return out;
    }

    private void assertRows(String... expected) {
        assertEquals(Arrays.asList(expected), rows());
    }

    private static String text(View v) {
        // A hidden view and its children give "", so a hidden row reads as an empty string.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
