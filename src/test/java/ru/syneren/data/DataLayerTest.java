/*
 * Exercises the entity models' database through their static helpers in the Robolectric app. It
 * reads issues with bounds and covers back through the Issues queries, checks PurchaseManager's
 * answers from stored purchase rows, and checks the wipe that FirstMigrateBlockContentProvider
 * performs after SavedInfo is cleared. Rows are made with create or getOrCreate and then saved,
 * and each test reads them back through a different query path.
 */
package ru.syneren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueCoverModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.data.source.google.manager.PurchaseManager;
import ru.syneren.data.source.local.Issues;
import ru.syneren.data.source.rx.data_source.articles.LocalGetArticlesByIssueDataSource;
import ru.syneren.data.source.rx.data_source.articles.criteria.GetArticlesByIssueCriteria;
import ru.syneren.utils.FirstMigrateBlockContentProvider;
import ru.syneren.utils.NapApplication;
import ru.syneren.utils.storage.SavedInfo;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Creates and saves an issue under the given magazine. The publish date is given in
     * milliseconds since the epoch and sets the order in which the Issues query returns issues.
     */
    private static IssueModel issue(MagazineModel20 magazine, int issueId, String sku, long publishDate) {
        IssueModel issue = IssueModel.create(issueId);
        issue.sku = sku;
        issue.publishDate = new Date(publishDate);
        issue.magazineModel20 = magazine;
        issue.save();
        return issue;
    }

    @Test
    public void issueWithCoversAndBoundsIsReadBackThroughIssuesQueries() {
        // Fails early unless the static NapApplication.instance has been set to a NapApplication
        // in the test runtime.
        assertTrue(NapApplication.instance instanceof NapApplication);
        MagazineModel20 magazine = MagazineModel20.addMagazineIfNeeded(11, "Demo", "", "", 0, 7, "Press");
        MagazineModel20 other = MagazineModel20.addMagazineIfNeeded(12, "Other", "", "", 0, 7, "Press");
        // Magazine 11 is made current, so issue 201, which belongs to magazine 12, should be left
        // out of the Issues query.
        MagazineModel20.setCurrentMagazine(11);
        IssueModel older = issue(magazine, 101, "sku101", 1000);
        IssueModel newer = issue(magazine, 102, "sku102", 2000);
        issue(other, 201, "sku201", 3000);
        IssueBoundsModel bounds = new IssueBoundsModel();
        bounds.viewW = 300;
        bounds.viewH = 400;
        bounds.save();
        // The bounds row is saved before newer refers to it, and newer is saved again so the link
        // is stored.
        newer.hasPortrait = true;
        newer.portraitBounds = bounds;
        newer.save();
        IssueCoverModel landCover = IssueCoverModel.getOrCreate(1);
        landCover.isHor = true;
        IssueCoverModel portCover = IssueCoverModel.getOrCreate(2);
        // Both covers are list covers of newer. Cover 1 is marked horizontal and cover 2 is not.
        for (IssueCoverModel cover : new IssueCoverModel[]{landCover, portCover}) {
            cover.issueModel = newer;
            cover.isList = true;
            cover.save();
        }

        List<IssueModel> issues = Issues.getIssueModelsSortedByPublishDate();
        // Expects two issues, newest publish date first: 102 (2000) and then 101 (1000).
        assertEquals(2, issues.size());
        assertEquals(102, issues.get(0).issueId);
        assertEquals(older.getId(), issues.get(1).getId());
        // getBoundsModel(false) returns the portrait bounds saved above, whose viewH is 400.
        assertEquals(400, issues.get(0).getBoundsModel(false).viewH);
        assertEquals(11, issues.get(0).magazineModel20.magazineId);
        // For the list role, false picks the non-horizontal cover 2 and true picks cover 1. A role
        // with no covers, "big", gives null.
        assertEquals(2, IssueCoverModel.getMorePreferCover(issues.get(0), "list", false).coverId);
        assertEquals(1, IssueCoverModel.getMorePreferCover(issues.get(0), "list", true).coverId);
        assertNull(IssueCoverModel.getMorePreferCover(issues.get(0), "big", true));

        // After clearCheckedCovers, no list cover is found for newer.
        Issues.clearCheckedCovers(newer);
        assertNull(IssueCoverModel.getMorePreferCover(newer, "list", false));

        // an issue that is not stored has no articles
        assertTrue(new LocalGetArticlesByIssueDataSource().create(new GetArticlesByIssueCriteria(999)).blockingLast().isEmpty());
    }

    @Test
    public void purchaseManagerAnswersFromSkuRowsAndSubscriptionPeriods() {
        // With no purchase rows, sku1 is not bought, while an empty sku counts as bought.
        assertFalse(PurchaseManager.isBought("sku1", new Date(5000)));
        assertTrue(PurchaseManager.isBought("", new Date(5000)));

        PurchaseModel.getOrCreate("sku1").save();
        assertTrue(PurchaseManager.isBought("sku1", new Date(5000)));

        // A subs row running from 4000 to 6000 ms makes an sku with no row of its own count as
        // bought. This holds at 6000, so the end is included, but not at 6001.
        PurchaseModel sub = PurchaseModel.getOrCreate("sub.1month");
        sub.type = "subs";
        sub.startDate = new Date(4000);
        sub.endDate = new Date(6000);
        sub.save();
        assertTrue(PurchaseManager.isBought("sku2", new Date(6000)));
        assertFalse(PurchaseManager.isBought("sku2", new Date(6001)));

        // Clearing with an empty list leaves the plain sku1 row in place.
        PurchaseModel.clearNotActualSyneRenServerTransactions(Collections.<String>emptyList());
        assertNotNull(PurchaseModel.get("sku1"));
    }

    @Test
    public void firstInstallWipesTheDatabaseAndAnUpdateKeepsIt() {
        issue(MagazineModel20.INVALID_MODEL, 5, "", 0);
        // The first start of the provider keeps issue 5.
        Robolectric.setupContentProvider(FirstMigrateBlockContentProvider.class);
        assertNotNull(IssueModel.get(5));

        // Once SavedInfo is cleared, the next start of the provider deletes issue 5, and the
        // current magazine falls back to INVALID_MODEL.
        SavedInfo.clear();
        Robolectric.setupContentProvider(FirstMigrateBlockContentProvider.class);
        assertNull(IssueModel.get(5));
        assertSame(MagazineModel20.INVALID_MODEL, MagazineModel20.getCurrentMagazine());
    }
}
