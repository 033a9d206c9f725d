/*
 * Opens ViewerActivity under Robolectric on issue 101, whose two articles are built from copied
 * stub directories, then drives single overlays directly with taps, touch events and onEvent
 * actions and checks visible states, asset roles, MediaManager's current media and recorded
 * analytics events. storeSampleIssue saves the rows, copies the files, runs the updater and swaps
 * every analytics wrapper for a recorder; closeViewer destroys the activity, puts the wrappers
 * back and resets MediaManager. open, goTo and overlay pump the main looper through
 * ViewerActivityTest.waitFor and idle, so state is read only after the viewer settles.
 */
package ru.syneren.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import com.activeandroid.query.Select;

import io.adev.stabun.core.wrapper.StatisticsWrapper;
import io.adev.stabun.core.wrapper.StatisticsWrapperStub;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.article.ArticleUpdaterImpl;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.viewer.analytics.InteractiveAnalyticsSenderKtKt;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.asset.AssetContainerView;
import ru.syneren.viewer.asset.AssetView;
import ru.syneren.viewer.issue.BrowserActivity;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.media.MediaManager;
import ru.syneren.viewer.overlay.OverlayView;
import ru.syneren.viewer.overlay.audio.AudioView;
import ru.syneren.viewer.overlay.button.ButtonView;
import ru.syneren.viewer.overlay.container.ContainerView;
import ru.syneren.viewer.overlay.hyperlink.HyperlinkView;
import ru.syneren.viewer.overlay.image_sequence.ImageSequenceView;
import ru.syneren.viewer.overlay.panorama.PanoramaView;
import ru.syneren.viewer.overlay.video.NapVideoView;

