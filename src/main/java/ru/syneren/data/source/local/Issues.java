/*
 * Keeps the local issue store in step with purchases, downloads and the files on disk, working
 * through the ActiveAndroid tables for issues, articles, assets, covers and purchases. The listing
 * queries narrow to the current magazine, choosing the API 2.0 or the old magazine table by
 * AppInfo.isApi20, and return the newest issues first. Removal goes through deleteIssue, which
 * clears saved reading state and article files and then marks the row as no longer in storage;
 * deleteCorruptedIssues reuses it. updateBought refreshes purchase state by setting subscription
 * start dates first and then the per-issue bought flags.
 */
package ru.syneren.data.source.local;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function2;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.R;
import ru.syneren.data.analytics.NewsstandAnalyticsSender;
import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.issue.IssueCoverModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.entity.magazine.MagazineModel;
import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.utils.DateConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.FileUtils;
import ru.syneren.utils.storage.SavedInfo;

public abstract class Issues {
    private static final boolean DEBUG = DebugInfo.DEBUG_IssueStorage;
    private static final String TAG = "Issues";

    /**
     * Removes a downloaded issue from the device but keeps its database row. The saved reading
     * state, the issue's notification and each article's files are cleared first, then the row is
     * flagged as neither stored nor synchronized. The notification is cancelled using the issue id
     * as its notification id.
     */
    public static void deleteIssue(final IssueModel issueModel, final File cacheDir, Context context) {
        // если это был выбранный для чтения журнал, то надо его выбране убрать
        if(String.valueOf(issueModel.issueId).equals(SavedInfo.get(FN.OPENED_ISSUE_ID))) {
            SavedInfo.remove(FN.OPENED_ISSUE_ID);
        }

        final NotificationManager notifier = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancel(issueModel.issueId);
        SavedInfo.remove(FN.CURRENT_ARTICLE_INDEX, String.valueOf(issueModel.issueId));
        SavedInfo.remove(FN.CURRENT_PAGE_INDEX, String.valueOf(issueModel.issueId));

        for(ArticleMetaModel ams : issueModel.articleMetaModels()) {
            Articles.deleteArticle(ams, cacheDir);
        }

        // Reloads the row by its database id, so the two flags are written onto the stored record
        // and not onto the caller's instance; analytics receive the reloaded model.
        IssueModel im = IssueModel.load(IssueModel.class, issueModel.getId());
        im.isStorage = false;
        im.isSynchronized = false;
        im.save();
        NewsstandAnalyticsSender.INSTANCE.onIssueRemoved(im);
    }


    /**
     * Subscriptions are processed before single purchases. Both steps return the list they were
     * given, so the result is the input list, with isBought possibly raised on some issues.
     */
    public static List<IssueModel> updateBought(List<IssueModel> issues,
                                                Function2<String, Date, Boolean> isBoughtChecker) {
        List<IssueModel> res = processSubs(issues);
        res = processPurchases(res, isBoughtChecker);
        return res;
    }

    /**
     * For each subscription purchase, sets its start date to the publish date of the newest issue
     * published strictly before the purchase, or to the purchase date when no issue is older.
     * Example: issues published on days 1, 10 and 20 with a purchase on day 15 give a startDate of
     * day 10; a purchase on day 0 gives day 0. Every subscription row is saved, and the issue list
     * is returned unchanged.
     */
    public static List<IssueModel> processSubs(List<IssueModel> issueModels) {
        List<PurchaseModel> subs = new Select().from(PurchaseModel.class).where("type = ?","subs").execute();

        if(DEBUG) ALog.i(TAG, "issues count=%d, subs count=%d", issueModels.size(), subs.size());

        for (PurchaseModel sub : subs) {
            Date maxDate = null;
            for (IssueModel ism : issueModels) {
                if(ism.publishDate.before(sub.purchaseDate)) {
                    if(maxDate == null || ism.publishDate.after(maxDate))
                        maxDate = ism.publishDate;
                }
            }
            if(DEBUG) ALog.i(TAG, "maxDate=%s, startDate=%s",
                    DateConstants.FORMATTER_FULL.format(maxDate),
                    DateConstants.FORMATTER_FULL.format(sub.startDate));


            if(maxDate != null) {
                sub.startDate = maxDate;
            } else {
                sub.startDate = sub.purchaseDate;
            }

            sub.save();
        }

        if(DEBUG) ALog.i(TAG, "subscriptions processed");
        return issueModels;
    }


