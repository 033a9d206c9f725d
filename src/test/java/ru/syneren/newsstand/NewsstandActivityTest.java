/*
 * Robolectric tests of NewsstandActivity against the content server rule, rendered with native
 * graphics. Each test starts the activity through StartNewsstand.startNewsstand, which waits for
 * loading to settle. It then acts on views by id and settles again before asserting on titles,
 * adapter counts, visibility and started intents. Drawer entries are chosen by adapter item id
 * through menu, not by position. Database rows and SavedInfo entries written during a test are
 * read by the next activity start, and startReopensTheIssueThatWasOpen relies on that.
 */
package ru.syneren.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.source.ContentServerRule;
import ru.syneren.newsstand.view.activity.NewsstandActivity;
import ru.syneren.newsstand.view.menu.MenuAdapter;
import ru.syneren.newsstand.view.view.issue.DetailsIssueView;
import ru.syneren.newsstand.view.view.issue.FirstIssueView;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.viewer.ViewerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsstandActivityTest {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Reads the title text inside the first-issue view.
     */
    private static String firstTitle(Activity activity) {
        FirstIssueView first = activity.findViewById(R.id.iivFirst);
        return ((TextView) first.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Clicks every drawer row whose adapter item id equals id, passing a null view and the row's
     * position. It then settles so the screen that results has loaded before the caller asserts.
     */
    private static void menu(Activity activity, long id) throws InterruptedException {
        ListView drawer = activity.findViewById(R.id.lvDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == id) drawer.performItemClick(null, i, id);
        }
        StartNewsstand.settle(activity);
    }

    @Test
    public void startShowsBannersFirstIssueSpecialsAndArchiveFromTheServer() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        // The expected values come from the data served under the rule: three archive items, one
        // special and four banner children.
        assertEquals("Demo Monthly 5/2024", firstTitle(activity));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvArchive)).getAdapter().getItemCount());
        assertEquals(1, ((android.widget.Adapter) ((it.sephiroth.android.library.widget.HListView)
                activity.findViewById(R.id.hlvSpecials)).getAdapter()).getCount());
        assertEquals(4, ((android.view.ViewGroup) activity.findViewById(R.id.diBanners)).getChildCount());
        // The price has no view id to address, so it is searched for in all visible text of the
        // window.
        assertTrue(StartNewsstand.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString().contains("$1.99"));

        activity.findViewById(R.id.iivFirst).performClick();
        StartNewsstand.settle(activity);
        assertTrue(((DetailsIssueView) activity.findViewById(R.id.iivDetails)).isVisible());
    }

    @Test
    public void aLoadErrorShowsRetryAndRetryLoads() throws Exception {
        // Keeps the original base URL and points requests at a loopback port so the first load
        // fails and the reload panel shows. Restoring the URL before clicking reload lets the
        // retry succeed.
        String base = System.getProperty("newsstand.baseUrl");
        System.setProperty("newsstand.baseUrl", "http://127.0.0.1:9/");
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgReload).getVisibility());

        System.setProperty("newsstand.baseUrl", base);
        activity.findViewById(R.id.tvReload).performClick();
        StartNewsstand.settle(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.vgReload).getVisibility());
        assertEquals("Demo Monthly 5/2024", firstTitle(activity));
    }

    @Test
    public void switchingTheMagazineShowsItsIssues() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        android.widget.Spinner spinner = (android.widget.Spinner) activity.findViewById(R.id.spMagazines);
        // The second setSelection(1) is expected to bring back the first magazine's issue, so
        // position 1 must name the other magazine once the list has switched.
        spinner.setSelection(1);
        StartNewsstand.settle(activity);
        assertEquals("Demo Travel Summer 2024", firstTitle(activity));
        spinner.setSelection(1);
        StartNewsstand.settle(activity);
        assertEquals("Demo Monthly 5/2024", firstTitle(activity));
    }

    @Test
    public void startReopensTheIssueThatWasOpen() throws Exception {
        // The first start puts issue 101 into the database. Marking it stored and saving
        // OPENED_ISSUE_ID makes the second start launch ViewerActivity for it.
        StartNewsstand.startNewsstand();
        IssueModel stored = IssueModel.get(101);
        stored.isStorage = true;
        stored.save();
        SavedInfo.put(FN.OPENED_ISSUE_ID, 101);
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(101, viewer.getIntExtra("issue_id_key", 0));
    }

    @Test
    public void deleteModeListsStoredIssuesAndDeletesOneAfterConfirmation() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        IssueModel stored = IssueModel.get(103);
        stored.isStorage = true;
        stored.save();
        // Adds one downloaded article, 9031, to issue 103 with the current time as its creation
        // date. With isStorage set on 103, delete mode lists exactly that one issue.
        ArticleMetaModel article = ArticleMetaModel.getOrCreate(9031);
        article.issueModel = stored;
        article.isDownloaded = true;
        article.createDate = new Date();
        article.save();

        menu(activity, MenuAdapter.DELETE_ISSUES_ID);
        RecyclerView archive = (RecyclerView) activity.findViewById(R.id.rvArchive);
        assertEquals(1, archive.getAdapter().getItemCount());
        // Measuring and laying out at 320x480 makes the RecyclerView bind its rows. Without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        archive.measure(0, 0);
        archive.layout(0, 0, 320, 480);
        TextView action = archive.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAction);
        assertEquals("Delete", action.getText().toString());

        action.performClick();
        StartNewsstand.settle(activity);
        // Confirms the delete through the positive button of the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartNewsstand.settle(activity);
        assertTrue(!IssueModel.get(103).isStorage);
        // With the only stored issue deleted, delete mode shows the empty view. Returning to the
        // newsstand hides it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vNothingToShow).getVisibility());

        menu(activity, MenuAdapter.NEWSSTAND_ID);
        assertEquals("Demo Monthly 5/2024", firstTitle(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.vNothingToShow).getVisibility());
    }

    @Test
    public void contactUsOpensTheMailChooser() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        menu(activity, MenuAdapter.CONTACT_US_ID);
        // Contact us starts a chooser, and the mail intent it wraps is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
    }
}
