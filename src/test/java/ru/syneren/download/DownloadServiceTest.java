/*
 * Robolectric tests of DownloadService, driven by start and suspend intents while the content
 * server rule is active. The @Before method loads magazines, loads bought issues and activates a
 * promo code, then creates the service. Each test sends commands through command and polls the
 * database with runUntilStored. runUntilStored idles the main looper on every round, so results
 * the download posts back to it can arrive. The tests then check the files under the app's files
 * directory, the article flags and the notifications the service posted.
 */
package ru.syneren.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.source.ContentServerRule;
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria;
import ru.syneren.data.source.rx.data_source.promocode_activate.ActivatePromocodeDataSource;
import ru.syneren.data.source.rx.data_source.promocode_activate.criteria.ActivatePromocodeCriteria;
import ru.syneren.data.source.rx.query.GetMagazinesObservableFactory;
import ru.syneren.data.source.rx.query.GetUpdatedBoughtIssuesWithCoversObservableFactory;
import ru.syneren.download.broadcast.intent.IntentFabricKt;
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setup but not started. Every startCommand call delivers one intent to this same
     * instance.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void buyIssue101ByPromoCode() {
        // NewsstandBoundsManager.initIfNeeded needs an Activity, so a bare one is built and set up
        // only to supply it. The numbers are passed through as they stand.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsstandBoundsManager.initIfNeeded(3, 2, 10, 300, 200, activity);
        // Each blockingLast waits for its observable to finish. The three queries therefore
        // complete in order, and all of them finish before the service is created.
        new GetMagazinesObservableFactory().create(Unit.INSTANCE).blockingLast();
        new GetUpdatedBoughtIssuesWithCoversObservableFactory(app).create(new GetIssuesWithCoversCriteria(false)).blockingLast();
        new ActivatePromocodeDataSource().create(new ActivatePromocodeCriteria("PROMO2024")).blockingLast();
        service = Robolectric.buildService(DownloadService.class).create();
    }

    /**
     * When start is true, it sends the start-downloading intent for issueId; otherwise it sends
     * the suspend intent. Every call passes flags 0 and start id 1.
     */
    private void command(boolean start, int issueId) {
        service.withIntent(start ? IntentFabricKt.createStartDownloadingIntent(app, issueId)
                : IntentFabricKt.createSuspendDownloadingIntent(app, issueId)).startCommand(0, 1);
    }

    /**
     * Polls for up to millis. Each round drains the main looper and reads the issue, returning
     * true once the issue exists with isStorage set. Otherwise it sleeps 50 ms, and it returns
     * false when time runs out. Called with -1, it serves as a plain wait of that length that
     * keeps the looper running.
     */
    private boolean runUntilStored(int issueId, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            IssueModel issue = IssueModel.get(issueId);
            if (issue != null && issue.isStorage) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void downloadOfABoughtIssueStoresItsArticlesAndNotifies() throws Exception {
        command(true, 101);
        assertTrue(runUntilStored(101, 20000));
        // One more second of looper idling lets work still queued after the flag flips, such as
        // the notification, run before the checks below.
        runUntilStored(-1, 1000);

        // Article files are expected at filesDir/<issueId>/<articleId>/article.xml, here for
        // articles 9011 and 9012.
        File issueDir = new File(app.getFilesDir(), "101");
        assertTrue(new File(issueDir, "9011/article.xml").exists());
        assertTrue(new File(issueDir, "9012/article.xml").exists());
        for (ArticleMetaModel article : IssueModel.get(101).articleMetaModels()) {
            assertTrue(article.isSynchronized);
            assertTrue(article.articleModel().hasPortrait() || article.articleModel().hasLandscape());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by an id equal to the issue id.
        Notification done = shadowOf(manager).getNotification(101);
        assertEquals("Issue downloaded", shadowOf(done).getContentText().toString());

        // the next finished issue's notification opens that issue, not the first one
        command(true, 103);
        assertTrue(runUntilStored(103, 20000));
        runUntilStored(-1, 1000);
        for (int issueId : new int[]{101, 103}) {
            // The last saved intent of each notification's PendingIntent must carry that
            // notification's own issue id under issue_id_key. This way, issue 103's notification
            // cannot have taken over the extras of issue 101's.
            Intent[] opens = shadowOf(shadowOf(manager).getNotification(issueId).contentIntent).getSavedIntents();
            assertEquals(issueId, opens[opens.length - 1].getIntExtra("issue_id_key", -1));
        }
    }

    @Test
    public void suspendStopsTheDownloadAndStartingAgainFinishesIt() throws Exception {
        command(true, 101);
        // Suspend follows start at once, before any looper idling.
        command(false, 101);
        // an intent without an action is ignored
        service.withIntent(new Intent(app, DownloadService.class).putExtra("issueId", 101)).startCommand(0, 1);
        // Two seconds of polling must not see the issue stored, which shows the suspend held the
        // download back.
        assertFalse(runUntilStored(101, 2000));

        command(true, 101);
        assertTrue(runUntilStored(101, 20000));
        List<ArticleMetaModel> articles = IssueModel.get(101).articleMetaModels();
        // After the restart, issue 101 holds exactly two article rows, so the second run did not
        // add duplicates.
        assertEquals(2, articles.size());
    }
}