/**
 * ViewerActivity on the sample issue 101 (stubs/server-data/articles/9011 and 9012): the overlays
 * of its pages react as their classes say, and the article changes reach the analytics wrappers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest {

    /**
     * Used both as the IssueModel id and as the issue_id_key extra that open passes to the
     * activity.
     */
    private static final int ISSUE_ID = 101;

    /**
     * Set only by open; stays null in a test that fails before opening, and closeViewer then skips
     * the lifecycle teardown.
     */
    private ActivityController<ViewerActivity> mController;
    private IssueView mIssueView;
    /** Each event as "action: label", once per wrapper. */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * The list returned by getAllWrappers itself; storeSampleIssue and closeViewer replace its
     * entries in place with set rather than building a new list.
     */
    private final List<StatisticsWrapper> mWrappers = InteractiveAnalyticsSenderKtKt.getAllWrappers();
    /**
     * A copy taken when the test instance is built, before any entry is replaced, so closeViewer
     * can put the original wrappers back.
     */
    private final List<StatisticsWrapper> mConfigured = new ArrayList<>(mWrappers);

    @Before
    public void storeSampleIssue() throws IOException {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        IssueModel issue = IssueModel.create(ISSUE_ID);
        issue.title = "Sample issue";
        // A fixed publish date keeps the issue part of each analytics label the same on every run.
        issue.publishDate = new Date(0);
        issue.isStorage = true;
        issue.isSynchronized = true;
        issue.hasLandscape = true;
        issue.hasPortrait = true;
        issue.landscapeBounds = bounds(400, 300);
        issue.portraitBounds = bounds(300, 400);
        issue.save();
        // Numbers follow the array order, so 9011 is article number 1 and 9012 number 2.
        int number = 1;
        for (int articleId : new int[]{9011, 9012}) {
            ArticleMetaModel meta = ArticleMetaModel.getOrCreate(articleId);
            meta.name = "Article " + articleId;
            meta.number = number++;
            meta.issueModel = issue;
            meta.isDownloaded = true;
            meta.isStorage = true;
            meta.isSynchronized = true;
            meta.save();
            // The stub directory is copied into the article's own directory under filesDir before
            // update runs on that meta.
            copy(new File("stubs/server-data/articles/" + articleId).toPath(), meta.getDir(filesDir).toPath());
            new ArticleUpdaterImpl().update(meta, filesDir);
        }

        // every key in AppInfo is empty: each wrapper is a stub, which drops the event; a
        // recording wrapper takes each stub's place and hands the event on to it
        for (int i = 0; i < mWrappers.size(); i++) {
            final StatisticsWrapper configured = mWrappers.get(i);
            assertTrue(configured instanceof StatisticsWrapperStub);
            mWrappers.set(i, new StatisticsWrapper() {
                @Override
                public void send(String screenName, Map<String, String> params) {
                    // A missing action or label param is concatenated as the text null, so such an
                    // event would be recorded as "null: ...".
                    mEvents.add(params.get("action") + ": " + params.get("label"));
                    configured.send(screenName, params);
                }
            });
        }
    }

    /**
     * Only the view size is set, and the row is saved before the issue refers to it.
     */
    private static IssueBoundsModel bounds(int w, int h) {
        IssueBoundsModel bounds = new IssueBoundsModel();
        bounds.viewW = w;
        bounds.viewH = h;
        bounds.save();
        return bounds;
    }

    private static void copy(Path from, Path to) throws IOException {
        // Files.walk lists from first and each directory before its contents, so a parent is
        // created before files are copied into it; the root itself relativizes to an empty path
        // and so maps to the target root.
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the stream's iterator method to Iterable allows a plain for-each, so the
            // IOException from Files.copy propagates, which a lambda passed to forEach could not
            // throw.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative part is resolved as a string under the target; REPLACE_EXISTING
                // lets a file already there be overwritten.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @After
    public void closeViewer() throws Exception {
        // The lifecycle is wound down in order pause, stop, destroy, then the looper runs 300 ms
        // so work posted during teardown finishes inside this test.
        if (mController != null) {
            mController.pause().stop().destroy();
            ViewerActivityTest.idle(300);
        }
        // Restores the wrappers saved in mConfigured, index by index, so this test's recorders
        // don't stay in the shared list.
        for (int i = 0; i < mConfigured.size(); i++) mWrappers.set(i, mConfigured.get(i));
        // MediaManager is reached through static methods, so its media state would otherwise carry
        // into the next test.
        MediaManager.resetMedia();
    }

    private void open() throws Exception {
        // setup runs the activity through create, start and resume; the issue is chosen by the
        // issue_id_key extra.
        mController = Robolectric.buildActivity(ViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("issue_id_key", ISSUE_ID)).setup();
        mIssueView = mController.get().findViewById(R.id.ai_issue_view);
        // Returns only when the issue view is initialised, the current article has its current
        // page and that page's asset container reports loaded.
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArticleView article = mIssueView.isInit() ? mIssueView.getCurrentArticleView() : null;
                return article != null && article.getPage(mIssueView.getCurrentPageIndex(), false) != null
                        && article.getPage(mIssueView.getCurrentPageIndex(), false).getAssetContainerView().isLoaded();
            }
        });
    }

    /** Goes to a page of an article by a navto:// link, as a link on a page does. */
    private void goTo(String innerId, final int article, final int page) throws Exception {
        mIssueView.link("navto://" + innerId + "#" + page, false);
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mIssueView.getCurrentArticleIndex() == article && mIssueView.getCurrentPageIndex() == page;
            }
        });
        // The extra 300 ms lets the new page's overlays settle after the indexes change.
        ViewerActivityTest.idle(300);
    }

    /** The overlay view of the current article, found in the view tree. */
    @SuppressWarnings("unchecked")
    private <T extends OverlayView> T overlay(final String overlayId) throws Exception {
        final List<OverlayView> found = new ArrayList<>();
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found.clear();
                // The whole decor view is searched again on every poll, since the overlay may
                // reach the tree only after its page loads.
                collect(mController.get().getWindow().getDecorView(), overlayId, found);
                // && binds tighter than ||, so this is true when a match exists and either its
                // receiveMask is non-zero or it is attached to the window.
                return !found.isEmpty() && found.get(0).receiveMask() != 0 || !found.isEmpty() && found.get(0).isAttachedToWindow();
            }
        });
        // The first match in tree order is returned; with the unchecked cast a wrong expected type
        // only fails at the caller's assignment, as a ClassCastException.
        return (T) found.get(0);
    }

    /**
     * Depth-first, parent before children, so found keeps the order of the view tree.
     */
    private static void collect(View view, String overlayId, List<OverlayView> found) {
        if (view instanceof OverlayView && overlayId.equals(((OverlayView) view).getModel().overlayId)) found.add((OverlayView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), overlayId, found);
        }
    }

    /**
     * Only direct children are searched, and the first AssetContainerView found wins.
     */
    private static AssetContainerView assets(OverlayView overlay) {
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof AssetContainerView) return (AssetContainerView) overlay.getChildAt(i);
        }
        throw new AssertionError("no assets in " + overlay);
    }

    /**
     * A single-pointer event with down time equal to event time and no meta state; the tests hand
     * it to overlay methods directly, not through touch dispatch.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** An overlay's row of the stored issue, to change before the viewer opens it. */
    private static OverlayModel overlayModel(String overlayId) {
        // executeSingle yields one matching row; the tests change and save it before open so the
        // viewer reads the changed value.
        return new Select().from(OverlayModel.class).where("overlayId = ?", overlayId).executeSingle();
    }

    /** An action as an onEvent of another overlay sends it. */
    private static OnEventActionModel action(String selector, String params) throws JSONException {
        OnEventActionModel action = new OnEventActionModel();
        action.selector = selector;
        // params must be valid JSON, otherwise the JSONObject constructor throws JSONException and
        // the test fails there.
        action.params = new JSONObject(params);
        return action;
    }

    @Test
    public void buttonTapMovesTheContainerToItsNextStateAndTheButtonMatchesIt() throws Exception {
        open();
        goTo("gardens", 0, 1);
        // the states' overlays: only the shown one is in the view tree
        final OverlayView stateA = overlay("box1a");
        // Being hidden, box1b is not in the view tree, so it is fetched from the article view
        // instead of through overlay.
        final OverlayView stateB = mIssueView.getCurrentArticleView().getOverlayById("box1b");
        ButtonView button = overlay("btn1");
        assertTrue(stateA.isInVisibleState());
        assertTrue(!stateB.isInVisibleState());
        assertEquals("normal", assets(button).getCurrentRole());

        // onSingleTap is called directly with an up event, skipping the view's touch dispatch.
        button.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stateB.isInVisibleState() && !stateA.isInVisibleState();
            }
        });
        // The button's look follows the container's state, so the looper runs a little longer
        // before its role is read.
        ViewerActivityTest.idle(400);
        // box1 is in s2 now: the button's match (value s2, set selected) shows it pressed
        assertEquals("down", assets(button).getCurrentRole());
    }

    @Test
    public void aContainerWithoutCircularSwipingStopsAtItsLastStateAndLeavingThePageStopsItsSlideshow() throws Exception {
        OverlayModel box = overlayModel("box1");
        // Saved before open so the viewer builds box1 without circular swiping.
        box.allowCircularSwiping = false;
        box.save();
        open();
        goTo("gardens", 0, 1);
        ContainerView container = overlay("box1");
        OverlayView stateA = overlay("box1a");
        OverlayView stateB = mIssueView.getCurrentArticleView().getOverlayById("box1b");

        // a slideshow in reverse starts from the last state
        container.receiveOnEvent(action("playslideshow", "{\"reverseDirection\": true}"));
        // Checked without waiting: the reverse slideshow shows the last state as soon as the
        // action is received.
        assertTrue(stateB.isInVisibleState());
        // there the button's nextstate is refused
        ButtonView button = overlay("btn1");
        button.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        // box1b is the last state and there is no wrap back to box1a, so the next-state tap leaves
        // both states as they were.
        assertTrue(stateB.isInVisibleState());
        assertTrue(!stateA.isInVisibleState());

        // a slideshow from the default state, its first step 2.6 s later, and the page is left
        container.receiveOnEvent(action("playslideshow", "{\"delay\": 1}"));
        // The second slideshow puts the default state box1a back at once.
        assertTrue(stateA.isInVisibleState());
        goTo("gardens", 0, 0);
        // 3000 ms is past the first step's time, so box1a still showing means the slideshow
        // stopped when the page was left.
        ViewerActivityTest.idle(3000);
        assertTrue(stateA.isInVisibleState());
        assertTrue(!stateB.isInVisibleState());
    }

    @Test
    public void swipeOnThe360OverlayChangesItsFrame() throws Exception {
        open();
        goTo("gardens", 0, 1);
        ImageSequenceView spin = overlay("spin1");
        final AssetContainerView frames = assets(spin);
        // one animation loop: at 8 frames a second a frame shows for 140 ms or more here (a tick
        // every 20 ms of the looper), not half that
        String role = frames.getCurrentRole();
        long changed = 0;
        long shown = 0;
        // At most 100 steps of 10 ms. The first role change only marks a start, because the role
        // read before the loop may already have been showing for a while; shown is the gap between
        // the first and second changes, and it ends the loop.
        for (int i = 0; i < 100 && shown == 0; i++) {
            ViewerActivityTest.idle(10);
            if (!Objects.equals(role, frames.getCurrentRole())) {
                role = frames.getCurrentRole();
                if (changed != 0) shown = SystemClock.uptimeMillis() - changed;
                changed = SystemClock.uptimeMillis();
            }
        }
        // With fewer than two changes inside the loop, shown stays 0 and the message reads 0 ms.
        assertTrue("a frame showed for " + shown + " ms", shown >= 120);
        // autoplay: two loops, then back at the first frame
        ViewerActivityTest.idle(3000);
        assertEquals("0", frames.getCurrentRole());

        // A down at x 10, then three moves each 15 px further right, 45 px in all; the third
        // argument carries the x of the previous move.
        spin.handleEvent(10, 10, 10, 10, 0, true, event(MotionEvent.ACTION_DOWN, 10, 10));
        float x = 10;
        for (int i = 0; i < 3; i++) {
            spin.handleEvent(10, 10, x, 10, 0, true, event(MotionEvent.ACTION_MOVE, x + 15, 10));
            x += 15;
        }
        // After the moves the shown frame must differ from frame 0, where the autoplay ended.
        ViewerActivityTest.idle(100);
        assertNotEquals("0", frames.getCurrentRole());
    }

    @Test
    public void panoramaShowsItsPictureAndPansWithASwipe() throws Exception {
        open();
        goTo("walks", 1, 1);
        PanoramaView panorama = overlay("pano1");
        // The panorama's first child is its picture; its size is asserted only once it has loaded.
        final AssetView picture = (AssetView) panorama.getChildAt(0);
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.isLoaded();
            }
        });
        // 2048x512 at the overlay's height: four times as wide as high, wider than the overlay
        assertEquals(panorama.getModel().portraitBounds.h * 4, picture.getLayoutParams().width);
        assertTrue(picture.getLayoutParams().width > panorama.getModel().portraitBounds.w);
        assertEquals(0f, picture.getTranslationX(), 0f);

        // a finger moving left shows more of the right part
        panorama.handleEvent(200, 10, 200, 10, 0, true, event(MotionEvent.ACTION_DOWN, 200, 10));
        panorama.handleEvent(200, 10, 200, 10, 0, true, event(MotionEvent.ACTION_MOVE, 150, 10));
        // Moving from 200 to 150 shifts the picture 50 px left.
        assertEquals(-50f, picture.getTranslationX(), 0f);
        // and never past the left edge
        panorama.handleEvent(200, 10, 150, 10, 0, true, event(MotionEvent.ACTION_MOVE, 400, 10));
        // Moving on to 400 would put it 200 px right of its start, whether counted from the down
        // at 200 or from the last move at 150 (-50 + 250); it is held at 0.
        assertEquals(0f, picture.getTranslationX(), 0f);
    }

    @Test
    public void hyperlinksGoToTheArticleOrTheBrowser() throws Exception {
        open();
        HyperlinkView toWalks = overlay("link1");
        // link1 leads into the second article, index 1.
        toWalks.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mIssueView.getCurrentArticleIndex() == 1;
            }
        });
        // link2 is looked for only after the second article has settled.
        ViewerActivityTest.idle(500);

        HyperlinkView toSite = overlay("link2");
        toSite.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        // The shadow application records activities started from this context; the next one is the
        // one the link started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // Either the app's own BrowserActivity or a plain ACTION_VIEW intent is accepted.
        assertTrue(started.toString(), BrowserActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())
                || Intent.ACTION_VIEW.equals(started.getAction()));
        // The intent's URI form must name the link's site.
        assertTrue(started.toUri(0).contains("example.com"));
    }

    @Test
    public void videoAndAudioStartThroughMediaManager() throws Exception {
        File dir = ArticleMetaModel.getOrCreate(9011).getDir(RuntimeEnvironment.getApplication().getFilesDir());
        for (String media : new String[]{"media/clip.mp4", "media/sound.mp3"}) {
            for (String uri : new String[]{"file://" + new File(dir, media).getAbsolutePath(), new File(dir, media).getAbsolutePath()}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
            }
        }
        open();
        goTo("gardens", 0, 1);
        // a tap on the video before its page is entered plays it as one without its controls
        final NapVideoView video = overlay("vid1");
        video.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MediaManager.getCurrentMedia() == video && MediaManager.getMediaPlayer().isPlaying();
            }
        });
        // The video view is kept by reference after its page is left, and is tapped again further
        // down.
        goTo("gardens", 0, 2);
        final AudioView audio = overlay("aud1");
        // autoStart after 500 ms
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MediaManager.getCurrentMedia() == audio && MediaManager.getMediaPlayer().isPlaying();
            }
        });

        // This tap takes the player back from the autostarted audio.
        video.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MediaManager.getCurrentMedia() == video && MediaManager.getMediaPlayer().isPlaying();
            }
        });
        assertTrue(MediaManager.isPlayed(video));
        // The label must carry the overlay id with its video URL, the article and the issue, as
        // recorded by the wrappers swapped in storeSampleIssue.
        assertTrue(mEvents.contains("video_played_by_user_click: vid1 (" + video.getModel().videoUrl + "), vid1, Spring gardens (1), Sample issue (1970-01-01))"));
        // a tap on the audio button now takes the player over
        audio.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MediaManager.isPlayed(audio);
            }
        });
        // After the takeover the audio is the current media, not only marked as played.
        assertSame(audio, MediaManager.getCurrentMedia());
    }

    @Test
    public void aFailedStartLeavesNoMediaAndAudioStartsOnlyAfterItsDelayAndIsUnloadedWithItsPage() throws Exception {
        OverlayModel model = overlayModel("aud1");
        // A 3000 ms autostart delay, saved before open so the viewer reads it.
        model.autoStartDelay = 3000;
        model.save();
        File dir = ArticleMetaModel.getOrCreate(9011).getDir(RuntimeEnvironment.getApplication().getFilesDir());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + new File(dir, "media/sound.mp3").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        open();
        goTo("gardens", 0, 1);
        // the video's file is unknown to the player: its start fails and leaves nothing current,
        // so a next tap prepares it again
        NapVideoView video = overlay("vid1");
        video.onSingleTap(event(MotionEvent.ACTION_UP, 10, 10));
        assertNull(MediaManager.getCurrentMedia());

        // the audio's page is entered and left before its 3 s autostart delay: it never starts
        goTo("gardens", 0, 2);
        final AudioView audio = overlay("aud1");
        goTo("gardens", 0, 1);
        // 3500 ms is past the 3000 ms delay, so nothing current means the pending start was
        // dropped when the page was left.
        ViewerActivityTest.idle(3500);
        assertNull(MediaManager.getCurrentMedia());

        // in the next article its page is unloaded, and its images are released with it
        goTo("walks", 1, 0);
        ViewerActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the audio's receiveMask to drop to 0 before its images are checked.
                return audio.receiveMask() == 0;
            }
        });
        for (AssetView image : assets(audio).getAll()) assertTrue(!image.isLoaded());
    }

    @Test
    public void enteringAndLeavingAnArticleSendsTheEventsToEveryWrapper() throws Exception {
        open();
        // open lands in the first article, whose article_entered goes once through each wrapper,
        // so the count equals the number of wrappers.
        assertEquals(mWrappers.size(), count("article_entered: Spring gardens (1), Sample issue"));
        // Moving to the second article sends the first one's exit and viewing time, then the entry
        // into the second.
        goTo("walks", 1, 0);
        assertEquals(mWrappers.size(), count("article_exited: Spring gardens (1), Sample issue"));
        assertEquals(mWrappers.size(), count("article_viewing_time: 0 min "));
        assertEquals(mWrappers.size(), count("article_entered: City walks (2), Sample issue"));
        // the time spent in the article, seconds at most here
        for (String event : mEvents) {
            // For example "article_viewing_time: 0 min 3 sek, Spring gardens (1), Sample issue "
            // followed by anything passes.
            if (event.startsWith("article_viewing_time")) assertTrue(event, event.matches("article_viewing_time: 0 min \\d+ sek, Spring gardens \\(1\\), Sample issue .*"));
        }
    }

    /**
     * Counts events by prefix, so the rest of a label may vary.
     */
    private int count(String prefix) {
        int count = 0;
        for (String event : mEvents) if (event.startsWith(prefix)) count++;
        return count;
    }
}
