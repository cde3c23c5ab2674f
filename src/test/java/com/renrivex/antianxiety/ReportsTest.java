package com.renrivex.antianxiety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivex.antianxiety.api.SymptomSyncService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

import ru.telepuzinator.tabs.TabActivity;
import stub.backend.BackendServer;
import unnamed.PreferenceStore;
import unnamed.ReportsFragment;

/** The Reports tab (issue 10): details, summary, ranges, edit mode, refresh, header, state. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private SymptomSyncService service;
    /** what and obj of every message the app sent to the sync service. */
    private final List<Object[]> sent = new ArrayList<>();
    private String sid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** Saves a record on the stand-in as the demo user would from another device. */
    private void serverRecord(int daysAgo, String time, long symptom, String notes, String... answers) throws Exception {
        if (sid == null) sid = "sid=" + api(new JSONObject().put("command", "auth").put("login", "demo").put("password", "demo-pass"), true);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        JSONObject r = new JSONObject().put("command", "save_record").put("symp_id", String.valueOf(symptom)).put("notes", notes)
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time);
        for (int i = 0; i < answers.length; i++) r.put("symp_p" + (i + 1), answers[i]);
        assertEquals("ok", api(r, false));
    }

    private String api(JSONObject body, boolean auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.get().baseUrl() + "api.php").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (sid != null) c.setRequestProperty("Cookie", sid);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String cookie = c.getHeaderField("Set-Cookie");
        try (InputStream in = c.getInputStream()) {
            JSONObject resp = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return auth ? cookie.substring(4, cookie.indexOf(';')) : resp.getString("status");
        }
    }

    /** Starts the main screen with the sync service bound (messages recorded on the way), waits for the first download. */
    private MainActivity start() throws Exception {
        service = Robolectric.buildService(SymptomSyncService.class).create().get();
        Messenger recorder = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                sent.add(new Object[] {m.what, m.obj});
                service.handler.handleMessage(m);
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SymptomSyncService.class), recorder.getBinder());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("first download", () -> new PreferenceStore(app).getBoolean("lastreports", false));
        return controller.get();
    }

    private ReportsFragment openReports() throws Exception {
        MainActivity a = controller.get();
        ((ViewGroup) a.findViewById(TabActivity.TAB_BAR_ID)).getChildAt(3).performClick();
        idle();
        return (ReportsFragment) a.getCurrentFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            idle();
        }
    }

    private ListView list() {
        return (ListView) controller.get().getCurrentFragment().getView().findViewById(R.id.reports_list_view);
    }

    /** Texts of the list rows below the two header rows, laid out as shown. */
    private List<String> rows() {
        ListView l = list();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            View v = l.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            texts(v, sb);
            out.add(sb.toString());
        }
        return out;
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown() && v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

}
