/*
 * A single page thumbnail in the scrubber strip, tied to one article index and one page index of
 * an issue view. Loading posts a Glide request for the image at the stored file path to the UI
 * thread, and unloading clears the image. Selecting it moves the issue to the article and, if that
 * article view is already downloaded, to the page.
 */
package ru.syneren.viewer.menu.scrubber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.issue.IssueView;

@SuppressLint("ViewConstructor")
public class ScrubberView extends AbstractScrubberView {
    private final ImageView mImageView;
    private final String mPath;
    private final int mArticleIndex;
    private final int mPageIndex;
    private final IssueView mIssueView;

    public ScrubberView(String path, int w, int h, int articleIndex, int pageIndex, IssueView issueView, Context context) {
        super(context);
        mPath = path;
        mImageView = new ImageView(context);
        mImageView.setLayoutParams(new LayoutParams(w, h));
        setLayoutParams(new LayoutParams(w, h));
        // CENTER_CROP fills the w by h box and crops any part of the thumbnail that doesn't fit
        // that aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setPadding(1,1,1,1);
        mImageView.setBackgroundColor(0xFFEFEFEF);
        addView(mImageView);
        mArticleIndex = articleIndex;
        mPageIndex = pageIndex;
        mIssueView = issueView;
    }

    @Override
    protected void onSelected() {
        mIssueView.setArticleIndex(mArticleIndex, false, true);
        ArticleView articleView = mIssueView.getArticleViewIfDownloaded(mArticleIndex);
        if (articleView != null) {
            // If the article is not downloaded, only the article changes and the page index goes
            // unused.
            articleView.setPageIndex(mPageIndex, false, true);
        }
    }

    @Override
    protected void onUnselected() {

    }



    @Override
    protected void load() {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide
                        .with(getContext())
                        .load("file://" + mPath)
                        .into(mImageView);
            }
        });
    }

    protected void unload() {
        mImageView.setImageDrawable(null);

    }

}
