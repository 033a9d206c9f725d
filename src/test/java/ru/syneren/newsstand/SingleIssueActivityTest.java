/*
 * A single test starts SingleIssueActivity twice through start, which polls for the next started
 * activity while advancing the main looper. The first start checks the issue row, both
 * orientations with their bounds, and two synchronized, stored articles. The second start checks
 * that the viewer intent again targets issue 1 and that the row count did not grow.
 */
package ru.syneren.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.newsstand.view.activity.SingleIssueActivity;
import ru.syneren.viewer.ViewerActivity;

/** SingleIssueActivity unpacks the bundled issue as issue 1 and hands it to the viewer. */
@RunWith(RobolectricTestRunner.class)
public class SingleIssueActivityTest {

    /** Starts the activity and waits (10 s at most) for the activity it starts. */
    private static Intent start() throws InterruptedException {
        // Each call builds a fresh activity, so the second start runs the whole creation path
        // again against the same database.
        SingleIssueActivity activity = Robolectric.buildActivity(SingleIssueActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 10 ms so delayed posts also run, while the
            // sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertNotNull("the viewer was not started", next);
        return next;
    }

    @Test
    public void createsIssueOneWithItsArticlesAndOpensTheViewer() throws Exception {
        Intent viewer = start();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("issue_id_key", -1));

        IssueModel issue = IssueModel.get(1);
        assertNotNull(issue);
        assertTrue(issue.hasLandscape && issue.hasPortrait);
        assertNotNull(issue.landscapeBounds);
        assertNotNull(issue.portraitBounds);
        List<ArticleMetaModel> articles = issue.articleMetaModels();
        assertEquals(2, articles.size());
        for (ArticleMetaModel article : articles) {
            assertTrue(article.isSynchronized && article.isStorage);
            assertNotNull(article.articleModel());
        }
        // Relies on articleMetaModels returning the articles in an order that puts this name
        // first.
        assertEquals("Spring gardens", articles.get(0).name);

        // A second start reuses the issue (same version): no animation, same rows.
        Intent again = start();
        assertEquals(1, again.getIntExtra("issue_id_key", -1));
        // Tests the single bit of FLAG_ACTIVITY_NO_ANIMATION in the intent's flag mask.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertEquals(2, IssueModel.get(1).articleMetaModels().size());
    }
}
