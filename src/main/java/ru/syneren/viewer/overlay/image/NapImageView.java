/*
 * Overlay that shows a single asset. init wraps the first asset model in an AssetView child, and
 * load, layout and unload each forward to that child after the inherited OverlayView step. load
 * also passes the bounds width and height for the given orientation.
 */
package ru.syneren.viewer.overlay.image;

import android.content.Context;
import android.util.AttributeSet;

import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.viewer.asset.AssetView;
import ru.syneren.viewer.overlay.OverlayView;

public class NapImageView extends OverlayView {
    private static final String TAG = NapImageView.class.getSimpleName();

    private AssetView mAssetView;

    public NapImageView(Context context) {
        this(context, null);
    }

    public NapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        mAssetView = new AssetView(getContext());
        // Only the first entry of assetModels is shown, and an empty list makes get(0) throw.
        mAssetView.setModel(assetModels.get(0));
        addView(mAssetView);
    }

    @Override
    protected void load(boolean landscape, int mask) {
        super.load(landscape, mask);
        OverlayBoundsModel boundModel = getBoundModel(landscape);
        mAssetView.load(boundModel.w, boundModel.h, mask);
    }

    @Override
    protected void layout(boolean landscape) {
        super.layout(landscape);
        // layout may run before init has created the child, hence the null check. load, unload and
        // toString have no such check, so init must come first.
        if (mAssetView != null) {
            mAssetView.layout();
        }
    }

    @Override
    public void unload() {
        super.unload();
        mAssetView.unload();
    }

    @Override
    public String toString() {
        return super.toString() +", "+ mAssetView.toString();
    }

}
