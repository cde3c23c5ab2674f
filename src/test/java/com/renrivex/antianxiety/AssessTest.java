/*
 * Robolectric tests that drive MainActivity's Assess tab with clicks and check titles, question
 * text, stored preferences and started activities, plus direct tests of QuestionsPlistParser and
 * QuestionNavigator. Each test starts from a reset database. start signs in, binds the sync
 * service and builds a MainActivity, and restartMain builds another to check what was saved. tap
 * clicks a view and then advances the main looper, while waitUntil polls for work finished off the
 * main thread. Expectations follow the bundled Questions.plist groups Worry, Tension and Sleep
 * problems, with saved position -1 before the first and -2 past the last.
 */
package com.renrivex.antianxiety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ArticleFragment;
import unnamed.AssessFragment;
import unnamed.AssetCache;
import unnamed.GroupInfo;
import unnamed.IndentSpan;
import unnamed.InstructionsFragment;
import unnamed.ItemInfo;
import unnamed.NewsFragment;
import unnamed.PreferenceStore;
import unnamed.ProgressTrackerFragment;
import unnamed.QuestionNavigator;
import unnamed.QuestionsPlistParser;
import unnamed.ResourceVideo;

/** The Assess tab over the bundled Questions.plist, from MainActivity's first tab. */
@RunWith(RobolectricTestRunner.class)
public class AssessTest {
    private Context app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetDatabase();
    }

    /** Signed in, MainActivity on its first tab (Assess) with the sync service bound for real. */
    static void signInAndBind(Context app) {
        TestSupport.signIn(app);
        TestSupport.bindSyncService((Application) app);
    }

    /**
     * Signs in and binds before building the activity, so its first tab opens signed in.
     */
    private void start() {
        signInAndBind(app);
        restartMain();
    }

    /** Unlike TestSupport.idle, moves the main looper's clock 20 ms on, so animations and delayed posts run. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, 15000 ms from the first check, independent of the
        // looper time that idle advances.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round advances the looper 20 ms and sleeps 10 ms of real time, so main-thread
            // posts run and background threads get time to finish.
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private void tap(int id) {
        // The view is looked up in the current main, so after restartMain taps go to the new
        // activity.
        main.findViewById(id).performClick();
        idle();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.header_title)).getText().toString();
    }

    private String text() {
        return ((TextView) main.findViewById(R.id.text)).getText().toString();
    }

    /** The next start of the main screen (signed in, binder registered): its Assess intro. */
    private void restartMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private ListView answers() {
        ListView list = (ListView) main.findViewById(R.id.answers_list);
        // Waits until every adapter row has a child view, so getChildAt works for each index the
        // tests use.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    // The intro text sits indented beside its icon; sex and age are stored and shown again.
    @Test
    public void introIndentsItsTextAndKeepsSexAndAge() {
        start();
        TextView text = (TextView) main.findViewById(R.id.text);
        ImageView icon = (ImageView) main.findViewById(R.id.image);
        assertTrue(text.getText().toString().startsWith("How are you feeling?"));
        IndentSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), IndentSpan.class);
        // The margin is the icon's intrinsic width plus 10, e.g. 58 for a 48-pixel icon.
        assertEquals(icon.getDrawable().getIntrinsicWidth() + 10, spans[0].getLeadingMargin(true));
        assertTrue(spans[0].getLeadingMarginLineCount() >= 1);

        tap(R.id.radio_female);
        ((Spinner) main.findViewById(R.id.age_spinner)).setSelection(40 - 18);
        // Polled until the stored age reads 40, rather than checked once right after the
        // selection.
        waitUntil(() -> new PreferenceStore(app).getAge() == 40);
        // Choosing female stores false as the sex.
        assertFalse(new PreferenceStore(app).getSex());

        restartMain();
        assertTrue(((RadioButton) main.findViewById(R.id.radio_female)).isChecked());
        // The spinner items are boxed integers, so the selected item equals 40 itself.
        assertEquals(40, ((Spinner) main.findViewById(R.id.age_spinner)).getSelectedItem());
    }

    // Submit starts at the first group, Continue (shown only for a saved group) resumes there.
    @Test
    public void submitStartsAtTheFirstGroupAndContinueResumes() {
        start();
        // With no saved group yet, Continue is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.button_continue).getVisibility());
        tap(R.id.button_submit);
        assertEquals("Worry", title());
        // No on Worry moves straight to the next group.
        tap(R.id.button_no);
        assertEquals("Tension", title());

        restartMain();
        // The new instance reads the saved Tension group and shows Continue.
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_continue).getVisibility());
        tap(R.id.button_continue);
        assertEquals("Tension", title());
        assertEquals("Do you often feel tense, restless or on edge?", text());

        restartMain();
        // Submit ignores the saved group and starts again at Worry.
        tap(R.id.button_submit);
        assertEquals("Worry", title());
    }

    // A Submit made before the question loader delivers keeps its navigator, so Yes works.
    // The loader's navigator reads the saved position through SharedPreferences, whose cache lock
    // is ContextImpl.class: holding it (re-entrant on this thread) holds the load until after Submit.
    @Test
    public void submitBeforeTheLoaderDeliversKeepsItsNavigator() throws Exception {
        start();
        synchronized (Class.forName("android.app.ContextImpl")) {
            restartMain();
            tap(R.id.button_submit);
        }
        AssessFragment assess = (AssessFragment) main.getCurrentFragment();
        // Waits until the loader has finished, so the checks below see the state after delivery.
        waitUntil(() -> !assess.getLoaderManager().hasRunningLoaders());
        assertEquals("Worry", title());
        tap(R.id.button_yes);
        // Six rows means Yes acted on Worry, the group that Submit opened.
        assertEquals(6, answers().getCount());
    }

    // The question screen's Yes, No, Back and assess buttons, the end screen and its Done.
    @Test
    public void questionsWalkThroughToTheEndAndDoneResets() {
        start();
        tap(R.id.button_submit);
        assertEquals("Do you find it hard to stop worrying, even about small things?", text());
        tap(R.id.button_yes);
        ListView list = answers();
        // Row 0 is a plain TextView holding the group's note, while the item rows find their title
        // by R.id.title.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Worry that will not stop"));
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 1; i < 5; i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        assertEquals("[\"Calm breathing\", \"Thoughts\", \"What is anxiety\", \"Track how much you worry each day\"]", names.toString());
        // Next on the answer list moves to the following group's question.
        tap(R.id.button_next);
        assertEquals("Tension", title());
        tap(R.id.button_back);
        assertEquals("Worry", title());
        // Two Nos: the first leaves Worry for Tension, and the second leaves Tension for Sleep
        // problems.
        tap(R.id.button_no);
        tap(R.id.button_no);
        assertEquals("Sleep problems", title());
        tap(R.id.button_no);
        assertEquals(main.getString(R.string.questions_title_end), title());
        // Past the last group the saved position is -2.
        assertEquals(-2, QuestionNavigator.loadLastPosition(app));

        // On the end screen the right header button acts as Done: the saved position returns to -1
        // and Continue hides again.
        tap(R.id.header_button_right_button);
        assertEquals(-1, QuestionNavigator.loadLastPosition(app));
        assertEquals(View.GONE, main.findViewById(R.id.button_continue).getVisibility());
        tap(R.id.button_submit);
        assertEquals("Worry", title());
        tap(R.id.button_assess);
        // The assess button starts EnterActivity and finishes the main screen.
        assertEquals(EnterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // A recommendation opens its video, its article in question mode, or the tracker tab;
    // the article's and the tracker's Next come back and move on to the next group.
    @Test
    public void recommendationsOpenTheirTargetsAndNextMovesOn() {
        start();
        tap(R.id.button_submit);
        tap(R.id.button_yes);
        // Row 1 is Calm breathing, a video; its content view starts VideoActivity with the
        // ResourceVideo as the "video" extra.
        answers().getChildAt(1).findViewById(R.id.content).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Calm breathing", ((ResourceVideo) video.getSerializableExtra("video")).getName());

        // Row 3, What is anxiety, opens an ArticleFragment in question mode, whose right header
        // button is Next.
        answers().getChildAt(3).findViewById(R.id.content).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof ArticleFragment);
        tap(R.id.header_button_right_button);
        assertTrue(main.getCurrentFragment() instanceof AssessFragment);
        assertEquals("Tension", title());
        tap(R.id.button_yes);
        // In Tension's list, row 3 opens the tracker tab with "Track your tension" as the
        // activity's pending data.
        answers().getChildAt(3).findViewById(R.id.content).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof ProgressTrackerFragment);
        assertEquals("Track your tension", main.getPendingData().getName());
        // The tracker's Next returns to Assess on the group after Tension.
        tap(R.id.header_button_right_button);
        assertTrue(main.getCurrentFragment() instanceof AssessFragment);
        assertEquals("Sleep problems", title());
    }

    // The header's info buttons (instructions on the intro, the dialog on a question) stop
    // their pulse; the right button opens News.
    @Test
    public void headerButtonsOpenInstructionsDialogAndNews() {
        start();
        // The intro's left header button opens the instructions and stores TabInfo_5 as false.
        tap(R.id.header_button_left);
        assertTrue(main.getCurrentFragment() instanceof InstructionsFragment);
        assertFalse(new PreferenceStore(app).getBoolean("TabInfo_5", true));
        // Closing the fragment returns to the intro before the next button is tried.
        main.closeFragment();
        idle();
        tap(R.id.header_button_right);
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
        main.closeFragment();
        idle();

        tap(R.id.button_submit);
        // On a question the info button is header_button_left2; it opens a dialog and stores
        // TabInfo_1 as false.
        tap(R.id.header_button_left2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertTrue(content.getText().toString().contains("Answer each question with Yes or No."));
        assertFalse(new PreferenceStore(app).getBoolean("TabInfo_1", true));
        tap(R.id.header_button_right);
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
    }

    // QuestionsPlistParser: groups in file order, each with its question, note and items.
    @Test
    public void parserReadsGroupsInOrderAndRejectsAMalformedPlist() throws Exception {
        // Parses the bundled plist straight from the assets, not through the navigator.
        ArrayList groups = new QuestionsPlistParser().parseQuestions(app.getAssets().open("Questions.plist"));
        assertEquals(3, groups.size());
        GroupInfo worry = (GroupInfo) groups.get(0);
        assertEquals("Worry", worry.getTitle());
        assertEquals("Tension", ((GroupInfo) groups.get(1)).getTitle());
        assertEquals("Sleep problems", ((GroupInfo) groups.get(2)).getTitle());
        assertTrue(worry.getNote().startsWith("Worry that will not stop"));
        int[] numbers = new int[4];
        for (int i = 0; i < 4; i++) numbers[i] = ((ItemInfo) worry.getItems().get(i)).getNumber();
        // The Worry items are numbered 0 to 3 in file order.
        assertEquals("[0, 1, 2, 3]", java.util.Arrays.toString(numbers));
        ResourceVideo video = (ResourceVideo) worry.getItems().get(0);
        assertTrue(video.getTitle().endsWith("calm_breathing_360p.mp4"));
        // The title keeps the 360p file name, while the link names the file without 360p.
        assertTrue(video.getLink().endsWith("calm_breathing.mp4") && !video.getLink().contains("360p"));
        assertEquals("WhatIsAnxiety", ((ItemInfo) worry.getItems().get(2)).getDescription());

        // A Question given as an integer must make the parser throw XmlPullParserException.
        String bad = "<plist><dict><key>A</key><dict><key>Question</key><integer>1</integer></dict></dict></plist>";
        try {
            new QuestionsPlistParser().parseQuestions(new ByteArrayInputStream(bad.getBytes("UTF-8")));
            fail("malformed plist parsed");
        } catch (XmlPullParserException expected) {
        }
    }

    // QuestionNavigator: -1 before the start, the groups in order, -2 past the end and back
    // from there to the last group, and a malformed plist gives no questions at all.
    @Test
    public void navigatorStepsThroughTheGroupsAndSurvivesAMalformedPlist() throws Exception {
        QuestionNavigator nav = new QuestionNavigator(app);
        // A new navigator sits before the first group, with no current question.
        assertTrue(nav.isBeforeStart());
        assertNull(nav.currentQuestion());
        assertEquals("Worry", nav.next().getTitle());
        // previous() from the first group returns null and goes back before the start.
        assertNull(nav.previous());
        assertTrue(nav.isBeforeStart());
        nav.next();
        assertEquals("Tension", nav.next().getTitle());
        assertEquals("Sleep problems", nav.next().getTitle());
        assertNull(nav.next());
        assertTrue(nav.isAfterEnd());
        assertEquals(-2, nav.getPosition());
        // previous() from past the end returns the last group.
        assertEquals("Sleep problems", nav.previous().getTitle());

        // A malformed Questions.plist is written into AssetCache's resource directory. The
        // navigator built next gets no groups from it, so next() goes straight past the end.
        File cached = new File(AssetCache.getResourceDir(app), "Questions.plist");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("<plist><dict><key>A</key><dict><key>YES</key><dict/></dict></dict></plist>".getBytes("UTF-8"));
        }
        QuestionNavigator broken = new QuestionNavigator(app);
        assertNull(broken.next());
        assertTrue(broken.isAfterEnd());
    }
}