    /**
     * Only raises isBought: an issue already marked bought is never cleared, and only rows that
     * change are saved. The checker receives the issue's sku and publish date.
     */
    public static List<IssueModel> processPurchases(List<IssueModel> issueModels,
                                                    Function2<String, Date, Boolean> isBoughtChecker) {
        for (IssueModel im : issueModels) {
            boolean isBought = isBoughtChecker.invoke(im.sku, im.publishDate);
            if(!im.isBought && isBought) {
                im.isBought = true;
                im.save();
            }
        }
        return issueModels;
    }

    /**
     * Returns the bytes already synchronized for an issue that isn't in storage, summed over its
     * articles that have isSynchronized set; for example, synced articles of 100 and 250 give 350.
     * An issue in storage reports 0.
     */
    public static long getIssueSynchronizedSizeIfNotStorage(IssueModel im) {
        long result = 0;
        if (im.isStorage) {
            result = 0;
        } else {
            final List<ArticleMetaModel> amsList = new Select().from(ArticleMetaModel.class).where("isSynchronized").
                    and("IssueModel = ?", im.getId()).execute();
            for (ArticleMetaModel ams : amsList) {
                result += ams.size;
            }
        }
        return result;
    }

    /**
     * Cancels every notification of the app. If the files directory is available, it then deletes
     * all issue rows and that whole directory; otherwise it only shows a toast and deletes
     * nothing.
     */
    public static void clearCache(Context context) {
        final NotificationManager notifier = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        notifier.cancelAll();

        File cacheDir = context.getFilesDir();

        if (cacheDir == null) {
            Toast.makeText(context, R.string.sd_clear, Toast.LENGTH_LONG).show();
        } else {
            new Delete().from(IssueModel.class).execute();
            FileUtils.deleteDirectory(cacheDir);
        }
    }

    /**
     * Finds stored issues with at least one asset whose file is gone, and deletes each of them
     * through deleteIssue. The issues are gathered first, so the deletions, which change article
     * and issue rows, run only after the asset scan has finished.
     */
    public static void deleteCorruptedIssues(File cacheDir, Context context) {
        Collection<IssueModel> imsToDelete = new HashSet<>();
        List<AssetModel> amList = new Select().from(AssetModel.class).execute();
        for (AssetModel am : amList) {
            File f = am.getFile();
            if(!f.exists()) {
                IssueModel im = am.getIssueModel();
                if(im.isStorage) {
                    imsToDelete.add(im);
                }
            }
        }
        for (IssueModel im : imsToDelete) {
            deleteIssue(im, cacheDir, context);
        }
    }

