/*
 * Shows an article asset as two stacked, stretched images: a thumbnail preview beneath and the
 * full content on top, sized to the content model's width and height. The loaders fetch a drawable
 * through AssetUtils.loadDrawable on the calling thread and hand only the view update to
 * ThreadManager.runOnUiThread. The unloaders clear the image there and recycle its bitmap. While
 * content is unloaded its view has no image and a transparent background, so the preview
 * underneath is what shows.
 */
package ru.syneren.viewer.asset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.syneren.data.entity.article.ArticleAssetModel;
import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.utils.thread.ThreadManager;

@SuppressLint("ViewConstructor")
public class ArticleAssetView extends FrameLayout {

    private final ImageView mContentAsset;
    private final ImageView mPreviewAsset;

    public final AssetModel previewModel;
    public final AssetModel contentModel;

    public ArticleAssetView(ArticleAssetModel assetModel, Context context) {
        super(context);

        // The article model must supply a "content" asset, because its w and h set this view's
        // size below; the preview is stretched to whatever size that gives.
        previewModel = assetModel.assetModelByRole("thumbnail");
        contentModel = assetModel.assetModelByRole("content");
        LayoutParams layoutParams = new LayoutParams(contentModel.w, contentModel.h);
        setLayoutParams(layoutParams);

        mPreviewAsset = new ImageView(context);
        mPreviewAsset.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPreviewAsset.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mPreviewAsset);

        // Added after the preview, so FrameLayout draws the content on top of it.
        mContentAsset = new ImageView(context);
        mContentAsset.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mContentAsset.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mContentAsset);
    }

    public void loadPreview(int flags) {
        // The drawable is fetched before posting, so the caller's thread does the decoding. A
        // failed load yields null, which just leaves the image empty.
        final Drawable drawable = AssetUtils.loadDrawable(previewModel, flags);
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPreviewAsset.setImageDrawable(drawable);
            }
        });
    }

    public void unloadPreview() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unloadDrawable(mPreviewAsset);
            }
        });
    }

    public void showPreview() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPreviewAsset.setVisibility(VISIBLE);
            }
        });
    }

    public void hidePreview() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPreviewAsset.setVisibility(GONE);
            }
        });
    }

    public void loadContent(int flags) {
        final Drawable drawable = AssetUtils.loadDrawable(contentModel, flags);
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContentAsset.setImageDrawable(drawable);
                // An opaque white background hides the preview while content is loaded;
                // unloadContent sets it back to transparent.
                mContentAsset.setBackgroundColor(Color.WHITE);
            }
        });
    }

    public void unloadContent() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unloadDrawable(mContentAsset);
                mContentAsset.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * The cast relies on every drawable set here being a BitmapDrawable, which holds because the
     * loaders only set AssetUtils.loadDrawable results. The image is detached before recycling so
     * the view never draws a recycled bitmap.
     */
    private static void unloadDrawable(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            imageView.setImageDrawable(null);
            if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled())
                bitmapDrawable.getBitmap().recycle();
        }
    }


    /**
     * True once either layer holds an image, even if only the preview was loaded.
     */
    public boolean isLoaded() {
        return mContentAsset.getDrawable() != null || mPreviewAsset.getDrawable() != null;
    }

}
