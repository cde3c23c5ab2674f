/*
 * Robolectric tests of the News screen against the stub BackendServer. Each test signs in, opens
 * NewsFragment from the main screen's right header button and reads the list back through
 * RefreshableListView's rows, where a selected content view marks a new article. Helpers write
 * rows straight into news_table, count the list_articles commands the server has received, and
 * simulate pull gestures with dispatched MotionEvents. refresh waits for the refreshing state to
 * clear before the test goes on. The last test drives NewsFeed directly, loading from the database
 * before refreshing, to check the merge order without the UI.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.AssessTest.idle;
import static com.renrivex.antianxiety.AssessTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivex.antianxiety.ui.RefreshableListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import unnamed.NewsArticle;
import unnamed.AssessFragment;
import unnamed.Database;
import unnamed.NewsFeed;
import unnamed.NewsFragment;
import unnamed.PreferenceStore;
import unnamed.ReadArticleFragment;

/** The News screen over the backend stand-in's articles (ids 11, 12, 13, oldest first). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NewsTest {
    private Context app;
    /**
     * Set by openNews, so tests that read toasts or fragments need openNews to have run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database is emptied before signing in, so each test starts with no stored articles
        // and only the rows its own store calls add.
        TestSupport.resetDatabase();
        AssessTest.signInAndBind(app);
    }

    /**
     * Inserts one article row directly, without the server, with an empty preview; time is in
     * milliseconds, as NewsFeed.parseDate or Date.getTime give it.
     */
    private void store(long id, String title, long time) {
        ContentValues values = new ContentValues();
        values.put("news_article_id", id);
        values.put("news_time_int", time);
        values.put("news_title", title);
        values.put("news_preview", "");
        Database.getInstance(app).insert("news_table", values);
    }

    private int storedRows() {
        // The cursor is closed before returning, so repeated calls leave nothing open.
        android.database.Cursor c = Database.getInstance(app).queryWhere("news_table", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int listRequests() {
        // Counts every list_articles command the server has logged; callers compare counts taken
        // before and after to know that a fetch reached it.
        return (int) BackendServer.get().state().commands().stream().filter("list_articles"::equals).count();
    }

    /** Main screen, then the Assess header's right button; waits for both loads (stored, server). */
    private RefreshableListView openNews() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Taken after the main screen's own loading, so the wait below only passes once the News
        // screen's own fetch has reached the server.
        int before = listRequests();
        main.findViewById(R.id.header_button_right).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
        NewsFragment news = (NewsFragment) main.getCurrentFragment();
        // Both conditions are needed: the request count shows the server fetch began, and no
        // running loaders means the stored and server loads have both delivered.
        waitUntil(() -> listRequests() > before && !news.getLoaderManager().hasRunningLoaders());
        return (RefreshableListView) main.findViewById(R.id.news_list);
    }

    /** Titles as the rows show them, a "*" marking a new one. */
    private String rows(RefreshableListView list) {
        // Rows are read only once every adapter item has a child view; a list still laying out
        // would give a short result.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getCount());
        ArrayList<String> rows = new ArrayList<String>();
        // Starts past the header views, so the refresh row is not read as an article.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A selected content view is how the rows show a new article.
            rows.add((row.findViewById(R.id.content).isSelected() ? "*" : "")
                    + ((TextView) row.findViewById(R.id.title)).getText());
        }
        return rows.toString();
    }

    private void pull(RefreshableListView list, int distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Moves in steps of distance / 4 from y = 10: a distance of 120 gives moves at 10, 40, 70,
        // 100 and 130, and the UP then lands at 130. The y value doubles as the time offset, which
        // keeps event times increasing.
        for (int y = 10; y <= 10 + distance; y += distance / 4)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    private void refresh(RefreshableListView list) {
        // Three times the refresh start clears the threshold with room to spare, so a refresh must
        // begin; the assertion catches a pull that did not take.
        pull(list, 3 * RefreshableListView.getRefreshStart(list));
        assertTrue(list.isRefreshing());
        waitUntil(() -> !list.isRefreshing());
    }

    // The stored list, then the server's articles merged newest first and marked new; a failed
    // fetch shows the toast and keeps the list, and the next good one shows none.
    @Test
    public void newsListMergesTheServerArticlesAndSurvivesAFailure() {
        RefreshableListView list = openNews();
        // On first open all three server articles are stored and every one is shown as new.
        assertEquals("[*Small steps, *Sleep and worry, *Breathing for calm]", rows(list));
        assertEquals(3, storedRows());

        TestSupport.serverReachable(false);
        // With the server unreachable, the refresh still ends, posts the no-internet toast and
        // leaves the rows as they were.
        refresh(list);
        assertEquals(main.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("[*Small steps, *Sleep and worry, *Breathing for calm]", rows(list));
        TestSupport.serverReachable(true);
        // Toast history is cleared, so the null check below sees only toasts from the second
        // refresh.
        ShadowToast.reset();
        refresh(list);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // "auth error" opens LoginActivity from the loader's application context.
    @Test
    public void authErrorOpensLoginInANewTask() {
        RefreshableListView list = openNews();
        new PreferenceStore(app).setAccount("demo", "wrong");
        // A wrong stored password plus expired sessions makes the next fetch fail to sign in
        // again, and the app answers that by starting LoginActivity.
        BackendServer.get().expireSessions();
        refresh(list);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // Pulled past its start the list refreshes (shown in its top row) and fetches again;
    // a shorter pull springs back without fetching.
    @Test
    public void pullToRefreshFetchesAgainAndReturns() {
        RefreshableListView list = openNews();
        int before = listRequests();
        // A pull of exactly the refresh start does not trigger a refresh; the top row then
        // collapses to zero height.
        pull(list, RefreshableListView.getRefreshStart(list));
        assertFalse(list.isRefreshing());
        waitUntil(() -> list.getChildAt(0).getHeight() == 0);

        pull(list, 3 * RefreshableListView.getRefreshStart(list));
        assertTrue(list.isRefreshing());
        View top = list.getChildAt(0);
        // The top child is the refresh row, and its first child carries the running text while a
        // refresh is under way.
        assertEquals(main.getString(R.string.refresh_running), ((TextView) ((ViewGroup) top).getChildAt(0)).getText().toString());
        // The row may first settle at the refresh-start height, or the refresh may already be
        // over; either lets the test go on.
        waitUntil(() -> top.getHeight() == RefreshableListView.getRefreshStart(list) || !list.isRefreshing());
        waitUntil(() -> !list.isRefreshing() && top.getHeight() == 0);
        // Only the long pull fetched, so there is exactly one more list request.
        assertEquals(before + 1, listRequests());
    }

    // A row opens its article as HTML text; the header's left button closes it; an article
    // the server does not have shows the toast and closes the screen.
    @Test
    public void rowOpensTheArticleAndAFailureClosesIt() {
        // Article 99 exists only locally: its early time sorts it last, and the server has no body
        // for it.
        store(99, "Gone", 1000);
        RefreshableListView list = openNews();
        assertEquals("[*Small steps, *Sleep and worry, *Breathing for calm, Gone]", rows(list));
        // Child 0 is the refresh row, so child 2 is the second article, "Sleep and worry".
        list.getChildAt(2).findViewById(R.id.content).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof ReadArticleFragment);
        assertEquals("Sleep and worry", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
        TextView article = (TextView) main.findViewById(R.id.article_content);
        // The body loads asynchronously and is shown as text converted from HTML, so only its
        // plain-text start is compared.
        waitUntil(() -> article.getText().toString().startsWith("At night there is less to distract you"));
        main.findViewById(R.id.header_button_left_back).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);

        RefreshableListView again = (RefreshableListView) main.findViewById(R.id.news_list);
        waitUntil(() -> again.getChildCount() == again.getAdapter().getCount());
        // Child 4 is the local-only "Gone"; opening it fails, shows the toast and returns to the
        // News screen.
        again.getChildAt(4).findViewById(R.id.content).performClick();
        idle();
        waitUntil(() -> main.getCurrentFragment() instanceof NewsFragment);
        assertEquals(main.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
    }

    // The News header's left button shows the tab's menu: the tab's first screen.
    @Test
    public void menuButtonShowsTheTabsFirstScreen() {
        openNews();
        main.findViewById(R.id.header_button_left_back).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof AssessFragment);
        assertTrue(main.getCurrentFragment().getView().isShown());
    }

    // NewsFeed's merge: newest first, stopping at the first article it already holds (which is
    // no longer new); what came before is stored. Article 13, published at 12:30, sorts before
    // one of 10:00 that day.
    @Test
    public void feedMergesUpToTheFirstKnownArticle() throws Exception {
        // Article 12 is already stored, so the merge stops there: 13 is added as new, 12 stays but
        // is no longer new, and 11, older than 12, is neither listed nor stored, which leaves
        // three rows.
        store(12, "Sleep and worry", NewsFeed.parseDate("2024-02-14 08:00:00"));
        store(98, "Morning", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-20 10:00").getTime());
        NewsFeed feed = new NewsFeed();
        // Loading from the database first gives the feed the known article at which the merge
        // stops.
        feed.loadFromDatabase(app);
        feed.refresh(app);
        ArrayList<String> got = new ArrayList<String>();
        for (Object o : feed.getArticles()) got.add(((NewsArticle) o).getArticleId() + (((NewsArticle) o).isNew() ? "*" : ""));
        assertEquals("[13*, 98, 12]", got.toString());
        assertEquals(3, storedRows());
    }
}
