/*
 * Drives the Resources screen end to end under Robolectric. Each test signs in, opens
 * MainActivity's second tab and waits for video rows, then taps rows, stars and header buttons and
 * checks what the list, dialogs, toasts, web view, stored rows and files show. Downloads go
 * through DownloaderService: the shadow application records its start intents, and runService
 * hands them to a service controller, while the media metadata shadow is primed so the service
 * finds a decodable video. The helpers share the activity and controller fields, so openResources
 * must run first in every test, and a download must come before the delete and play checks. The
 * last test feeds the plist parsers small XML strings directly.
 */
package com.renrivex.antianxiety;

import static com.renrivex.antianxiety.TestSupport.idle;
import static com.renrivex.antianxiety.TestSupport.pause;
import static com.renrivex.antianxiety.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrivex.antianxiety.api.DownloaderService;
import com.renrivex.antianxiety.ui.ProgressStar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import ru.telepuzinator.tabs.TabActivity;
import stub.backend.BackendServer;
import unnamed.ArticleFragment;
import unnamed.ContentListAdapter;
import unnamed.Database;
import unnamed.ItemInfo;
import unnamed.LoadState;
import unnamed.NewsFragment;
import unnamed.PlistParser;
import unnamed.PlistReader;
import unnamed.PreferenceStore;
import unnamed.ResourceVideo;
import unnamed.ResourcesFragment;
import unnamed.VideoAdapter;

