/*
 * Runs the data sources and observable factories against ContentServerRule, which starts a local
 * content server over stubs/server-data and points the newsstand.baseUrl property at it. Each test
 * checks both what the sources emit and what they store: magazines and the current magazine,
 * issues with covers and prices, banners, login, promo codes, device registration and an issue's
 * articles. Every call ends in blockingLast or blockingGet, so each request has finished before
 * the next assertion. Tests that need issues load the magazines first, so a current magazine is
 * set.
 */
package ru.syneren.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.banner.UniversalBannerModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.data.service.PushTokenUtils;
import ru.syneren.data.source.cloud.exceptions.InvalidLoginOrPasswordException;
import ru.syneren.data.source.rx.data_source.articles.CloudGetArticlesByIssueDataSource;
import ru.syneren.data.source.rx.data_source.articles.criteria.GetArticlesByIssueCriteria;
import ru.syneren.data.source.rx.data_source.banners.criteria.GetBannersCriteria;
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria;
import ru.syneren.data.source.rx.data_source.issues_with_covers.entity.IssueWithCovers;
import ru.syneren.data.source.rx.data_source.login.LoginDataSource;
import ru.syneren.data.source.rx.data_source.login.criteria.LoginCriteria;
import ru.syneren.data.source.rx.data_source.promocode_activate.ActivatePromocodeDataSource;
import ru.syneren.data.source.rx.data_source.promocode_activate.criteria.ActivatePromocodeCriteria;
import ru.syneren.data.source.rx.data_source.register_device.RegisterDeviceDataSource;
import ru.syneren.data.source.rx.query.GetBannersObservableFactory;
import ru.syneren.data.source.rx.query.GetMagazinesObservableFactory;
import ru.syneren.data.source.rx.query.GetUpdatedBoughtIssuesWithCoversObservableFactory;
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudDataSourcesTest {

    /**
     * A new server is started before each test and stopped after it, and the base URL property is
     * cleared again.
     */
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Fetches the magazine list and checks that two magazines came back and that Demo Monthly was
     * made current.
     */
    private static void loadMagazines() {
        List<? extends MagazineModel20> magazines = new GetMagazinesObservableFactory().create(Unit.INSTANCE).blockingLast();
        assertEquals(2, magazines.size());
        assertEquals("Demo Monthly", MagazineModel20.getCurrentMagazine().magazineName);
    }

    private static List<? extends IssueWithCovers> loadIssues() {
        // The bounds manager is given a set-up activity and its layout numbers before the issues
        // factory is built with that same activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsstandBoundsManager.initIfNeeded(3, 2, 10, 300, 200, activity);
        return new GetUpdatedBoughtIssuesWithCoversObservableFactory(activity)
                .create(new GetIssuesWithCoversCriteria(false)).blockingLast();
    }

    @Test
    public void magazinesIssuesWithCoversAndBannersComeFromTheServer() {
        loadMagazines();

        List<? extends IssueWithCovers> issues = loadIssues();
        // Expects five issues, newest first. Issue 101 is not bought and priced at $1.99, and the
        // stored row for 103 is bought.
        assertEquals(5, issues.size());
        IssueWithCovers newest = issues.get(0);
        assertEquals(101, newest.getIssue().issueId);
        assertEquals("Demo Monthly 5/2024", IssueModel.get(101).title);
        assertFalse(newest.getIssue().isBought);
        assertEquals("$1.99", newest.getIssue().coast);
        // Covers are keyed by role, and issue 101's list cover is 1011.
        assertEquals(1011, newest.getCovers().get("list").coverId);
        assertTrue(IssueModel.get(103).isBought);

        // Banners are requested for the banners array resource. Two come back, and the first links
        // to issue 101.
        List<? extends UniversalBannerModel> banners = new GetBannersObservableFactory(ru.syneren.newsstand.R.array.banners, Robolectric.setupActivity(Activity.class))
                .create(new GetBannersCriteria(false)).blockingLast();
        assertEquals(2, banners.size());
        assertEquals("open://101", banners.get(0).getHref());
    }

    @Test
    public void loginTakesTheUsersMagazinesAndRefusesAWrongPassword() {
        // A correct password yields the user's two magazines and saves the login name under
        // CURRENT_LOGIN.
        List<? extends MagazineModel20> magazines = new LoginDataSource()
                .create(new LoginCriteria("user@example.com", "secret")).blockingLast().getMagazines();
        assertEquals(2, magazines.size());
        assertEquals("demo_user", SavedInfo.get(FN.CURRENT_LOGIN));

        // ignoreElements().blockingGet() returns the terminal error instead of throwing it, so the
        // wrong password can be checked as an InvalidLoginOrPasswordException.
        Throwable error = new LoginDataSource().create(new LoginCriteria("user@example.com", "wrong"))
                .ignoreElements().blockingGet();
        assertTrue(error instanceof InvalidLoginOrPasswordException);
    }

    @Test
    public void promoCodeMakesItsIssuesBoughtAndAnUnknownOneChangesNothing() {
        loadMagazines();
        // Before any promo code is used, issue 101 is not bought.
        assertFalse(loadIssues().get(0).getIssue().isBought);
        // An unknown code ends in an error and stores no purchase for issue 101's sku.
        assertNotNull(new ActivatePromocodeDataSource().create(new ActivatePromocodeCriteria("NOPE"))
                .ignoreElements().blockingGet());
        assertEquals(null, PurchaseModel.get("ru.syneren.demo.issue101"));

        // PROMO2024 stores two purchases, and the one for 101 has a token. Reloading the issues
        // then shows 101 as bought.
        List<? extends PurchaseModel> bought = new ActivatePromocodeDataSource()
                .create(new ActivatePromocodeCriteria("PROMO2024")).blockingLast();
        assertEquals(2, bought.size());
        assertNotNull(PurchaseModel.get("ru.syneren.demo.issue101").token);
        assertTrue(loadIssues().get(0).getIssue().isBought);
    }

    @Test
    public void deviceRegistersOnceAndArticlesOfAnIssueAreStored() {
        // A push token is set before the device registers.
        PushTokenUtils.setPushToken("push-token");
        int deviceId = new RegisterDeviceDataSource().create(Unit.INSTANCE).blockingLast();
        // The returned id is saved as text under DEVICE_ID, and a second registration returns the
        // same id.
        assertEquals(String.valueOf(deviceId), SavedInfo.get(FN.DEVICE_ID));
        assertEquals(deviceId, (int) new RegisterDeviceDataSource().create(Unit.INSTANCE).blockingLast());

        loadMagazines();
        loadIssues();
        // The articles for issue 101 come back as two metas. They are stored against the issue,
        // and the issue's page count becomes 2.
        List<? extends ArticleMetaModel> articles = new CloudGetArticlesByIssueDataSource()
                .create(new GetArticlesByIssueCriteria(101)).blockingLast();
        assertEquals(2, articles.size());
        assertEquals(2, IssueModel.get(101).articleMetaModels().size());
        assertEquals(2, IssueModel.get(101).pageCount);
    }
}
