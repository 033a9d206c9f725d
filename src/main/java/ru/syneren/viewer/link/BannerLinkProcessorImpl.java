/*
 * Parses link strings with Url and acts on them by protocol, off the caller's thread. An open link
 * selects an issue and optionally an article and page, saves that position, and then either opens
 * the issue or starts its purchase. Buy and subscribe links pass a product id to the callback, and
 * http links forward the URI. Any other protocol, and any link Url cannot parse, is ignored. All
 * instances share one single-thread executor, so links run one at a time in the order submitted.
 */
package ru.syneren.viewer.link;

import android.net.Uri;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.source.local.Articles;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.viewer.link.open.IssueOpener;

public class BannerLinkProcessorImpl implements BannerLinkProcessor {

    private final static String TAG = "BannerLinkProcessorImpl";

    private static final int ISSUE_TITLE_INDEX = 0;
    private static final int ARTICLE_ID_INDEX = 1;
    private static final int PAGE_NUMBER_INDEX = 2;
    private static final Executor PROCESS_EXECUTOR = Executors.newSingleThreadExecutor();

    private final IssueOpener mIssueOpener;
    private final BannerLinkProcessorCallback mCallback;

    public BannerLinkProcessorImpl(IssueOpener issueOpener, BannerLinkProcessorCallback callback) {
        this.mIssueOpener = issueOpener;
        this.mCallback = callback;
    }

    public void executeProcessLink(final String link) {
        PROCESS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                processLink(link);
            }
        });
    }

    private void processLink(String link) {
        Url url = Url.parse(link);

        switch (url.protocol()) {
            case "open":
                open(url); break;
            case "buy":
                buy(url); break;
            case "subscribe":
                subscribe(url); break;
            case "goto":
                gotoDo(url); break;
            case "http":
            case "https":
                http(url); break;
        }
    }

    private void open(Url url) {
        String issueTitle = url.domain(ISSUE_TITLE_INDEX);

        if (issueTitle != null) {
            IssueModel issue = IssueModel.getByTitleOrId(issueTitle);

            // Falls back to treating the first segment as a numeric issue id; a non-numeric one
            // leaves issue null and the link is dropped.
            if (issue == null) {
                try {
                    issue = IssueModel.get(Integer.parseInt(issueTitle));
                } catch (Throwable th) {
                    // nothing
                }
            }

            if (issue != null) {
                String articleIdenticator = url.domain(ARTICLE_ID_INDEX);

                if (articleIdenticator != null) {
                    ArticleMetaModel article = Articles.getArticleByInternalIdOrTitle(issue, articleIdenticator);

                    if (article != null) {
                        // Stores the article's number minus one as the current article index for
                        // this issue.
                        SavedInfo.put(FN.CURRENT_ARTICLE_INDEX, issue.issueId, article.number - 1);
                    }
                }

                final String pageIdentificator = url.domain(PAGE_NUMBER_INDEX);

                if (pageIdentificator != null) {
                    try {
                        Double page = Double.valueOf(pageIdentificator);
                        // Truncates toward zero, so page "3.7" saves index 3; an unparsable page
                        // is logged and the rest still runs.
                        int pageIndex = page.intValue();

                        SavedInfo.put(FN.CURRENT_PAGE_INDEX, issue.issueId, pageIndex);
                    } catch (Throwable th) {
                        ALog.e(TAG, th);
                    }
                }

                // Both branches run on the executor thread, after the saved position is written.
                if (issue.isBought) {
                    mIssueOpener.openOrUpdateIssue(issue, true);
                } else {
                    mCallback.onBuyIssueLink(issue.sku);
                }
            }
        }
    }

    private void buy(Url url) {
        final String sku = url.body();

        mCallback.onBuyIssueLink(sku);
    }

    private void subscribe(Url url) {
        String value = url.body();

        if ("list".equals(value)) {
            // Only the list case is moved to the UI thread; the buy callback below runs on the
            // executor thread.
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onListSubscriptionsLink();
                }
            });
        } else {
            mCallback.onBuySubscriptionLink(value);
        }

    }

    private void gotoDo(Url url) {
    }

    private void http(Url url) {
        try {
            mCallback.onHttpLink(Uri.parse(url.source()));
        } catch (Throwable t) {
            ALog.e(TAG, t);
        }
    }
}