    /**
     * Checks only that each article directory exists, not the files inside it. Returns false for
     * an issue not in storage or with no articles, and false at the first missing directory.
     * Returns true when the files directory is unavailable, since nothing can be checked then.
     */
    public static boolean quickCheckIsIssueSave(final IssueModel issue, Context context) {
        if(issue.isStorage) {
            List<ArticleMetaModel> ams = issue.articleMetaModels();
            if (ams.size() != 0) {
                File cacheDir = context.getFilesDir();

                if (cacheDir == null)
                    return true;
                for (final ArticleMetaModel meta : ams) {
                    File dir = meta.getDir(cacheDir);
                    if (!dir.exists()) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        else {
            return false;
        }

    }


    /**
     * True when no article of the issue is unsynchronized, which also holds for an issue with no
     * articles.
     */
    public static boolean isIssueSynchronized(IssueModel issue) {
        final ArticleMetaModel notSyncArticle = new Select().from(ArticleMetaModel.class)
                .where("not isSynchronized").
                and("ArticleMetaModel.IssueModel = ?", issue.getId()).executeSingle();

        return notSyncArticle == null;
    }


    /**
     * With the API 2.0 model, a missing or invalid current magazine yields an empty list instead
     * of running a query.
     */
    public static List<IssueModel> getIssueModelsSortedByPublishDate() {
        From condition = new Select().from(IssueModel.class);

        if (AppInfo.isApi20) {
            final MagazineModel20 currentMagazine = MagazineModel20.getCurrentMagazine();
            if (currentMagazine == MagazineModel20.INVALID_MODEL || currentMagazine == null) {
                return Collections.emptyList();
            }
            condition = condition.and("MagazineModel20 = ?", currentMagazine.getId());
        } else {
            final MagazineModel currentMagazine = MagazineModel.getCurrentMagazine();
            condition = condition.and("MagazineModel = ?", currentMagazine.getId());
        }

        return condition.orderBy("publishDate DESC").execute();
    }

    public static List<IssueModel> getRegularIssueModelsSortedByPublishDate() {
        From condition = new Select().from(IssueModel.class).where("filter = ?", "");
        if (AppInfo.isApi20) {
            final MagazineModel20 currentMagazine = MagazineModel20.getCurrentMagazine();
            if (currentMagazine == MagazineModel20.INVALID_MODEL || currentMagazine == null) {
                return Collections.emptyList();
            }
            condition = condition.and("MagazineModel20 = ?", currentMagazine.getId());
        } else {
            final MagazineModel currentMagazine = MagazineModel.getCurrentMagazine();
            condition = condition.and("MagazineModel = ?", currentMagazine.getId());
        }
        return condition.orderBy("publishDate DESC").execute();
    }

    /**
     * The inner join with downloaded articles yields one row per downloaded article. Grouping by
     * issueId folds these into one row per issue, so only issues with at least one downloaded
     * article are returned.
     */
    public static List<IssueModel> getStorageIssueModels() {
        From condition = new Select().from(IssueModel.class).innerJoin(ArticleMetaModel.class).
                on("ArticleMetaModel.IssueModel = IssueModel.Id").where("ArticleMetaModel.isDownloaded");

        if (AppInfo.isApi20) {
            final MagazineModel20 currentMagazine = MagazineModel20.getCurrentMagazine();
            if (currentMagazine == MagazineModel20.INVALID_MODEL || currentMagazine == null) {
                return Collections.emptyList();
            }
            condition = condition.and("MagazineModel20 = ?", currentMagazine.getId());
        } else {
            final MagazineModel currentMagazine = MagazineModel.getCurrentMagazine();
            condition = condition.and("MagazineModel = ?", currentMagazine.getId());
        }

        return condition.orderBy("IssueModel.publishDate DESC").
                groupBy("IssueModel.issueId").execute();
    }


    /**
     * Uses the same current-magazine narrowing as the other listings, restricted to rows whose
     * filter column equals the fixed label used here.
     */
    public static List<IssueModel> getSpecialIssueModels() {
        From condition = new Select().from(IssueModel.class).where("filter = ?", "Спецвыпуски");

        if (AppInfo.isApi20) {
            final MagazineModel20 currentMagazine = MagazineModel20.getCurrentMagazine();
            if (currentMagazine == MagazineModel20.INVALID_MODEL || currentMagazine == null) {
                return Collections.emptyList();
            }
            condition = condition.and("MagazineModel20 = ?", currentMagazine.getId());
        } else {
            final MagazineModel currentMagazine = MagazineModel.getCurrentMagazine();
            condition = condition.and("MagazineModel = ?", currentMagazine.getId());
        }

        return condition.orderBy("publishDate DESC").execute();
    }

    public static void deleteSingleIssueIfNeeded() {
        if (AppInfo.issueVersion == -1) {
        }
    }


    /**
     * Deletes regular issue rows of the current magazine whose issueId is missing from the given
     * collection, but keeps any issue in storage. An empty collection removes every regular issue
     * that is not in storage.
     */
    public static void clearNotActualIssues(Collection<Integer> actualIssueIds) {
        Collection<IssueModel> allIssueModel = getRegularIssueModelsSortedByPublishDate();
        for (IssueModel im : allIssueModel) {
            if (!im.isStorage && !actualIssueIds.contains(im.issueId)) {
                im.delete();
            }
        }
    }


    /**
     * Resets the four display flags on every cover of the issue and saves each cover, leaving the
     * cover rows in place.
     */
    public static void clearCheckedCovers(IssueModel issueModel) {
        final List<IssueCoverModel> coverModels = new Select().from(IssueCoverModel.class)
                .where("IssueModel = ?", issueModel.getId())
                .execute();
        for (IssueCoverModel icm : coverModels) {
            icm.isBig = false;
            icm.isList = false;
            icm.isSpecial = false;
            icm.isChecked = false;
            icm.save();
        }
    }

    /**
     * Issues whose sku is null or empty are left out, so the result may be shorter than the input.
     */
    private static List<String> issuesListToSkus(List<IssueModel> issueModels) {
        List<String> skus = new ArrayList<>();
        for (IssueModel issueModel : issueModels) {
            if(issueModel.sku != null && !issueModel.sku.equals("")) {
                skus.add(issueModel.sku);
            }
        }
        return skus;
    }

    /**
     * Covers all issues of the current magazine, newest first, whatever their filter.
     */
    public static List<String> getAllSkus() {
        List<IssueModel> issueModels = getIssueModelsSortedByPublishDate();
        return issuesListToSkus(issueModels);
    }

}