/** The Resources tab through MainActivity, the bundled plists and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Controller for the DownloaderService that runService created; null until the first download
     * intent, and replaced once that service has stopped itself.
     */
    private ServiceController<DownloaderService> service;

    /** Signs in, starts MainActivity and taps its Resources tab until the video list is filled. */
    private void openResources() throws Exception {
        TestSupport.signIn(app);
        // Database is a process-wide singleton that outlives Robolectric's per-test app: start as installed.
        Database.getInstance(app).delete("resources_video_table", null);
        // Bound before MainActivity is built, so the binding made during its setup finds the
        // service.
        TestSupport.bindSyncService(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewGroup) main.findViewById(TabActivity.TAB_BAR_ID)).getChildAt(1).performClick();
        // The list is filled after the tab switch, so the wait needs the view, its adapter and at
        // least one laid-out row; the other helpers index rows with getChildAt and depend on that.
        waitFor("video list", () -> list() != null && list().getAdapter() != null && list().getChildCount() > 0);
        assertTrue(main.getCurrentFragment() instanceof ResourcesFragment);
    }

    /**
     * Looked up on every call rather than kept in a field, so it always follows whatever view the
     * current fragment shows.
     */
    private ListView list() {
        return (ListView) main.findViewById(R.id.resources_list_view);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private List<String> titles() {
        List<String> t = new ArrayList<>();
        // Only laid-out children are read, not every adapter item; the titles come with quotes
        // around the names, as the tests expect.
        for (int i = 0; i < list().getChildCount(); i++)
            t.add(((TextView) list().getChildAt(i).findViewById(R.id.title)).getText().toString());
        return t;
    }

    private ResourceVideo video(int i) {
        // Taken from the adapter rather than the row view, so it is the model object whose state a
        // download changes.
        return (ResourceVideo) list().getAdapter().getItem(i);
    }

    private void tapStar(int row) {
        // The click target is arrow_clicklistener, while star() reads the ProgressStar under
        // R.id.arrow.
        list().getChildAt(row).findViewById(R.id.arrow_clicklistener).performClick();
        idle();
    }

    private LoadState star(int row) throws Exception {
        // ProgressStar keeps its state in the private field mState, read by reflection, so the
        // state shown on screen can be compared with the video's own getState.
        Field f = ProgressStar.class.getDeclaredField("mState");
        f.setAccessible(true);
        return (LoadState) f.get(list().getChildAt(row).findViewById(R.id.arrow));
    }

    /** Runs the intents the app sent to DownloaderService, as the system would. */
    private void runService() {
        Intent i;
        // Robolectric records started services without running them: each recorded intent is
        // popped here, and intents for any other service are skipped.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (!DownloaderService.class.getName().equals(i.getComponent().getClassName())) continue;
            // One instance takes successive commands as on a device; a new one is built only on
            // first use or after the previous one stopped itself.
            if (service == null || shadowOf(service.get()).isStoppedBySelf())
                service = Robolectric.buildService(DownloaderService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private File videoFile(ResourceVideo v) {
        // The path the tests expect a download at: a hidden folder on external storage, named by
        // id, so id 3 gives video3.mp4.
        return new File(Environment.getExternalStorageDirectory(), ".anxietyres/video" + v.getId() + ".mp4");
    }

    private File download(int row) throws Exception {
        return download(row, video(row));
    }

    /** Taps the star of a row showing the video and lets the download run; the media shadow decodes one frame, as a device would. */
    private File download(int row, ResourceVideo v) throws Exception {
        // The metadata is keyed by the absolute path the download will have, so it must be
        // registered before the tap.
        String path = videoFile(v).getAbsolutePath();
        // A 64x48 video of 2000 ms with one 64x48 frame at 1,000,000 microseconds, which is one
        // second, halfway through.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        tapStar(row);
        // Right after the tap, before runService, the star must already show LOADING.
        assertEquals(LoadState.LOADING, star(row));
        runService();
        // Waits on the model object v rather than the row, because the row may be bound to another
        // video.
        waitFor("video loaded", () -> v.getState() == LoadState.LOADED);
        return new File(path);
    }

    private int status(ResourceVideo v) {
        Cursor c = videoRow(v);
        // Column 4 of the stored row is read as the status: the tests expect 2 after a finished
        // download, and 0 after a failure, delete or cancel.
        int s = c.getInt(4);
        c.close();
        return s;
    }

    /** The video's stored row. */
    private Cursor videoRow(ResourceVideo v) {
        // Selects by resource_id with the id as a bound argument. A missing row fails the
        // assertion instead of returning an empty cursor, and the caller must close the cursor.
        Cursor c = Database.getInstance(app).query("resources_video_table", null, "resource_id=?",
                new String[] {String.valueOf(v.getId())}, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    /**
     * Tapping the star of a loaded or loading video opens a confirm dialog instead of starting a
     * download; the dialog's message must match the given string resource, and the dialog is
     * returned so a button can be clicked.
     */
    private AlertDialog starDialog(int row, int message) {
        tapStar(row);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void tabButtonsShowNamesAndHeaderOpensInfoAndNews() throws Exception {
        openResources();
        // Videos are the list shown first, with their button selected.
        assertEquals(List.of("\"Calm breathing\"", "\"Muscle relaxation\""), titles());
        assertTrue(main.findViewById(R.id.button_video).isSelected());
        tap(R.id.button_chapter);
        assertEquals(List.of("\"Introduction\"", "\"Thoughts\"", "\"Relaxation\""), titles());
        assertTrue(main.findViewById(R.id.button_chapter).isSelected());
        assertFalse(main.findViewById(R.id.button_video).isSelected());
        tap(R.id.button_articles);
        assertEquals(List.of("\"What is anxiety\"", "\"Sleep and anxiety\""), titles());

        // The private tabInfoTimer is set while the info button pulses; opening the info dialog
        // must clear it.
        Field pulse = MainActivity.class.getDeclaredField("tabInfoTimer");
        pulse.setAccessible(true);
        assertNotNull(pulse.get(main));
        tap(R.id.header_button_left2);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(((TextView) info.findViewById(R.id.content)).getText().toString().contains("Tap a video to watch it"));
        assertNull(pulse.get(main));
        // Opening the dialog must also store false under TabInfo_4; the default true means a
        // missing key fails the assertion.
        assertFalse(new PreferenceStore(main).getBoolean("TabInfo_4", true));
        info.dismiss();

        // The right header button leaves Resources for the news fragment.
        tap(R.id.header_button_right);
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
    }

    private String page() {
        // The last URL the shadow web view was asked to load; bundled pages load as file URLs.
        return shadowOf((WebView) main.findViewById(R.id.content)).getLastLoadedUrl();
    }

    @Test
    public void chapterShowsCopyrightFirstThenItsPageAndCloseReturns() throws Exception {
        openResources();
        ResourcesFragment resources = (ResourcesFragment) main.getCurrentFragment();
        tap(R.id.button_chapter);
        list().getChildAt(0).findViewById(R.id.content).performClick();
        idle();
        assertTrue(page().endsWith("/app_.resources/Copyright.html"));
        long shown = System.currentTimeMillis();
        waitFor("chapter page", () -> page().endsWith("/Introduction.html"));
        assertTrue(System.currentTimeMillis() - shown > 4000);
        assertTrue(main.getCurrentFragment() instanceof ArticleFragment);
        assertEquals("Workbook", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
        String html = new String(Files.readAllBytes(Paths.get(page().substring("file://".length()))), StandardCharsets.UTF_8);
        assertTrue(html.contains("This workbook helps you"));

        tap(R.id.header_button_left_back);
        // assertSame requires the very same fragment instance, not one that was recreated.
        assertSame(resources, main.getCurrentFragment());
        tap(R.id.button_articles);
        waitFor("articles listed", () -> titles().contains("\"Sleep and anxiety\""));
        list().getChildAt(1).findViewById(R.id.content).performClick();
        idle();
        assertTrue(page().endsWith("/SleepAndAnxiety.html"));
        assertEquals("Article", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void starDownloadsTheVideoFromTheBackendAndShowsItLoaded() throws Exception {
        openResources();
        File file = download(0);
        assertEquals(LoadState.LOADED, star(0));
        // The stored file must match the backend's file byte for byte, and the backend must have
        // logged a 200 for that path.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/videos/calm_breathing.mp4")), Files.readAllBytes(file.toPath()));
        assertTrue(BackendServer.get().state().fetched().stream().anyMatch(s -> s.contains("/videos/calm_breathing.mp4 200")));
        Cursor c = videoRow(video(0));
        // Status 2, column 5 the video's path, and column 6 the path of a further file that must
        // exist.
        assertEquals(2, c.getInt(4));
        assertEquals(file.getAbsolutePath(), c.getString(5));
        assertTrue(new File(c.getString(6)).isFile());
        c.close();
        // With nothing left to do the service stopped itself, so the next runService builds a new
        // one.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A row bound again to the other video, as the list does when it scrolls, shows that video's download.
        ((VideoAdapter) list().getAdapter()).getView(1, list().getChildAt(0), list());
        // Downloads the second video through row 0; the star must follow that video after the
        // rebind.
        download(0, video(1));
        assertEquals(LoadState.LOADED, star(0));
    }

    @Test
    public void failedDownloadShowsItsToastAndLeavesTheVideoNotLoaded() throws Exception {
        openResources();
        // Points the second video at a path the backend answers with 404.
        video(1).setLink("http://www.app-backend.example/videos/missing.mp4");
        tapStar(1);
        runService();
        // The wait only sees that some toast appeared; the idle after it lets a later toast post
        // before the text is compared.
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        idle();
        assertEquals("Connection error, please restart download later", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.get().state().fetched().stream().anyMatch(s -> s.contains("/videos/missing.mp4 404")));
        // A failure resets both the row's star and the model, writes status 0 and leaves no file
        // behind.
        assertEquals(LoadState.NOT_LOADED, star(1));
        assertEquals(LoadState.NOT_LOADED, video(1).getState());
        assertEquals(0, status(video(1)));
        assertFalse(videoFile(video(1)).exists());
    }

    @Test
    public void starOnLoadedOrLoadingVideoDeletesOrCancelsOnlyOnOk() throws Exception {
        openResources();
        File file = download(0);
        // The negative button keeps the video: both the star and the file stay as they were.
        starDialog(0, R.string.dialog_video_delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(LoadState.LOADED, star(0));
        assertTrue(file.exists());
        // The positive button deletes, and the file is gone only after runService, because the
        // delete goes through the service.
        starDialog(0, R.string.dialog_video_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runService();
        idle();
        assertFalse(file.exists());
        assertEquals(LoadState.NOT_LOADED, star(0));
        assertEquals(0, status(video(0)));

        // This first tap starts a download of the second video without running the service, so the
        // star shows LOADING and the next tap asks to cancel.
        tapStar(1);
        starDialog(1, R.string.dialog_video_cancel).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runService();
        // Waits 1.5 seconds so the cancel has settled before the states are read.
        pause(1500);
        assertEquals(LoadState.NOT_LOADED, star(1));
        assertEquals(LoadState.NOT_LOADED, video(1).getState());
        assertEquals(0, status(video(1)));
        // Reads the service's tasks field directly; after a cancel it must hold nothing.
        assertTrue(((ArrayList<?>) service.get().tasks).isEmpty());
    }

    /**
     * Taps the row, takes the VideoActivity intent the fragment started and builds that activity,
     * returning its VideoView so a test can read the path or URI it was given.
     */
    private VideoView play(int row) {
        list().getChildAt(row).findViewById(R.id.content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return (VideoView) Robolectric.buildActivity(VideoActivity.class, intent).setup().get().findViewById(R.id.video_view);
    }

    @Test
    public void videoPlaysTheDownloadedFileOrStreamsAndClosesAtTheEnd() throws Exception {
        openResources();
        VideoView stream = play(1);
        // A video that is not downloaded streams from its link.
        assertEquals("http://www.app-backend.example/videos/muscle_relaxation.mp4", shadowOf(stream).getVideoURIString());
        String link = shadowOf(stream).getVideoURIString();
        // The shadow player needs media info for the data source before prepare: 1000 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(link);
        player.prepare();
        // Calls the VideoView's prepared listener by hand with this player; handling it must hide
        // the progress bar.
        shadowOf(stream).getOnPreparedListener().onPrepared(player);
        VideoActivity activity = (VideoActivity) stream.getContext();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Completion must finish the activity.
        shadowOf(player).invokeCompletionListener();
        assertTrue(activity.isFinishing());

        File file = download(0);
        // A downloaded video plays from its file path, not from a URI.
        assertEquals(file.getAbsolutePath(), shadowOf(play(0)).getVideoPath());

        // A plain content list of videos plays the tapped one as well.
        ContentListAdapter videos = new ContentListAdapter(main, 0);
        // The adapter takes a list of Object; one video is enough to bind row 0.
        videos.setContents(new ArrayList<Object>(List.of(video(1))));
        videos.getView(0, null, list()).findViewById(R.id.content).performClick();
        // The video reaches the started activity as the serializable extra named video, compared
        // here by its link.
        assertEquals(video(1).getLink(), ((ResourceVideo) shadowOf(main).getNextStartedActivity().getSerializableExtra("video")).getLink());

        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        // With the w1280dp-h800dp qualifiers, the same video streams its 360p link.
        assertEquals("http://www.app-backend.example/videos/muscle_relaxation_360p.mp4", shadowOf(play(1)).getVideoURIString());
    }

    @Test
    public void newDownloadsBroadcastReloadsTheListsAndABadFileDropsOnlyItsPart() throws Exception {
        openResources();
        // The app's private .resources directory; the plists written here replace the bundled
        // lists once the broadcast is handled.
        File dir = main.getDir(".resources", Context.MODE_PRIVATE);
        // Two chapters, Introduction and Coping, and Coping has no page file.
        Files.write(new File(dir, "WorkBook.plist").toPath(), "<plist><array><string>Introduction</string><string>Coping</string></array></plist>".getBytes());
        // Written as an array, which the articles list does not take, so only that list ends up
        // empty while chapters and videos still load.
        Files.write(new File(dir, "Articles.plist").toPath(), "<plist><array><string>Orphan</string></array></plist>".getBytes());
        main.sendBroadcast(new Intent("com.renrivex.antianxiety.new.downloads"));
        tap(R.id.button_chapter);
        // The lists reload after the broadcast, so the titles are polled.
        waitFor("chapters reloaded", () -> titles().equals(List.of("\"Introduction\"", "\"Coping\"")));
        tap(R.id.button_articles);
        assertEquals(0, list().getAdapter().getCount());
        tap(R.id.button_video);
        assertEquals(2, list().getAdapter().getCount());

        // A chapter whose page is missing says so, leaves the list on screen and no empty page behind.
        tap(R.id.button_chapter);
        // Row 1 is Coping, whose page is missing.
        list().getChildAt(1).findViewById(R.id.content).performClick();
        idle();
        assertEquals(main.getString(R.string.resources_page_error), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof ResourcesFragment);
        // No empty Coping.html is created in the directory by the failed open.
        assertFalse(new File(dir, "Coping.html").exists());
    }

    /**
     * Prepends an XML declaration and encodes as UTF-8, so each case only needs the plist body.
     */
    private static InputStream xml(String s) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + s).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void plistParsersReadNamesAndLinksAndRejectMisplacedEntries() throws Exception {
        // PlistParser reads a dict of key to array: the key is the name, the first string the
        // link, and a second string, if present, the title.
        List<ResourceVideo> videos = new PlistParser().parse(xml("<plist><dict><key>A</key><array>"
                + "<string>http://h/a.mp4</string><string>http://h/a_360p.mp4</string></array>"
                + "<key>B</key><array><string>http://h/b.mp4</string></array></dict></plist>"));
        assertEquals("A", videos.get(0).getName());
        assertEquals("http://h/a_360p.mp4", videos.get(0).getTitle());
        assertEquals("http://h/a.mp4", videos.get(0).getLink());
        assertEquals("B", videos.get(1).getName());
        // B has only one string, so its title stays null.
        assertNull(videos.get(1).getTitle());
        // An array with no key before it throws IndexOutOfBoundsException; a non-string element in
        // the array throws XmlPullParserException.
        assertThrows(IndexOutOfBoundsException.class, () -> new PlistParser().parse(xml("<plist><dict><array><string>x</string></array></dict></plist>")));
        assertThrows(XmlPullParserException.class, () -> new PlistParser().parse(xml("<plist><dict><key>A</key><array><integer>1</integer></array></dict></plist>")));

        // parseArray skips the integer, so three elements give two items, each with its name
        // repeated as the description.
        List<ItemInfo> book = new PlistReader().parseArray(xml("<plist><array><string>One</string><integer>2</integer><string>Two</string></array></plist>"));
        assertEquals(2, book.size());
        assertEquals("One", book.get(0).getName());
        assertEquals("One", book.get(0).getDescription());
        // parseDict pairs each key with the string after it: the key is the name and the string
        // the description.
        List<ItemInfo> articles = new PlistReader().parseDict(xml("<plist><dict><key>About sleep</key><string>AboutSleep</string></dict></plist>"));
        assertEquals("About sleep", articles.get(0).getName());
        assertEquals("AboutSleep", articles.get(0).getDescription());
        // A string with no key throws IndexOutOfBoundsException; parseArray on a dict throws
        // XmlPullParserException.
        assertThrows(IndexOutOfBoundsException.class, () -> new PlistReader().parseDict(xml("<plist><dict><string>x</string></dict></plist>")));
        assertThrows(XmlPullParserException.class, () -> new PlistReader().parseArray(xml("<plist><dict></dict></plist>")));
    }
}
