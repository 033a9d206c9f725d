/*
 * A fixed-size page thumbnail that moves the issue to its article and page when it is selected
 * while the menu body is shown. The constructor puts an image view inside the frame. load posts a
 * Glide request for the local image file to the UI thread, and unload clears the drawable.
 * Selection first switches the article, then either sets the page on an already downloaded article
 * view or forces the view into existence and hands it the page as a lazy index.
 */
package ru.syneren.viewer.menu.dep_scrubber;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.menu.MenuView;

public class DepScrubberView extends FrameLayout {
    private final ImageView mImageView;
    private final String mPath;
    private final int mArticleIndex;
    private final int mPageIndex;
    private final IssueView mIssueView;

    public DepScrubberView(int w, int h, String path, int articleIndex, int pageIndex, IssueView issueView, Context context) {
        super(context);
        mPath = path;
        this.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        mImageView = new ImageView(getContext());
        mImageView.setPadding(1,1,1,1);
        mImageView.setBackgroundColor(0xFFEFEFEF);
        // The image is 10 pixels narrower than the frame, so with w = 110 it is 100 wide and
        // leaves a 10 pixel gap.
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(w-10, h));
        addView(mImageView);

        mArticleIndex = articleIndex;
        mPageIndex = pageIndex;
        mIssueView = issueView;
    }

    public int getArticleIndex() {
        return mArticleIndex;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void onSelected() {
        // Selection is ignored in any other menu state.
        if (mIssueView.getMenuState() != MenuView.MENU_BODY_SHOWED) return;

        mIssueView.setArticleIndex(mArticleIndex, true, true);
        ArticleView articleView = mIssueView.getArticleViewIfDownloaded(mArticleIndex);
        if (articleView != null) {
            articleView.setPageIndex(mPageIndex, true, true);
        } else {
            // Without a downloaded article view, one is obtained anyway and the page is passed
            // through setLazyPageIndex instead of being set directly.
            articleView = mIssueView.getArticleViewForce(mArticleIndex);
            articleView.setLazyPageIndex(mPageIndex);
        }
    }

    public void load() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide
                        .with(getContext())
                        .load("file://" + mPath)
                        .into(mImageView);
            }
        });
    }

    /**
     * Requires the view's context to be an Activity, otherwise the cast throws.
     */
    public void runOnUiThread(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }

    public void unload() {
        mImageView.setImageDrawable(null);
    }
}
